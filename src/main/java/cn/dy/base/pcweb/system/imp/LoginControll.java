/*
 * Keeps logged-in staff sessions in memory and writes them out from a background thread. The
 * single instance comes from create(), and its constructor starts the thread. That thread first
 * reloads saved sessions, then loops: it waits on lock for up to five minutes, or until a login,
 * logout or expiry notifies it, and then writes the token map. check blocks until the reload has
 * finished. The other account methods (password, nickname, add and delete) work directly on
 * database tables and leave the in-memory sessions untouched.
 */
package cn.dy.base.pcweb.system.imp;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.pcweb.system.pojo.OpeLog;
import cn.dy.base.pcweb.system.pojo.SeatInfo;
import cn.dy.base.pcweb.system.util.IdCreateor;
import cn.dy.base.pcweb.system.util.PersistenceLoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 登录控制<br> <br> <br>
 */
public class LoginControll extends Thread {

	/**
	 * Token id to session; this is the map check consults and the background thread writes out.
	 */
	Map<String, SeatInfo> loginInfos;
	/**
	 * Staff id to every session of that staff member, so save can find and drop that person's
	 * expired sessions whenever a new one is added.
	 */
	Map<String, List<SeatInfo>> loginInfoByStaffId;

	/**
	 * Monitor that the background thread waits on and that notifyUpdate signals to force an early
	 * write.
	 */
	Object lock;
	boolean bRun = true;
	/**
	 * Set once the startup reload ends, even if it throws; volatile so the polling loop in check
	 * on other threads sees the change.
	 */
	volatile boolean init = false;
	/** a login is valid for one day after it was made */
	private static final long LOGIN_LIFETIME = 24 * 60 * 60 * 1000;

	/**
	 * Private, so create() is the only way to build the instance; starting the thread here begins
	 * the reload at once.
	 */
	private LoginControll() {
		lock = new Object();
		loginInfos = new ConcurrentHashMap<String, SeatInfo>();
		loginInfoByStaffId = new ConcurrentHashMap<String, List<SeatInfo>>();
		start();
	}

	static LoginControll instance = null;

	/**
	 * Synchronizing on the class makes concurrent first calls build only one instance, and so
	 * start only one background thread.
	 */
	public static LoginControll create() {
		synchronized (LoginControll.class) {
			if (instance == null) {
				instance = new LoginControll();
			}
		}
		return instance;
	}

	/**
	 * The interrupt wakes the thread out of lock.wait; waitForUpdate swallows it, run then sees
	 * bRun false, skips the write and leaves the loop.
	 */
	public void shutdown() {
		bRun = false;
		interrupt();
	}

	/**
	 * Saved sessions are replayed through save without notification, so a reload prunes expired
	 * sessions of the same staff member without triggering a write for each one.
	 */
	private void initLoginInfos() {
		try {
			List<SeatInfo> seats = PersistenceLoginInfo.readSeatInfos();
			if (seats != null && seats.size() > 0) {
				for (SeatInfo seatInfo : seats) {
					save(seatInfo, false);
				}
			}
		} finally {
			init = true;
		}
	}

	/**
	 * Polls every 20 ms until the reload is done, and returns false if interrupted while waiting.
	 * A token passes only if it is non-empty, known and younger than LOGIN_LIFETIME.
	 */
	public boolean check(String token_id) {

		while (!init) {
			try {
				Thread.sleep(20);
			} catch (Throwable e) {
				if (e instanceof InterruptedException) {
					return false;
				}
			}
		}

		if (StringUtils.isEmpty(token_id)) {
			return false;
		}
		SeatInfo seatInfo = loginInfos.get(token_id);
		if (seatInfo == null) {
			return false;
		}
		// Example: a login at time T still passes at T+86,399,999 ms; at T+86,400,000 ms it is
		// removed and the map is written again.
		if (System.currentTimeMillis() - seatInfo.loginTime >= LOGIN_LIFETIME) {
			remove(token_id, true);
			return false;
		}
		return true;
	}

	private void waitForUpdate() {
		synchronized (lock) {
			try {
				// The 300,000 ms limit means the map is written at least every five minutes even
				// when nothing changes.
				lock.wait(5 * 60 * 1000);
			} catch (Throwable t) {
			}
		}
	}

