package cn.dy.base.system.service;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.domain.Operation;
import cn.dy.base.system.domain.OperationExt;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface OperationService {

    /**
     * 统计操作日志数量
     *
     * @param fields 操作日志过滤条件
     * @return 数量
     */
    @ESBAnnotation(names = "fields")
    long countOfOperationLog(Map<String, String> fields);

    /**
     * 分页过滤查询操作日志
     *
     * @param fields 操作日日过滤条件
     * @return 操作日志
     */
    @ESBAnnotation(names = "fields")
    Page<Operation> queryOperationLog(Map<String, String> fields);

    /**
     * 写入操作日志
     *
     * @param operation 操作日志
     */
    @ESBAnnotation(names = "operation")
    void writeOperationLog(Operation operation);


    @ESBAnnotation(names = "operation")
    boolean writeOperationLog2(Operation operation);

    /**
     * 获取操作日志扩展信息
     *
     * @param account     账号
     * @param corpId      企业编码
     * @param beginTime   开始时间
     * @param endTime     结束时间
     * @param module      模块
     * @param childModule 子模块
     * @return 操作日志扩展信息
     */
    @ESBAnnotation(names = {"account", "corp_id", "beginTime", "endTime", "module", "child_module"})
    List<OperationExt> queryOperationExtLog(String account, long corpId, Date beginTime, Date endTime, String module, String childModule);

    /**
     * 备份日志
     *
     * @param corpId
     * @param beginTime
     * @param endTime
     */
    @ESBAnnotation(names = {"corp_id", "beginTime", "endTime"})
    void backLog(long corpId, Date beginTime, Date endTime);
}
