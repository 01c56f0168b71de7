package cn.dy.base.system.service;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.domain.Corporation;

import java.util.List;
import java.util.Map;

/**
 * 企业管理接口定义
 *
 */
public interface CorporationService {

    /**
     * 创建新企业
     *
     * @param crop 企业详情
     * @return 企业编码
     */
    @ESBAnnotation(names = "corporation")
    long createNewCorporation(Corporation crop);


    /**
     * 更新企业详情
     *
     * @param crop 企业详情
     */
    @ESBAnnotation(names = "corporation")
    void updateCorporation(Corporation crop);

    /**
     * 删除企业
     *
     * @param corpId 企业编码
     */
    @ESBAnnotation(names = "corp_id")
    void deleteCorporation(long corpId);

    /**
     * 获取企业主账号
     *
     * @param corpId 企业编码
     * @return 主账号
     */
    @ESBAnnotation(names = "corp_id", req_login = false)
    String getCorporationAccount(String corpId);

    /**
     * 启用企业
     *
     * @param corpId
     */
    @ESBAnnotation(names = "corp_id")
    void enableCorporation(long corpId);

    /**
     * 获取企业详情
     *
     * @param corpId
     * @return 企业详情
     */
    @ESBAnnotation(names = "corp_id")
    Corporation getCorporation(long corpId);

    /**
     * 查询企业
     *
     * @param fields
     * @return 多企业分页信息
     */
    @ESBAnnotation(names = "fields")
    Page<Corporation> queryCorporation(Map<String, String> fields);

    /**
     * 检查企业信息是否存在
     *
     * @param fields
     * @return 已存在企业编码，不存在时返回小于0的数
     */
    @ESBAnnotation(names = "fields")
    long checkCorporationInfo(Map<String, String> fields);

    @ESBAnnotation(names={"account","corp_name","province_code","city_code"})
    List<Corporation> queryCorporations(String account,String corp_name,String province_code,String city_code)	;	
}
