package cn.dy.base.system.service;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.domain.Role;
import cn.dy.base.system.domain.ZTreeNode;

import java.util.List;
import java.util.Map;

/**
 * 角色管理服务接口定义
 */
public interface RoleService {

    /**
     * 创建新账号角色
     *
     * @param role      角色详情
     * @param functions 角色所有功能权限
     * @return 新账号角色编码
     */
    @ESBAnnotation(names = {"role", "functions"}, req_log = false)
    long createNewRole(Role role, String[] functions);

    /**
     * 删除账号角色
     *
     * @param roleId 角色编码
     */
    @ESBAnnotation(names = "role_id", req_log = false)
    void deleteRole(long roleId);

    /**
     * 获取角色个功能权限
     *
     * @param roleId 角色编码
     * @return 功能权限列表
     */
    @ESBAnnotation(names = "role_id")
    List<String> getRoleAuthorities(long roleId);

    /**
     * 判断角色是否拥有权限
     *
     * @param roleId 角色编码
     * @param funId  功能编码
     * @return true 有功能权限，反之 false
     */
    @ESBAnnotation(names = {"role_id", "func_id"})
    boolean hasAuthority(long roleId, String funId);

    /**
     * 获取角色信息
     *
     * @param roleId 角色编码
     * @return 角色详情
     */
    @ESBAnnotation(names = "role_id")
    Role getRole(long roleId);

    /**
     * 查询账号角色数量
     *
     * @param paramsMap 过滤条件
     * @return 数量
     */
    @ESBAnnotation(names = "fields")
    long countOfRole(Map<String, String> paramsMap);

    /**
     * 分页过滤查询账号角色信息
     *
     * @param fields 过滤条件信息
     * @return 分页后角色信息
     */
    @ESBAnnotation(names = "fields")
    Page<Role> queryRole(Map<String, String> fields);

    /**
     * 更新账号角色信息
     *
     * @param role      角色详情
     * @param functions 角色功能列表
     */
    @ESBAnnotation(names = {"role", "functions"}, req_log = false)
    void updateRole(Role role, String[] functions);

    @ESBAnnotation(names = {"role_id", "functions"}, req_log = false)
    void setRoleFunction(int role_id, String[] functions);

    @ESBAnnotation(names = {"role_id", "replace_role_id"}, req_log = false)
    void replaceStaffRoleId(String role_id, String replace_role_id);

    @ESBAnnotation(names = {"roleName", "account"}, req_log = false)
    List<List<String>> queryRoleUsr(String roleName, String account);

    @ESBAnnotation(names = "corp_id", req_log = false)
    List<ZTreeNode> getFunTree(int corp_id);
}
