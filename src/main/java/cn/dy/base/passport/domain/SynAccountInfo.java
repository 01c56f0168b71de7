package cn.dy.base.passport.domain;

import java.io.Serializable;

/**
 * 同步账号实体
 */
public class SynAccountInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String sys_account; //系统账号
	public String sys_pwd; //系统账号密码
	public boolean pwd_is_md5; //密码是否MD5加密
	public String account; //账号
	public String password; //密码
	public String nick_name; //昵称
	public String id_key;
	public String contact_nbr; //联系电话
	public String sts; //状态
}
