package cn.dy.base.system.service;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.domain.Function;
import cn.dy.base.system.domain.VisitInfo;
import cn.dy.base.system.domain.ZTreeNode;

import java.util.List;
import java.util.Map;

/**
 * 功能模块服务定义
 */
public interface FunctionService {

    /**
     * 创建一个新功能模块
     *
     * @param func 功能模块详情
     * @return 新功能模块编码
     */
    @ESBAnnotation(names = "function")
    String createNewFunction(Function func);

    /**
     * 删除模块
     *
     * @param funcId     删除模块编码
     * @param srcFunIds  目标模块编码集合
     * @param targetFunId 递归子节点集合最顶层模块编码
     */
    @ESBAnnotation(names = {"func_id", "src_fun_ids", "target_fun_id"})
    void deleteFunction(String funcId, String[] srcFunIds, String targetFunId);

    @ESBAnnotation(names = "func_id")
    void deleteFunction(String funcId);

    /**
     * 获取模块详情
     *
     * @param funcId 模块编码
     * @return 模块详情
     */
    @ESBAnnotation(names = "func_id")
    Function getFunction(String funcId);

    /**
     * 总计模块个数
     *
     * @param params 条件集合
     * @return 个数
     */
    @ESBAnnotation(names = "fields")
    long countOfFunction(Map<String, String> params);

    /**
     * 获取子功能模块数
     *
     * @param fun_id 查询条件模块编码
     * @return 子功能个数
     */
    @ESBAnnotation(names = "fun_id")
    int getChildNums(String fun_id);


    @ESBAnnotation(names = "fields")
    Page<Function> queryFunction(Map<String, String> fields);


    /**
     * 更新模块信息
     *
     * @param fun_id  原模块编码
     * @param newFunc 新模块信息
     */
    @ESBAnnotation(names = {"old_fun_id", "func"})
    void updateFunction(String fun_id, Function newFunc);

    /**
     * 新块插入功能
     *
     * @param newFunc 新功能模块详情
     */
    @ESBAnnotation(names = "func")
    void insertFunction(Function newFunc);

    /**
     * 获取功能模块详情
     *
     * @param fun_id 功能编码
     * @return 功能模块详情
     */
    @ESBAnnotation(names = "fun_id")
    Function getFunctionDetail(String fun_id);

    /**
     * 获取所有模块信息
     *
     * @param isAll 是否获取全部模块
     * @return 多模块信息
     */
    @ESBAnnotation(names = "all")
    List<ZTreeNode> getFunTree(boolean isAll);

    /**
     * 获取企业对应的功能权限
     *
     * @param isAll
     * @param corp_id
     * @return
     */
    @ESBAnnotation(names = {"all", "corp_id"})
    List<ZTreeNode> getFunTree(boolean isAll, int corp_id);

    /**
     * 移动模块到指定位置
     *
     * @param src_fun_id 目标模块编码
     * @param target_fun_id 模块位置编码
     * @param moveType 移动模式
     */
    @ESBAnnotation(names = {"src_fun_id", "target_fun_id", "moveType"})
    void moveFunction(String src_fun_id, String target_fun_id, String moveType);

    /**
     * 查询集团可用功能模块
     *
     * @param corp_id
     */
    @ESBAnnotation(names = "corp_id")
    Page<Function> queryCorpFunction(long corp_id);

    /**
     * 系统访问用户浏览记录
     * @param visitInfo
     */
    @ESBAnnotation(names = "visitInfo",req_login = false)
    void recordVisit(VisitInfo visitInfo);
}
