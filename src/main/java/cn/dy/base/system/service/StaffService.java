package cn.dy.base.system.service;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.domain.Function;
import cn.dy.base.system.domain.RSAPublicKey;
import cn.dy.base.system.domain.Staff;
import cn.dy.base.system.domain.StaffExt;

import java.util.List;
import java.util.Map;

public interface StaffService {

    /**
     * 创建新账号
     *
     * @param staff     账号详情
     * @param roles     账号角色
     * @param functions 账号功能
     * @return 账号编码
     */
    @ESBAnnotation(names = {"staff", "roles", "functions"})
    long createNewStaff(Staff staff, long[] roles, String[] functions);

    /**
     * 获取RSA加密公钥
     *
     * @return RSAPublicKey 公钥
     */
    @ESBAnnotation(names = {}, req_login = false)
    RSAPublicKey getRSAPublicKey();

    /**
     * 获取账号信息
     *
     * @param staffId 账号编码
     * @return Staff 账号详情
     */
    @ESBAnnotation(names = "staff_id", req_login = false)
    Staff getStaff(long staffId);

    /**
     * 获取账号扩展详情
     *
     * @param staffId 账号编码
     * @return Staff 账号详情
     */
    @ESBAnnotation(names = "staff_id", req_login = false)
    Staff getStaffDetail(long staffId);


    /**
     * 删除账号
     *
     * @param staffId 账号编码
     */
    @ESBAnnotation(names = {"staff_id"})
    void deleteStaff(long staffId);

    /**
     * 获取账号功能集的详情
     *
     * @param staffId 账号编码
     */
    @ESBAnnotation(names = {"staff_id"}, req_login = false)
    List<String> getStaffAuthorities(long staffId);

    /**
     * 获取账号角色集
     *
     * @param staffId 账号编码
     * @return 账号角色集
     */
    @ESBAnnotation(names = {"staff_id"}, req_login = false)
    List<Long> getStaffRoles(long staffId);

    /**
     * 获取功能集，主要前端展示
     *
     * @param staffId
     * @return 功能集
     */
    @ESBAnnotation(names = {"staff_id"}, req_login = false)
    List<Function> getStaffMenus(long staffId);


    @ESBAnnotation(names = {"staff_id"}, req_login = false)
    List<Function> getStaffMenus1(String staffId);
    /**
     * 判断账号是否拥有某功能
     *
     * @param staffId  账号编码
     * @param function 功能编码
     * @return True 功能集开放，反之false
     */
    @ESBAnnotation(names = {"staff_id", "func_id"}, req_login = false)
    boolean hasAuthority(long staffId, String function);


    /**
     * 判断账号是否属于角色
     *
     * @param staffId 账号编码
     * @param role    角色编码
     * @return True 属于角色集，反之false
     */
    @ESBAnnotation(names = {"staff_id", "role_id"}, req_login = false)
    boolean isRole(long staffId, long role);

    /**
     * 获取分页账号信息
     *
     * @param fields 过滤项集合
     * @return 分页账号信息
     */
    @ESBAnnotation(names = {"fields"})
    Page<Staff> queryStaff(Map<String, String> fields);

    /**
     * 更新账号信息
     *
     * @param staff     账号信息
     * @param roles     账号角色
     * @param functions 账号权限
     */
    @ESBAnnotation(names = {"staff", "roles", "functions", "masterAccount", "masterAccountPwd"})
    void updateStaff(Staff staff, long[] roles, String[] functions, String masterAccount, String masterAccountPwd);

    /**
     * 初始化子账号密码，主要是交给主账号使用，如果子账号忘记密码，主账号则可子账号密码初始化为系统默认密码
     *
     * @param staffId 子账号编码
     */
    @ESBAnnotation(names = {"staff_id"})
    void initStaffPassword(long staffId);

    /**
     * 更改账号密码
     *
     * @param staffId      账号编码
     * @param password     输入密码
     * @param oldPassword  原密码
     */
    @ESBAnnotation(names = {"staff_id", "password", "old_password"})
    void modifyStaffPassword(long staffId, String password, String oldPassword);

    /**
     * 激活子账号
     *
     * @param staffId 账号编码
     */
    @ESBAnnotation(names = {"staff_id"})
    void activeStaff(long staffId);

    /**
     * 注销子账号
     *
     * @param staffId 账号编码
     */
    @ESBAnnotation(names = {"staff_id"})
    void cancelStaff(long staffId);

    @ESBAnnotation(names={"staff_id"},req_login=false)
    StaffExt getStaffDetailExt(long staffId) ;
}
