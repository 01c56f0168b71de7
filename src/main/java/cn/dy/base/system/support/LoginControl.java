/*
 * Implements password login, token-based single sign-on, logout, heartbeat and session paging on
 * top of one transaction template and the staff and session DAOs. The constructor builds all three
 * from the shared connection pool's data source. Password login finds the staff by account or
 * contact number and checks an RSA-encrypted password against its stored MD5. It then handles an
 * existing non-SIN session by heartbeat age or force flag, creates a session, writes an operation
 * log and loads the function cache. Wrong passwords are counted in LoginErrManager, and reaching
 * the configured limit locks the staff row from a separate thread.
 */
package cn.dy.base.system.support;

import cn.dy.base.framework.db.DBConnectPool;
import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.framework.esb.util.EncryptUtil;
import cn.dy.base.framework.util.encryption.RSAUtil;
import cn.dy.base.system.SystemModule;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.dao.SessionDao;
import cn.dy.base.system.dao.StaffDao;
import cn.dy.base.system.domain.LoginInfo;
import cn.dy.base.system.domain.Operation;
import cn.dy.base.system.domain.RSAPublicKey;
import cn.dy.base.system.domain.Session;
import cn.dy.base.system.domain.SingleLoginResult;
import cn.dy.base.system.domain.Staff;
import cn.dy.base.system.service.LoginService;
import cn.dy.base.system.util.AuthUtil;
import cn.dy.base.system.util.ConfigUtils;
import cn.dy.base.system.util.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class LoginControl implements LoginService {
	protected static Logger logger = LoggerFactory.getLogger(LoginControl.class);

	/**
	 * Runs login, logout, pluse and the paging queries as one transaction per call.
	 */
	private TransactionTemplate transactionTemplate;

	private SessionDao sessionDao;

	private StaffDao staffDao;

	/**
	 * The transaction manager and both DAOs are built on the same data source taken from the pool.
	 */
	public LoginControl() {
		DBConnectPool pool = DBConnectPool.create();
		DataSource dataSource = pool.getDataSource();
		DataSourceTransactionManager tm = new DataSourceTransactionManager(dataSource);
		transactionTemplate = new TransactionTemplate(tm);
		staffDao = new StaffDao(dataSource);
		sessionDao = new SessionDao(dataSource);
	}

	/**
	 * Passes a null captcha, so the captcha comparison in the six-argument login is skipped.
	 */
	@Override
	public Session login(String username, String password, String client_ip, String login_method, String force_login) {
		return this.login(username, password, null, client_ip, login_method, force_login);
	}

	/**
	 * Single sign-on by token. If sm_login_info has no row for the token, one is inserted with
	 * login_method SIN after resolving the staff from an account of the form name@corpId. For
	 * example, 'alice@12' queries account 'alice' in corp 12, and the text after '@' must parse as
	 * an integer. The joined staff and corporation row is then returned as a string array, with
	 * user_id set to '' when there is no contact row.
	 */
	@Override
	public String[][] login(String account, String token, String client_ip) {
		DBExecuteUtil db = new DBExecuteUtil();
		Map<String, Object> params = new HashMap<String, Object>();
		String sql = "select * from sm_login_info where token_id=:token";
		params.put("token", token);
		LoginInfo loginInfo = db.queryObject(sql, params, LoginInfo.class);
		if (loginInfo == null) {
			loginInfo = new LoginInfo();
			loginInfo.token_id = token;
			int index = account.indexOf("@");
			loginInfo.corp_id = Integer.parseInt(account.substring(index + 1));
			sql = "select id from sm_staff_info where sts='Y' and account=:account and corp_id=:corp_id";
			params.put("account", account.substring(0, index));
			params.put("corp_id", loginInfo.corp_id);
			Integer staffId = db.queryObject(sql, params, Integer.class);
			if (staffId == null) {
				throw new ServiceBusinessException("登录错误：帐号[" + account.substring(0, index) + "@企业id=" + loginInfo.corp_id + "]查找不到对应的帐号信息", "");
			}
			loginInfo.staff_id = staffId;
			loginInfo.login_time = new Date();
			loginInfo.pulse_time = loginInfo.login_time;
			loginInfo.login_method = "SIN";
			loginInfo.client_ip = client_ip;
			db.insert(loginInfo, "sm_login_info");
		}
		// 查询
		params.put("token", token);
		sql = "select a.token_id, a.staff_id, b.account staff_account, a.corp_id,c.account corp_account,"
				+ " b.nickname staff_nickname,c.name corp_name,c.short_name corp_short_name,a.login_method"
				+ " from sm_login_info a, sm_staff_info b, sm_corporation_info c where a.staff_id = b.id "
				+ " and a.corp_id = c.id and a.token_id=:token";
		SingleLoginResult singleLoginResult = db.queryObject(sql, params, SingleLoginResult.class);
		sql = "select id from ecc_contact_info where staff_id=:id";
		// Cleared so only :id is bound for the contact lookup.
		params.clear();
		params.put("id", singleLoginResult.staff_id);
		singleLoginResult.user_id = db.queryObject(sql, params, String.class);
		if (singleLoginResult.user_id == null) {
			singleLoginResult.user_id = "";
		}

		// 加载该员工可能使用的功能权限列表
		if (!FunCacheManager.create().isCache(token)) {
			FunCacheManager.create().load(token, singleLoginResult.staff_id);
		}
		return Tools.getObjValues(singleLoginResult);
	}

	/**
	 * 分析查找到的员工
	 */
	private Staff checkStaffs(List<Staff> staffs, String username,String password) {
		String decryptedPassword = RSAUtil.decryptFromHex(Tools.getRSAKeyPair().getPrivate(), password);
		List<Staff> statusList = new ArrayList<Staff>();
		List<Staff> pwdList = new ArrayList<Staff>();
		for (Staff sf : staffs) {
			if ("N".equals(sf.getSts())) {
				continue;
			} else {
				if (StringUtils.equalsIgnoreCase(DigestUtils.md5Hex(decryptedPassword), sf.getPassword())) {
					pwdList.add(sf);
				}
				statusList.add(sf);
			}
		}
		if (statusList.size() == 0) {
			throw new ServiceBusinessException("登录错误：用户名或密码错", "帐号[" + username + "]不存在");
		} else if (pwdList.size() > 1) {
			throw new ServiceBusinessException("登录错误：用户名或密码错", "用户名错误，未带企业帐号或联系电话关联帐号重复");
		} else if (pwdList.size() == 0) {
			return statusList.get(0);
		} else {
			return pwdList.get(0);
		}
	}

	@Override
	public Session login(final String username, final String password,final String rand_img, final String client_ip, final String login_method, final String force_login) {
		return transactionTemplate.execute(new TransactionCallback<Session>() {
			public Session doInTransaction(TransactionStatus status) {
				logger.info("-------status:" + status);
				String new_client_ip = client_ip;
				// Only with a module context: a blank client_ip is filled from it, and a supplied
				// captcha is compared with the context's decoded rdm value.
				if(SystemModule.context!=null) {
					if(new_client_ip==null || new_client_ip.trim().length()==0) {
						new_client_ip = SystemModule.context.getContextByName("client_ip");
					}
					//判断验证码是否正确
					if (rand_img != null) try {
						String rdm = EncryptUtil.multipleDecode("^rdm^",SystemModule.context.getContextByName("rdm"));
						if (!rand_img.equals(rdm)) {
							throw new ServiceBusinessException("登录错误：验证码不对", "验证码不对");
						}
					} catch (Exception e) {
						throw new ServiceBusinessException("登录错误：验证码不对", "验证码不对");
					}
				}

				// 检查帐号是否存在以及是否被锁定
				Staff staff = null;
				String decryptedPassword = null;
				// '@' must follow at least one character. StringUtils.split drops empty parts, so
				// 'alice@' yields one part and is rejected, while 'alice@corp1' looks up 'alice'
				// in 'corp1' and falls back to a contact-number match there.
				if (StringUtils.indexOf(username, "@") > 0) {
					String[] aAccount = StringUtils.split(username, "@");
					if (aAccount.length <= 1 || aAccount[1] == null || aAccount[1].trim().length() == 0) {
						throw new ServiceBusinessException("登录错误：用户名或密码错", "用户名错误，未带企业帐号");
					}
					if (staffDao.getCorpNum(aAccount[1]) <= 0) {
						throw new ServiceBusinessException("登录错误：用户名或密码错", "企业帐号[" + aAccount[1] + "]不存在");
					}

					staff = staffDao.getStaff(aAccount[0], aAccount[1]);
					if (staff == null) {
						List<Staff> staffs = staffDao.getStaffByContactNbr(aAccount[0], aAccount[1]);
						if (staffs != null && staffs.size() > 0) {
							staff = checkStaffs(staffs, username,password);
						}
					}
				} else {
					// Without '@', staff are searched by account across corporations, then by
					// contact number, and checkStaffs picks one of several.
					List<Staff> staffs = staffDao.queryStaffs(username, null);
					if (staffs == null || staffs.size() == 0) {
						staffs = staffDao.queryStaffsByContactNbr(username, null);
					}
					if (staffs != null && staffs.size() > 0) {
						staff = checkStaffs(staffs, username,password);
					}
				}
				// Status is checked before the password, so a locked account never increments the
				// error count.
				if (staff == null || "N".equals(staff.getSts())) {
					throw new ServiceBusinessException("登录错误：用户名或密码错", "帐号[" + username + "]不存在");
				}
				if ("L".equals(staff.getSts())) {
					throw new ServiceBusinessException("登录错误：帐号被锁定", "帐号[" + username + "]被锁定");
				}

				// 解密
				decryptedPassword = RSAUtil.decryptFromHex(Tools.getRSAKeyPair().getPrivate(), password);
				// 检查密码是否匹配
				if (StringUtils.equalsIgnoreCase(DigestUtils.md5Hex(decryptedPassword), staff.getPassword())) {
					// A correct password clears the failed-attempt count for this username.
					LoginErrManager.create().addLoginSucc(username);
					// 检查帐号是否已经登录了
					Session oldSession = null;
					List<Session> sessions = sessionDao.getSessionByStaffId(staff.getId());
					if (sessions != null && sessions.size()>0) {
						// The first session not marked SIN counts as the existing login, so single
						// sign-on sessions never block a login or get closed here.
						for(Session loginSession:sessions){
							if("SIN".equals(loginSession.getLogin_method())){//单点登陆的session
								continue;
							}else{
								oldSession = loginSession;
								break;
							}
						}
					}
					if (oldSession != null) {
						logger.debug("已经存在旧有的登录信息了,force_login=" + force_login);
						// With force_login blank or N, an old session pulsed at most 300 seconds
						// ago makes this return a bare Session with exist_login=Y instead of
						// logging in. For example, a pulse 4 minutes ago blocks the login, while
						// one 6 minutes ago is force-closed. With Y the old session is
						// force-closed; any other value leaves it open.
						if (force_login == null || force_login.trim().length() == 0 || StringUtils.equals(force_login, "N")) {
							// 旧会话5分钟内仍有心跳则提示已登录，否则强制退出旧会话
							Date now_time = new Date();
							long iTime = (now_time.getTime() - oldSession.getPulse_time().getTime()) / 1000;
							if (iTime <= 5 * 60) {
								Session session = new Session();
								session.setAttribute("exist_login", "Y");
								return session;
							} else { // 如果超时了,则执行过期退出
								forceExitSession(oldSession.getToken_id());
							}
						} else if (StringUtils.equals(force_login, "Y")) {
							forceExitSession(oldSession.getToken_id());
						}
					}
					
					// 创建新会话
					Session session = sessionDao.addSession(staff,new_client_ip, login_method);

					session.setAttribute("corp_name", staff.getCorp_name());
					session.setAttribute("corp_short_name", staff.getCorp_short_name());
					
					// The password counts as expired when it was never changed, or from the change
					// date plus getChangeDays() on. For example, a change on day 1 with 90 days
					// expires from day 91.
					if (staff.getPwd_update_date() == null) {
						session.setAttribute("is_password_expired", true);
					} else {
						Calendar cal = Calendar.getInstance();
						cal.setTime(staff.getPwd_update_date());
						cal.add(Calendar.DAY_OF_MONTH, ConfigUtils.getChangeDays());
						if (System.currentTimeMillis() >= cal.getTime().getTime()) {
							session.setAttribute("is_password_expired", true);
						} else {
							session.setAttribute("is_password_expired", false);
						}
					}
					session.setAttribute("staff_nickname", staff.getNickname());
					session.setAttribute("exist_login", "N");
					session.setAttribute("call_out_nbr", staff.getCall_out_nbr());
					session.setAttribute("login_method", login_method);

					// User and dept come from the new session, corp and staff ids from the staff
					// row, each narrowed to int for the log.
					OperationControl operationControl = new OperationControl();
					Operation operation = new Operation();
					operation.module = "cn.dy.base.system";
					operation.user_id = (int) session.getUser_id();
					operation.user_name = session.getUser_name();
					operation.dept_id = (int) session.getDept_id();
					operation.dept_name = session.getDept_name();
					operation.child_module = "cn.dy.base.system.Login";
					operation.corp_id = (int) staff.getCorp_id();
					operation.staff_id = (int) staff.getId();
					operation.operation_name = "登录";
					operation.operate_content = "操作员[" + operation.staff_id + "],令牌[" + session.getToken_id() + "]登录";

					operationControl.writeOperationLog(operation);

					// 加载该员工可能使用的功能权限列表
					FunCacheManager.create().load(session.getToken_id(), operation.staff_id);
					// 为子账号授权
					AuthUtil.create().childAccountLogin(staff.getAccount() + "@" + staff.getCorp_id(), session.getToken_id(), new_client_ip);
					return session;
				} else {
					logger.debug("Login fail: password is invalid");
					// At the configured limit the staff row is locked until now plus
					// getLockHours() hours. For example, with limit 5 and 2 hours, the fifth
					// failure at 10:00 sets lock_time to 12:00.
					int MAX_ERROR_TIMES = ConfigUtils.getErrInputTimes();
					int curr_times = LoginErrManager.create().addLoginErr(username);
					if (curr_times >= MAX_ERROR_TIMES) {// 锁定
						int MAX_LOCK_HOURS = ConfigUtils.getLockHours();
						final Map<String, Object> params = new HashMap<String, Object>();
						Calendar cal = Calendar.getInstance();
						cal.add(Calendar.HOUR, MAX_LOCK_HOURS);
						params.put("id", staff.getId());
						params.put("lock_time", cal.getTime());
						// The lock update and the count reset run on a separate thread through
						// DBExecuteUtil, not through the transaction template.
						Runnable delayDo = new Runnable() {
							@Override
							public void run() {
								Thread.currentThread().setContextClassLoader(null);
								DBExecuteUtil db = new DBExecuteUtil();
								db.executeSql("update sm_staff_info set sts='L',lock_time=:lock_time where id=:id", params);
								LoginErrManager.create().addLoginSucc(username);
							}
						};
						new Thread(delayDo).start();
						throw new ServiceBusinessException("登录错误：超出错误限制,帐号被锁定", "密码错误,超出错误限制帐号被锁定");
					}
					throw new ServiceBusinessException("登录错误：用户名或密码错", "密码错误");
				}

			}
		});
	}

	@Override
	public void logout(final String token_id) {
		if (token_id == null || token_id.trim().length() <= 0)
			return;

		transactionTemplate.execute(new TransactionCallbackWithoutResult() {
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				Session session = sessionDao.getSession(token_id,false);
				if (session == null)
					return;
				logger.info("logout token_id=" + token_id);

				OperationControl operationControl = new OperationControl();
				Operation operation = new Operation();
				operation.module = "cn.dy.base.system";
				operation.child_module = "cn.dy.base.system.Login";
				operation.corp_id = (int) session.getCorp_id();
				operation.staff_id = (int) session.getStaff_id();
				operation.operation_name = "注销";
				operation.operate_content = "操作员[" + operation.staff_id + "],令牌[" + session.getToken_id() + "]注销";

				operationControl.writeOperationLog(operation);
				normalExitSession(token_id);
			}
		});
	}

	@Override
	public RSAPublicKey getRSAPublicKey() {
		RSAPublicKey publicKey = new RSAPublicKey();
		logger.debug("start call getRSAPublicKey");
		publicKey.setModulus(((java.security.interfaces.RSAPublicKey) Tools.getRSAKeyPair().getPublic()).getModulus().toString(16));
		publicKey.setPublicExponent(((java.security.interfaces.RSAPublicKey) Tools.getRSAKeyPair().getPublic()).getPublicExponent().toString(16));
		logger.debug("end call getRSAPublicKey[" + publicKey + "]");
		return publicKey;
	}

	@Override
	public void findPasswd(String account) {
		Staff staff = null;
		if (StringUtils.indexOf(account, "@") > 0) {
			String[] aAccount = StringUtils.split(account, "@");
			staff = staffDao.getStaff(aAccount[0], aAccount[1]);
		} else {
			if (ConfigUtils.isSingleCorporation()) {
				staff = staffDao.getStaff(account, null);
			}
		}
		if (staff == null) {
			logger.debug("findPasswd fail: the account {} not exist", account);
			throw new ServiceBusinessException("用户不存在", "账户不存在");
		}

	}

	@Override
	public boolean isExpired(String token_id) {
		return !FunCacheManager.create().isOnline(token_id);
	}

	@Override
	public void pluseDelay(String token_id) {
		pluse(token_id);
	}

	@Override
	public String pluse(final String token_id) {
		return transactionTemplate.execute(new TransactionCallback<String>() {
			public String doInTransaction(TransactionStatus status) {
				Date now = new Date();
				Session session = sessionDao.getSession(token_id,false);
				if (session != null) {
					if (new Date().getTime() - session.getPulse_time().getTime() >= Session.MAX_INACTIVE_INTERVAL) {
						timeoutExitSession(token_id);
						return "TIMEOUT";
					} else {
						boolean bUpdate = false;
						// A session stored without a client IP takes it from the module context;
						// otherwise only the pulse time is written.
						if (StringUtils.isEmpty(session.getClient_ip())) {
							if(SystemModule.context != null){
								session.setClient_ip(SystemModule.context.getContextByName("client_ip"));
								bUpdate = sessionDao.updatePluseTime(token_id, session.getClient_ip(), now);
							}else{
								bUpdate = sessionDao.updatePluseTime(token_id, null, now);
							}							
						} else {
							bUpdate = sessionDao.updatePluseTime(token_id, null, now);
						}

						if (!bUpdate) {
							session = sessionDao.getSession(token_id,true);
							if (session != null) {
								return session.getSts();
							} else {
								return "FORCE";
							}
						}

						// 为子账号续期
						AuthUtil.create().checkToken(token_id);

						return "ONLINE";
					}
				} else {
					return "EXITED";
				}
			}
		});
	}

	/**
	 * true selects history sessions and false online ones, in both the count and the query DAO
	 * calls.
	 */
	public long countOfHistorySession(final Map<String, String> fields) {
		return sessionDao.countOfSession(fields,true);
	}

	public long countOfOnlineSession(final Map<String, String> fields) {
		return sessionDao.countOfSession(fields,false);
	}

	@Override
	public Page<Session> queryHistorySession(final Map<String, String> fields) {
		return transactionTemplate.execute(new TransactionCallback<Page<Session>>() {
			public Page<Session> doInTransaction(TransactionStatus status) {
				Page<Session> page = new Page<Session>();
				page.setTotal_count(countOfHistorySession(fields));
				page.setRecords(sessionDao.querySession(fields,true));
				return page;
			}

		});
	}

	public Page<Session> queryOnlineSession(final Map<String, String> fields) {
		return transactionTemplate.execute(new TransactionCallback<Page<Session>>() {
			public Page<Session> doInTransaction(TransactionStatus status) {
				Page<Session> page = new Page<Session>();
				page.setTotal_count(countOfOnlineSession(fields));
				page.setRecords(sessionDao.querySession(fields,false));
				return page;
			}

		});
	}

	/**
	 * Unlike forced exits, timeout exits write no operation log.
	 */
	public void timeoutExitSession(String token_id) {
		sessionDao.deleteSession(token_id,"TIMEOUT");
	}

	public void normalExitSession(String token_id) {
		sessionDao.deleteSession(token_id,"EXITED");
	}

	/**
	 * Read before deleting so the log can still carry the session's corp and staff ids.
	 */
	public void forceExitSession(String token_id) {
		Session session = sessionDao.getSession(token_id,false);
		sessionDao.deleteSession(token_id, "FORCE");
		// 写操作日志
		OperationControl operationControl = new OperationControl();
		Operation operation = new Operation();
		operation.module = "cn.dy.base.system";
		operation.child_module = "cn.dy.base.system.Login";
		operation.corp_id = (int) session.getCorp_id();
		operation.staff_id = (int) session.getStaff_id();
		operation.operation_name = "强行注销";
		operation.operate_content = "操作员[" + operation.staff_id + "],令牌[" + session.getToken_id() + "]强行注销";

		operationControl.writeOperationLog(operation);
	}

	@Override
	public boolean check(String url, String token, String web_context_path) {
		boolean result = FunCacheManager.create().check(token, url, web_context_path);
		if (result) {
			// 为子账号续期
			AuthUtil.create().pluseDelay(token);
		}
		return result;
	}
}
