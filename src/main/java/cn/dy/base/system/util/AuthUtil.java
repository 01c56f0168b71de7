/*
 * Gives one shared client for a remote authentication centre, set up from the SYS_AUTH_CENTER
 * settings. It forwards token creation, token lookups, child-account login and account sync to a
 * remote PassportService through JsonServiceProxy. Remote calls are skipped when the URL or the
 * system credentials are missing, or when checkIsLocal() has found that this deployment is the
 * centre itself. needCall starts as true and is set later by a background thread, so calls made
 * before that check finishes still go out. Most methods log a failure and return null, but
 * synAccount() lets the call's exceptions reach its caller.
 */
package cn.dy.base.system.util;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.esb.call.imp.JsonServiceProxy;
import cn.dy.base.framework.util.SystemUtil;
import cn.dy.base.system.SystemModule;
import cn.dy.base.system.domain.AccountInfo;
import cn.dy.base.system.domain.Staff;
import cn.dy.base.system.domain.SynAccountInfo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 授权验证工具类(单例模式)
 */
public class AuthUtil {
	protected static Logger logger = LoggerFactory.getLogger(AuthUtil.class);
	static AuthUtil instance;
	/**
	 * The field is volatile because the thread started by checkIsLocal() writes it and request
	 * threads read it.
	 */
	volatile boolean needCall=true;
	String remoteUrl;
	String sysAccount;
	String sysPwd;
	private AuthUtil(){
		init();
	}
	private void init(){
		remoteUrl = ConfigUtils.getConfigValue("SYS_AUTH_CENTER", "RMI_URL",null);
		if(remoteUrl!=null){
			if(remoteUrl.startsWith("127.0.0.1:")){//本地
				String localIP = SystemUtil.getLocalIPs().get(0);
				remoteUrl = remoteUrl.replaceAll("127.0.0.1:", localIP+":");
			}
		}
		sysAccount = ConfigUtils.getConfigValue("SYS_AUTH_CENTER", "SYS_ACCOUNT",null);
		sysPwd  = ConfigUtils.getConfigValue("SYS_AUTH_CENTER", "SYS_PWD",null);
		// Without both credentials the URL is cleared, which turns off every remote call that
		// checks it.
		if(sysAccount==null||sysPwd==null){
			remoteUrl = null;
		}
	}
	public static AuthUtil create(){
		synchronized (AuthUtil.class) {
			if (instance == null) {
				instance = new AuthUtil();
			}
		}
		return instance;
	}
	/**
	 * Sends the local system details, the lookup SQL and this database's stored URL to the
	 * centre's isMe, then returns the negation. Any database or call failure returns false, which
	 * stops remote calls.
	 */
	private boolean isNeedCall(){
		if(this.remoteUrl==null){
			return false;
		}
		DBExecuteUtil db = new DBExecuteUtil();
		String sql = "select PARAM_VALUE from FRAME_DATA_DICT t where t.group_code='SYS_AUTH_CENTER' and t.param_code='RMI_URL'";
		String result=null;
		try {
			result = db.queryObject(sql, String.class);
		} catch (Exception e) {
			return false;
		}
		JsonServiceProxy<Boolean> jsonServiceProxy = new JsonServiceProxy<Boolean>("cn.dy.base.passport.service.PassportService",this.remoteUrl,Boolean.class);
		jsonServiceProxy.setParam("systemMsg",SystemUtil.getLocalMsg());
		jsonServiceProxy.setParam("sql",sql);
		jsonServiceProxy.setParam("dbMsg",result);
		try {
			return !jsonServiceProxy.call("isMe");// 和认证中心相同的环境，不要向认证中心发起调用
		} catch (Exception e) {
			logger.warn("",e);
		}
		return false;
	}
	/**
	 * The thread polls every 100 ms until the container has started; an interrupt ends the wait
	 * early, and the check still runs.
	 */
	public void checkIsLocal(){
		Thread checkThread = new Thread(){
			public void run(){
		        try {
		        	while(!SystemModule.context.containerStarted()){
		        		Thread.sleep(100);
		        	}
				} catch (InterruptedException e) {
				}
				needCall = isNeedCall();
			}
		};
		checkThread.start();
	}
	/**
	 * Returns null when remote calls are off or when the call fails.
	 */
	public String createToken(){
		String output = null;
		if(this.remoteUrl==null ||!this.needCall){
			return output;
		}
		JsonServiceProxy<String> jsonServiceProxy = new JsonServiceProxy<String>("cn.dy.base.passport.service.PassportService",this.remoteUrl,String.class);
		try {
			output = jsonServiceProxy.call("createToken");
		} catch (Exception e) {
			logger.warn("",e);
		}
		return output;
	}
	public List<AccountInfo> getAccountInfosByToken(String token){
		List<AccountInfo> output=null;
		if(this.remoteUrl==null ||!this.needCall||token==null){
			return output;
		}
		JsonServiceProxy<List<AccountInfo>> jsonServiceProxy = new JsonServiceProxy("cn.dy.base.passport.service.PassportService",this.remoteUrl,List.class);
		try {
			jsonServiceProxy.setParam("sys_account", this.sysAccount);
			jsonServiceProxy.setParam("sys_pwd", this.sysPwd);
			// is_encrypt is true only when the password is longer than 30 characters: a
			// 32-character value gives true, an 8-character one false.
			if(this.sysPwd.length()>30){
				jsonServiceProxy.setParam("is_encrypt", true);
			}else{
				jsonServiceProxy.setParam("is_encrypt", false);
			}
			jsonServiceProxy.setParam("token", token);
			
			output = jsonServiceProxy.call("getAccountInfosByToken");
		} catch (Exception e) {
			logger.warn("",e);
		}
		return output;
	}
	public String childAccountLogin(String childAccout,String childToken,String client_ip){
		String output=null;
		// Any failure, including one in the call itself, returns null; a failed call is logged.
		if(this.remoteUrl==null ||!this.needCall||childToken==null){
			return output;
		}
		JsonServiceProxy<String> jsonServiceProxy = new JsonServiceProxy<String>("cn.dy.base.passport.service.PassportService",this.remoteUrl,String.class);
		try {
			jsonServiceProxy.setParam("sys_account", this.sysAccount);
			jsonServiceProxy.setParam("sys_pwd", this.sysPwd);
			if(this.sysPwd.length()>30){
				jsonServiceProxy.setParam("is_encrypt", true);
			}else{
				jsonServiceProxy.setParam("is_encrypt", false);
			}
			
			jsonServiceProxy.setParam("childAccout", childAccout);
			jsonServiceProxy.setParam("childToken", childToken);
			jsonServiceProxy.setParam("client_ip", client_ip);
			output = jsonServiceProxy.call("childAccountLogin");
		} catch (Exception e) {
			logger.warn("",e);
		}
		return output;
	}
	public String checkToken(String token){
		String output=null;
		if(this.remoteUrl==null ||!this.needCall||token==null){
			return output;
		}
		JsonServiceProxy<String> jsonServiceProxy = new JsonServiceProxy<String>("cn.dy.base.passport.service.PassportService",this.remoteUrl,String.class);
		try {
			jsonServiceProxy.setParam("sys_account", this.sysAccount);
			jsonServiceProxy.setParam("sys_pwd", this.sysPwd);
			if(this.sysPwd.length()>30){
				jsonServiceProxy.setParam("is_encrypt", true);
			}else{
				jsonServiceProxy.setParam("is_encrypt", false);
			}
			
			jsonServiceProxy.setParam("token", token);
			output = jsonServiceProxy.call("checkToken");
		} catch (Exception e) {
			logger.warn("",e);
		}
		return output;
	}
	/**
	 * 同步子账号至认证中心
	 * @param staffInfo
	 * @param masterAccount 主账号
	 * @param masterAccountPwd 主账号密码
	 * @param oldChildAccount 修改前账号
	 */
	public void synAccount(Staff staffInfo,String masterAccount,String masterAccountPwd,String oldChildAccount){//若认证中心不可用，则不同步
		// An empty master account or master password skips the sync without any error.
		if(StringUtils.isEmpty(masterAccount)||StringUtils.isEmpty(masterAccountPwd)){
			return ;
		}
		if(this.remoteUrl==null ||!this.needCall){
			return ;
		}
		JsonServiceProxy<Void> jsonServiceProxy = new JsonServiceProxy<Void>("cn.dy.base.passport.service.PassportService",this.remoteUrl,Void.class);
		SynAccountInfo synAccountInfo = new SynAccountInfo();
		// The remote account is the local account joined to the corporation id, e.g. "op1" in
		// corporation 12 becomes "op1@12".
		synAccountInfo.account = staffInfo.getAccount() + "@" + staffInfo.getCorp_id();
		synAccountInfo.contact_nbr = staffInfo.getContact_nbr();
		synAccountInfo.id_key = staffInfo.getId_key();
		synAccountInfo.sts = staffInfo.getSts();
		synAccountInfo.nick_name = staffInfo.getNickname();
		synAccountInfo.pwd_is_md5 = false;
		synAccountInfo.sys_account = this.sysAccount;
		synAccountInfo.sys_pwd = this.sysPwd;
		// Longer than 30 characters, the password is marked as already MD5, as is_encrypt is.
		if(this.sysPwd.length()>30){
			synAccountInfo.pwd_is_md5 = true;
		}
		jsonServiceProxy.setParam("accountInfo",synAccountInfo);
		jsonServiceProxy.setParam("masterAccount",masterAccount);
		jsonServiceProxy.setParam("masterPwd",masterAccountPwd);
		// When the old account equals the new composite account, an empty string is sent in its
		// place.
		if(synAccountInfo.account.equals(oldChildAccount)){
			oldChildAccount="";
		}
		jsonServiceProxy.setParam("oldChildAccount",oldChildAccount);
		// This call is not wrapped in a try, so a failed sync throws to the caller.
		jsonServiceProxy.call("synAccount");
	}
	/**
	 * Does not check remoteUrl or needCall. It calls LoginService through a proxy built without a
	 * URL, and it swallows every failure.
	 */
	public void pluseDelay(String token){
		if(StringUtils.isEmpty(token)){
			return;
		}
		try {
			JsonServiceProxy<Void> jsonServiceProxy = new JsonServiceProxy<Void>("cn.dy.base.system.service.LoginService",Void.class);
			jsonServiceProxy.setParam("token_id", token);
			jsonServiceProxy.call("pluseDelay");
		} catch (Exception e) {
			
		}
	}
}
