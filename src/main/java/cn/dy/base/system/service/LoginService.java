package cn.dy.base.system.service;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.domain.RSAPublicKey;
import cn.dy.base.system.domain.Session;

import java.util.Map;

/**
 * 登陆服务接口定义
 */
public interface LoginService {

    /**
     * 用户登录
     *
     * @param username    用户名
     * @param password    密码
     * @param client_ip   客户端ip
     * @param login_type  登录类型
     * @param forceLogin  挤号模式标记
     * @return 登录成功会话信息
     */
    @ESBAnnotation(names = {"username", "password", "client_ip", "login_method","force_login"}, req_login = false)
    Session login(String username, String password, String client_ip, String login_type, String forceLogin);

    /**
     * 登录验证，获取最后登录令牌
     *
     * @param label 主/子账号标签
     * @param token 主/子账号用户令牌
     * @return 令牌信息
     */
    @ESBAnnotation(names = {"account", "token", "client_ip"}, req_login = false)
    String[][] login(String label, String token, String client_ip);

    /**
     * 用户登录
     *
     * @param username    用户名
     * @param password    密码
     * @param rand_img    图形验证码
     * @param client_ip   客户端ip
     * @param login_type  登录类型
     * @param forceLogin  挤号模式标记
     * @return 登录成功会话信息
     */
    @ESBAnnotation(names = {"username", "password", "rand_img", "client_ip", "login_method","force_login"}, req_login = false)
    Session login(String username, String password, String rand_img, String client_ip, String login_type, String forceLogin);

    /**
     * 退出登录
     *
     * @param token_id 会话令牌
     */
    @ESBAnnotation(names = "token_id", req_login = false)
    void logout(String token_id);

    /**
     * 获取RSA公钥
     *
     * @return RSA公钥 RSAPublicKey
     */
    @ESBAnnotation(names = {}, req_login = false)
    RSAPublicKey getRSAPublicKey();

    /**
     * 找回密码
     *
     * @param account 账号
     */
    @ESBAnnotation(names = {"account"}, req_login = false)
    void findPasswd(String account);


    /**
     * 检查会话是否过期
     *
     * @param token_id 令牌ID
     */
    @ESBAnnotation(names = {"token_id"}, req_login = false)
    boolean isExpired(String token_id);

    /**
     * 延长会话
     */
    @ESBAnnotation(names = {"token_id"}, req_login = false)
    void pluseDelay(String token_id);

    @ESBAnnotation(names = {"token_id"}, req_login = false)

    String pluse(String token_id);

    /**
     * 分页查询历史会话
     *
     * @param fields 过滤条件集合
     * @return page
     */
    @ESBAnnotation(names = {"fields"})
    Page<Session> queryHistorySession(Map<String, String> fields);

    /**
     * 检验用户模块权限
     *
     * @param url            模块url
     * @param token          令牌ID
     * @param webContextPath web应用上下文
     * @return true 有效，false 无效
     */
    @ESBAnnotation(names = {"url", "token", "web_context_path"}, req_login = false)
    boolean check(String url, String token, String webContextPath);

}
