/*
 * Serializable payload for syncing one account: system credentials first, then the account's own
 * login, password, nickname, id key, contact number and status. Fields are public and also have
 * accessors that reach the same values.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;

/**
 * 同步账号实体
 */
public class SynAccountInfo implements Serializable{
	public String sys_account; //系统账号
	public String sys_pwd; //系统账号密码
	/**
	 * Starts false and, unlike the other fields, has no getter or setter, so it can only be read
	 * or set through the field itself.
	 */
	public boolean pwd_is_md5 = false; //密码是否MD5加密
	public String account; //账号
	public String password; //密码
	public String nick_name; //昵称
	public String id_key;
	public String contact_nbr; //联系电话
	public String sts; //状态
	
	public String getSys_account() {
		return sys_account;
	}
	public void setSys_account(String sys_account) {
		this.sys_account = sys_account;
	}
	public String getSys_pwd() {
		return sys_pwd;
	}
	public void setSys_pwd(String sys_pwd) {
		this.sys_pwd = sys_pwd;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getId_key() {
		return id_key;
	}
	public void setId_key(String id_key) {
		this.id_key = id_key;
	}
	public String getContact_nbr() {
		return contact_nbr;
	}
	public void setContact_nbr(String contact_nbr) {
		this.contact_nbr = contact_nbr;
	}
	public String getSts() {
		return sts;
	}
	public void setSts(String sts) {
		this.sts = sts;
	}
	
	
}