	private void notifyUpdate() {
		synchronized (lock) {
			try {
				lock.notify();
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Indexes the session by token, then appends it to its staff list. Since the list is a
	 * CopyOnWriteArrayList, the scan below can run while remove changes it. The expired entries
	 * are collected first and removed afterwards, and at most one notification is sent.
	 */
	private void save(SeatInfo seatInfo, boolean isNotify) {
		loginInfos.put(seatInfo.token_id, seatInfo);

		List<SeatInfo> seats = loginInfoByStaffId.get(seatInfo.id);
		if (seats == null) {
			// Re-reading under the lock makes two concurrent first saves for the same staff id
			// share one list, so neither session is lost.
			synchronized (loginInfoByStaffId) {
				seats = loginInfoByStaffId.get(seatInfo.id);
				if (seats == null) {
					seats = new CopyOnWriteArrayList<SeatInfo>();
					loginInfoByStaffId.put(seatInfo.id, seats);
				}
			}
		}
		seats.add(seatInfo);
		List<SeatInfo> timeoutSeats = new ArrayList<SeatInfo>();

		long nowTime = System.currentTimeMillis();
		for (SeatInfo info : seats) {
			if (nowTime - info.loginTime >= LOGIN_LIFETIME) {
				timeoutSeats.add(info);
			}
		}
		for (SeatInfo info : timeoutSeats) {
			remove(info.token_id, false);
		}
		if (isNotify) {
			this.notifyUpdate();
		}
	}

	/**
	 * An unknown token is a no-op apart from the optional notification; a known one leaves both
	 * maps.
	 */
	private void remove(String token_id, boolean isNotify) {
		SeatInfo seatInfo = loginInfos.remove(token_id);
		if (seatInfo != null) {
			List<SeatInfo> seats = loginInfoByStaffId.get(seatInfo.id);
			if (seats != null) {
				synchronized (loginInfoByStaffId) {
					seats.remove(seatInfo);
				}
			}
		}
		if (isNotify) {
			this.notifyUpdate();
		}
	}

	/**
	 * 登录
	 * 
	 * @param account
	 * @param pwd
	 * @return
	 */
	public SeatInfo login(String account, String pwd) {

		// Joins the staff row to its merchant so corp_name comes back with the session.
		String sql = "select a.*,b.shopName corp_name from wx_merchant_staff_info a,wx_merchant b where a.login_name=:account and a.merchant_id=b.id";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);

		DBExecuteUtil db = new DBExecuteUtil();
		SeatInfo result = db.queryObject(sql, params, SeatInfo.class);

		if (result == null) {
			throw new ServiceBusinessException("登录错误：用户名或密码错", "帐号[" + account + "]不存在");
		}

		// Both failures share the same first message, so callers cannot tell a missing account
		// from a wrong password; only the detail text differs.
		if (!result.password.equals(DigestUtils.md5Hex(pwd))) {
			throw new ServiceBusinessException("登录错误：用户名或密码错", "密码不正确");
		}

		result.token_id = IdCreateor.createId();
		result.loginTime = System.currentTimeMillis();
		// Cleared before save so neither the cached nor the written session holds the hash.
		result.password = null;

		OpeLog opeLog = new OpeLog();
		opeLog.merchant_id = result.merchant_id;
		opeLog.staff_id = result.id;
		opeLog.operation_type = 1;
		// wirteLog assigns opeLog.id when it is empty, which is why login_id is read only after
		// the call.
		OpeLogImp.wirteLog(opeLog);

		result.login_id = opeLog.id;

		save(result, true);
		return result;
	}

	/**
	 * 退出
	 * 
	 * @param token_id
	 */
	public void logout(String token_id) {
		// Notifying wakes the writer so the ended session also disappears from the written copy.
		remove(token_id, true);
	}

	/**
	 * 重置密码
	 * 
	 * @param account
	 * @param newPwd
	 * @return
	 */
	public boolean resetPwd(String account, String newPwd) {

		// Overwrites the stored hash without checking the old password; returns true when at least
		// one row with that login name changed.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);

		DBExecuteUtil db = new DBExecuteUtil();
		String password = DigestUtils.md5Hex(newPwd);
		params.put("password", password);

		String sql = "update wx_merchant_staff_info set password=:password where login_name=:account";
		int i = db.executeSql(sql, params);
		if (i > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the old password the same way login does, then stores the new hash; sessions that
	 * already exist stay valid, and the update count is not checked.
	 */
	public void updatePwd(String account, String pwd, String newPwd) {
		String sql = "select * from wx_merchant_staff_info where login_name=:account";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);

		DBExecuteUtil db = new DBExecuteUtil();
		SeatInfo result = db.queryObject(sql, params, SeatInfo.class);

		if (result == null) {
			throw new ServiceBusinessException("修改密码错误：用户名或密码错", "帐号[" + account + "]不存在");
		}

		if (!result.password.equals(DigestUtils.md5Hex(pwd))) {
			throw new ServiceBusinessException("修改密码错误：用户名或密码错", "密码不正确");
		}

		result.password = DigestUtils.md5Hex(newPwd);
		sql = "update wx_merchant_staff_info set password=:password where login_name=:account";
		params.put("password", result.password);
		db.executeSql(sql, params);
	}

	// 后台线程：登录信息变化时或每隔一段时间持久化
	@Override
	public void run() {
		// Reload runs before the loop, so the first write can never replace saved sessions with an
		// empty map. Errors other than interruption are logged, and the loop keeps going.
		initLoginInfos();
		while (bRun) {
			try {
				waitForUpdate();
				if (bRun) {
					PersistenceLoginInfo.wirteSeatInfos(loginInfos);
				}
			} catch (Throwable t) {
				if (t instanceof InterruptedException) {
					break;
				}
				logger.warn("", t);
			}
		}
	}

	protected static Logger logger = LoggerFactory.getLogger(LoginControll.class);

	/**
	 * Works on the customer table rather than staff; true only when exactly one row changed.
	 */
	public boolean updateNickName(String openId, String nickName) {
		boolean success = true;
		String sql = "update dt_customer_info set nick_name=:nick_name where open_id=:open_id";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("nick_name", nickName);
		params.put("open_id", openId);
		DBExecuteUtil db = new DBExecuteUtil();
		if (db.executeSql(sql, params) != 1) {
			success = false;
		}
		return success;
	}

	public static void main(String[] args) {
		// Prints a hex MD5 digest in brackets, the same form that login compares with the password
		// column.
		System.out.println("[" + DigestUtils.md5Hex("000000") + "]");
	}

	/**
	 * Each account gets a random UUID as its id and an MD5-hashed password; success means exactly
	 * one row was inserted.
	 */
	public boolean addAccount(String account, String pwd, String name, String merchantId) {
		boolean success = true;
		String id = UUID.randomUUID().toString();
		pwd = DigestUtils.md5Hex(pwd);
		String sql = "insert wx_merchant_staff_info(id,merchant_id,name,login_name,password) values(:id,:merchantId,:name,:login_name,:password)";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("merchantId", merchantId);
		params.put("name", name);
		params.put("login_name", account);
		params.put("password", pwd);
		DBExecuteUtil db = new DBExecuteUtil();
		if (db.executeSql(sql, params) != 1) {
			success = false;
		}
		return success;
	}

	public boolean delAccount(String account, String merchantId) {
		boolean success = true;
		StringBuffer sql = new StringBuffer();
		// The constant 1=1 lets each optional filter be appended with " and "; a filter is added
		// only when its value is non-empty.
		sql.append("delete from wx_merchant_staff_info where 1=1");
		if (account != null && !"".equals(account)) {
			sql.append(" and login_name=:account");
		}
		if (merchantId != null && !"".equals(merchantId)) {
			sql.append(" and merchant_id=:merchantId");
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", account);
		params.put("merchantId", merchantId);
		DBExecuteUtil db = new DBExecuteUtil();
		// Returns false when zero or several rows are deleted, even though the rows were removed.
		if (db.executeSql(sql.toString(), params) != 1) {
			success = false;
		}
		return success;
	}

	public boolean delAllAccount(String super_merchantId) {
		boolean success = true;
		StringBuffer sql = new StringBuffer();
		sql.append("delete from wx_merchant_staff_info where 1=1");
		if (super_merchantId != null && !"".equals(super_merchantId)) {
			// Matches the merchant itself and the merchants whose super_id points to it.
			sql.append(" and merchant_id in(select id from wx_merchant where id=:merchantId or super_id=:merchantId)");
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("merchantId", super_merchantId);
		DBExecuteUtil db = new DBExecuteUtil();
		// Unlike delAccount, any positive count counts as success.
		if (db.executeSql(sql.toString(), params) == 0) {
			success = false;
		}
		return success;
	}

}
