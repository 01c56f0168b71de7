/*
 * A single shared client for a remote passport service, reached through JsonServiceProxy. Its
 * address and system credentials are read once from the SYS_AUTH_CENTER dictionary group when
 * create() first builds the instance. checkIsLocal starts a background thread that waits for the
 * container to start and then asks the center whether it is this system; the answer is stored in
 * needCall. While remoteUrl is null or needCall is false, the token and account methods return
 * null or do nothing without a remote call. Remote failures are logged and turned into null,
 * except in synAccount, whose call is not wrapped.
 */
package cn.dy.base.system.util.copy;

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

public class AuthUtil {
	protected static Logger logger = LoggerFactory.getLogger(AuthUtil.class);
	static AuthUtil instance ;
	/**
	 * Volatile because the checkIsLocal thread writes it while request threads read it. It starts
	 * true, so remote calls go out until that check finishes.
	 */
	volatile boolean needCall = true;
	String remoteUrl;	
	String sysAccount;
	String sysPwd;
	private AuthUtil()
	{
		init();
	}
	private void init()
	{
		remoteUrl= ConfigUtils.getConfigValue("SYS_AUTH_CENTER", "RMI_URL", null);
		if(remoteUrl!=null&&remoteUrl.startsWith("127.0.0.1:"))
		{
			String localIP = SystemUtil.getLocalIPs().get(0);
			remoteUrl= remoteUrl.replaceAll("127.0.0.1:", localIP+":");
		}
		sysAccount =  ConfigUtils.getConfigValue("SYS_AUTH_CENTER", "SYS_ACCOUNT", null);
		sysPwd = ConfigUtils.getConfigValue("SYS_AUTH_CENTER", "SYS_PWD", null);
		// Without both credentials the address is cleared, which turns every guarded method into a
		// no-op.
		if(sysAccount==null||sysPwd==null)
		{
			remoteUrl = null;
		}
		
	}
	public static AuthUtil create()
	{
		// Locking on the class means only one instance is built, so init runs once per class load.
		synchronized(AuthUtil.class)
		{
			if(instance==null)
			{
				instance = new AuthUtil();
			}
		}	
		return instance;
	}
	// Asks the auth center whether it is this system itself; remote calls are only needed if it is not
	private boolean isNeedCall()
	{
		// The locally stored RMI_URL value is sent along with the query and local system details,
		// so the center can compare them with its own setup.
		if(remoteUrl==null)  return  false;
		DBExecuteUtil db = new DBExecuteUtil();
		String sql = "select PARAM_VALUE from FRAME_DATA_DICT t where t.group_code='SYS_AUTH_CENTER' and t.param_code='RMI_URL'";
		String result = null;
		try{
			result =  db.queryObject(sql, String.class);
		}catch(Exception e)
		{
			// A local database failure yields false, so no remote calls are made.
			return false;
		}
		JsonServiceProxy<Boolean>  jsonServiceProxy = new JsonServiceProxy<Boolean>("cn.dy.base.passport.service.PassportService", remoteUrl,Boolean.class);
		jsonServiceProxy.setParam("systemMsg",SystemUtil.getLocalMsg());
		jsonServiceProxy.setParam("sql",sql);
		jsonServiceProxy.setParam("dbMsg",result);
		try{
			// The center answers true when it is this same system, and that case needs no remote
			// calls.
			return !jsonServiceProxy.call(  "isMe");
		}catch(Exception e)
		{
			logger.warn("", e);
			return false;
		}
	}
	public void checkIsLocal()
	{
		// The thread polls every 100 ms. An interrupt ends the wait early, but the check still
		// runs.
		Thread checkThread = new Thread()
		{
			public void run()
			{
				try {
					while(!SystemModule.context.containerStarted())
						Thread.sleep(100);
				} catch (InterruptedException e) {
					
				}
				needCall = isNeedCall();
			}
		};
		checkThread.start();
	}
	public String createToken()			
	{
		if(remoteUrl==null||!needCall) return null;
		JsonServiceProxy<String>  jsonServiceProxy = new JsonServiceProxy<String>("cn.dy.base.passport.service.PassportService", remoteUrl,String.class);
		try{
			return jsonServiceProxy.call(  "createToken");
		}catch(Exception e)
		{
			logger.warn("", e);
			return null;
		}
	}
	@SuppressWarnings("unchecked")
	public List<AccountInfo> getAccountInfosByToken(String token)
	{
		// The is_encrypt flag depends only on password length: 32 characters gives true, and 6
		// characters gives false.
		if(remoteUrl==null||!needCall||token==null) return null;
		JsonServiceProxy<List<AccountInfo>>  jsonServiceProxy = new JsonServiceProxy("cn.dy.base.passport.service.PassportService", remoteUrl,List.class);
		try{
			jsonServiceProxy.setParam("sys_account", sysAccount);
			jsonServiceProxy.setParam("sys_pwd", sysPwd);
			if(sysPwd.length()>30)
			{
				jsonServiceProxy.setParam("is_encrypt", true);
			}else
			{
				jsonServiceProxy.setParam("is_encrypt", false);
			}
			jsonServiceProxy.setParam("token", token);
			return jsonServiceProxy.call(  "getAccountInfosByToken");
		}catch(Exception e)
		{
			logger.warn("", e);
			return null;
		}
	}
	
