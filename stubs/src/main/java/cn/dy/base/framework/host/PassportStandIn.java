// Stand-in of a remote server (not the framework, not the project): the authentication centre,
// for the calls AuthUtil makes. Served by the host under the name of its interface (setting
// service.cn.dy.base.passport.service.PassportService). isMe answers false; createToken and
// childAccountLogin issue random tokens it remembers (childAccountLogin's for the child account);
// checkToken is true for such a token; synAccount records the account; getAccountInfosByToken
// lists the account of that token. The other calls answer null or false.
package cn.dy.base.framework.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import cn.dy.base.passport.domain.AccountInfo;
import cn.dy.base.passport.domain.LoginResult;
import cn.dy.base.passport.domain.SynAccountInfo;
import cn.dy.base.passport.domain.SystemInfo;
import cn.dy.base.passport.service.PassportService;

public class PassportStandIn implements PassportService {
	/** token -> account ("" for createToken's) */
	private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	/** account -> the last synAccount of it */
	private final Map<String, SynAccountInfo> accounts = new ConcurrentHashMap<String, SynAccountInfo>();

	private String issue(String account) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, account);
		return token;
	}

	public SystemInfo getSystemInfo(String sysAccount, String sysPwd, boolean encrypt) {
		return null;
	}

	public List<AccountInfo> getAccountInfosBySystem(String sysAccount, String sysPwd, boolean encrypt) {
		return null;
	}

	public String createToken() {
		return issue("");
	}

	public String childAccountLogin(String sysAccount, String sysPwd, boolean encrypt, String childAccount, String childToken, String clientIp) {
		return issue(childAccount);
	}

	public LoginResult login(String account, String pass, boolean encrypt) {
		return null;
	}

	public boolean checkToken(String sysAccount, String sysPwd, boolean encrypt, String token) {
		return token != null && tokens.containsKey(token);
	}

	public String getMasterAccountInfosByChildAccount(String sysAccount, String sysPwd, boolean encrypt, String childAccount) {
		return null;
	}

	public List<String> getAccountInfosByToken(String sysAccount, String sysPwd, boolean encrypt, String token) {
		List<String> result = new ArrayList<String>();
		String account = token == null ? null : tokens.get(token);
		if (account != null && !account.isEmpty()) {
			result.add(account);
		}
		return result;
	}

	public void synAccount(SynAccountInfo accountInfo, String masterAccount, String masterPwd, String oldChildAccount) {
		if (oldChildAccount != null) {
			accounts.remove(oldChildAccount);
		}
		accounts.put(accountInfo.account, accountInfo);
	}

	public boolean isMe(String systemMsg, String sql, String dbMsg) {
		return false;
	}

	public boolean checkSysAccount(String sysAccount, String sysPwd, boolean encrypt) {
		return false;
	}
}
