/*
 * Declares the passport operations published through the ESB annotation, from system-account
 * checks and token handling to login, child-account lookup and account synchronisation. Most calls
 * take a system account, its password and an encryption flag as their first three arguments.
 */
package cn.dy.base.passport.service;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.passport.domain.AccountInfo;
import cn.dy.base.passport.domain.LoginResult;
import cn.dy.base.passport.domain.SynAccountInfo;
import cn.dy.base.passport.domain.SystemInfo;

import java.util.List;

public  interface PassportService  {

	
	/**
	 * In every method but createToken, the names array has one entry per parameter, in parameter
	 * order.
	 */
	@ESBAnnotation(names = { "sys_account", "sys_pwd","is_encrypt" }, req_login = false)
	SystemInfo getSystemInfo(String sysAccount, String sysPwd, boolean encrypt);

	@ESBAnnotation(names = { "sys_account", "sys_pwd","is_encrypt"}, req_login = false)
	List<AccountInfo> getAccountInfosBySystem(String sysAccount, String sysPwd, boolean encrypt);

	/**
	 * The names array holds a single empty string even though the method takes no parameters.
	 */
	@ESBAnnotation(names = {""}, req_login = false)
	String createToken();

	@ESBAnnotation(names = { "sys_account", "sys_pwd","is_encrypt","childAccout","childToken","client_ip" }, req_login = false)
	String childAccountLogin(String sysAccount, String sysPwd,boolean encrypt, String childAccount, String childToken, String clientIp);

	@ESBAnnotation(names = { "account", "pwd", "is_encrypt" }, req_login = false)
	LoginResult login(String account, String pass, boolean encrypt);

	@ESBAnnotation(names = { "sys_account", "sys_pwd","is_encrypt","token" }, req_login = false)
	boolean checkToken(String sysAccount, String sysPwd, boolean encrypt, String token);
	
	/**
	 * The only method here whose annotation leaves req_login at its default.
	 */
	@ESBAnnotation(names = { "sys_account", "sys_pwd","is_encrypt","childAccount" })
	String getMasterAccountInfosByChildAccount(String sysAccount, String sysPwd, boolean encrypt, String childAccount);

	@ESBAnnotation(names = { "sys_account", "sys_pwd","is_encrypt","token" }, req_login = false)
	List<String> getAccountInfosByToken(String sysAccount, String sysPwd,boolean encrypt,String token);
	
	@ESBAnnotation(names = { "accountInfo","masterAccount","masterPwd","oldChildAccount" }, req_login = false)
	void synAccount(SynAccountInfo accountInfo,String masterAccount,String masterPwd,String oldChildAccount);
	
	@ESBAnnotation(names = { "systemMsg","sql","dbMsg"}, req_login = false)
	boolean isMe(String systemMsg, String sql, String dbMsg);
	
	@ESBAnnotation(names = { "sys_account", "sys_pwd","is_encrypt"}, req_login = false)
	boolean checkSysAccount(String sysAccount, String sysPwd, boolean encrypt);
	
}