	public String childAccountLogin(String childAccout,String childToken,String client_ip)			
	{
		if(remoteUrl==null||!needCall||childToken==null) return null;
		JsonServiceProxy<String>  jsonServiceProxy = new JsonServiceProxy<String>("cn.dy.base.passport.service.PassportService", remoteUrl,String.class);
		try{
			jsonServiceProxy.setParam("sys_account", sysAccount);
			jsonServiceProxy.setParam("sys_pwd", sysPwd);
			if(sysPwd.length()>30)
			{
				jsonServiceProxy.setParam("is_encrypt", true);
			}else
			{
				jsonServiceProxy.setParam("is_encrypt", false);
			}
			jsonServiceProxy.setParam("childAccout", childAccout);
			jsonServiceProxy.setParam("childToken", childToken);
			jsonServiceProxy.setParam("client_ip", client_ip);
			return jsonServiceProxy.call(  "childAccountLogin");
		}catch(Exception e)
		{
			logger.warn("", e);
			return null;
		}
	}
	
	
	public String checkToken(String token)
	{
		if(remoteUrl==null||!needCall||token==null) return null;
		JsonServiceProxy<String>  jsonServiceProxy = new JsonServiceProxy<String>("cn.dy.base.passport.service.PassportService", remoteUrl,String.class);
		try{
			jsonServiceProxy.setParam("sys_account", sysAccount);
			jsonServiceProxy.setParam("sys_pwd", sysPwd);
			if(sysPwd.length()>30)
			{
				jsonServiceProxy.setParam("is_encrypt", true);
			}else
			{
				jsonServiceProxy.setParam("is_encrypt", false);
			}
			jsonServiceProxy.setParam("token", token);
			return jsonServiceProxy.call(  "checkToken");
		}catch(Exception e)
		{
			logger.warn("", e);
			return null;
		}
	}
	
	public void synAccount(Staff staffInfo,String masterAccount,String masterAccountPwd,String oldChildAccount)
	{
		if(StringUtils.isEmpty(masterAccount)||StringUtils.isEmpty(masterAccountPwd)) return;
		if(remoteUrl==null||!needCall) return ;
		JsonServiceProxy<Void>  jsonServiceProxy = new JsonServiceProxy<Void>("cn.dy.base.passport.service.PassportService", remoteUrl,Void.class);
		SynAccountInfo synAccountInfo = new SynAccountInfo();
		// The remote account name is the login joined to the corporation id, so "tom" in corp 12
		// becomes "tom@12".
		synAccountInfo.account=staffInfo.getAccount()+"@"+staffInfo.getCorp_id();
		synAccountInfo.contact_nbr=staffInfo.getContact_nbr();
		synAccountInfo.id_key=staffInfo.getId_key();
		synAccountInfo.sts=staffInfo.getSts();
		synAccountInfo.nick_name=staffInfo.getNickname();
		synAccountInfo.pwd_is_md5 = false;
		synAccountInfo.sys_account = sysAccount;
		synAccountInfo.sys_pwd =sysPwd;
		// This threshold is 30 or more, so a 30-character password sets pwd_is_md5 true while
		// is_encrypt elsewhere would be false.
		if(sysPwd.length()>=30)
			synAccountInfo.pwd_is_md5 = true;
		jsonServiceProxy.setParam("accountInfo", synAccountInfo);
		jsonServiceProxy.setParam("masterAccount", masterAccount);
		jsonServiceProxy.setParam("masterPwd", masterAccountPwd);
		// When the old child account equals the new composed name, an empty string is sent
		// instead.
		if(synAccountInfo.account.equals(oldChildAccount))
		{
			oldChildAccount = "";
		}
		jsonServiceProxy.setParam("oldChildAccount", oldChildAccount);
		// This call has no try block, so a failure propagates to the caller.
		jsonServiceProxy.call("synAccount");
	}
	public void pluseDelay(String token)
	{	
		// This method does not check remoteUrl or needCall. The proxy is built without an address,
		// and any error is silently ignored.
		if(StringUtils.isEmpty(token)) return;
		try{
			JsonServiceProxy<Void>  jsonServiceProxy = new JsonServiceProxy<Void>("cn.dy.base.system.service.LoginService", Void.class);
			jsonServiceProxy.setParam("token_id", token);
			jsonServiceProxy.call("pluseDelay");
		}catch(Exception e)
		{
		}
	}
}
