/*
 * Runs one background thread that batches operation-log records into sm_operation_log, and keeps a
 * map from account to active corporation. Callers get the shared instance from create(), call
 * startThread() once, and may then feed records through addOperation() from any thread. The loop
 * drains the queue into a batch, runs the login-error and function-cache housekeeping on each
 * pass, and writes the batch in one session. About every five minutes it also reloads the
 * corporation map and, through repeatDB(), moves stale logins to history and unlocks staff whose
 * lock time has passed. stopThread() clears the run flag and interrupts the thread so it can leave
 * the loop.
 */
package cn.dy.base.system.support;

import cn.dy.base.framework.db.DBUtil;
import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.db.util.IDBSessionCallback;
import cn.dy.base.framework.util.SystemUtil;
import cn.dy.base.system.domain.Corporation;
import cn.dy.base.system.domain.LoginInfo;
import cn.dy.base.system.domain.Operation;
import cn.dy.base.system.util.ConfigUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class Trace extends Thread{
	static Trace instance;
	boolean bRun=false;
	protected static Logger logger = LoggerFactory.getLogger(Trace.class);
	/**
	 * loadCorporations() swaps in a fully built map in one assignment, so getCorpId() sees either
	 * the old map or the new one, never a half-filled one.
	 */
	private volatile Map<String, Corporation> corporationMap = new HashMap<String, Corporation>();
	LinkedBlockingQueue<Operation> operationQueue = new LinkedBlockingQueue<Operation>();
	private Trace(){
	}
	/**
	 * The instance is built lazily under the class lock, and building it does not start the
	 * thread.
	 */
	public static Trace create(){
		synchronized (Trace.class) {
			if (instance == null) {
				instance = new Trace();
			}
		}
		return instance;
	}
	/**
	 * A new map is filled first and only then published, so readers never see it empty during a
	 * reload; if two rows share an account, the later row wins.
	 */
	private void loadCorporations(){
		Map<String, Corporation> map = new HashMap<String, Corporation>();
		DBExecuteUtil db = new DBExecuteUtil();
		String sql = "select * from SM_CORPORATION_INFO where sts='Y'";
		List<Corporation> corporations = db.queryList(sql,Corporation.class);
		for(Corporation corporation : corporations){
			map.put(corporation.getAccount(), corporation);
		}
		this.corporationMap = map;
	}
	/**
	 * Gives -1 when the account is not among the active corporations, and also before run() has
	 * loaded the map for the first time.
	 */
	public int getCorpId(String account){
		Corporation corporation = this.corporationMap.get(account);
		if(corporation != null){
			return (int)corporation.getId();
		}
		return -1;
	}
	/**
	 * If the wait is interrupted, the record is not queued and the method returns without a sign
	 * of failure.
	 */
	public void addOperation(Operation operation){
		try {
			operationQueue.offer(operation, 200, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
	}
	/**
	 * Thread.start() may run only once per thread, so a second call throws
	 * IllegalThreadStateException.
	 */
	public void startThread(){
		bRun=true;
		this.start();
	}
	public void stopThread(){
		bRun = false;
		// The interrupt wakes a blocked poll so the loop can check the cleared flag soon.
		this.interrupt();
	}
	private void repeatDB(){
		// When SCAN_ACCOUNT_IP is set, only the host whose local IPs include it runs the scan;
		// when it is unset, every instance runs it.
		String scanAccountIp = ConfigUtils.getConfigValue("PORTAL_INIT", "SCAN_ACCOUNT_IP",null);
		if(scanAccountIp!=null){
			if(!SystemUtil.getLocalIPs().contains(scanAccountIp)){
				return;
			}
		}
		final DBExecuteUtil db = new DBExecuteUtil();
		final JdbcTemplate jdbcTemplate = new JdbcTemplate(db.getDataSource());
		db.executeWidthSession(new IDBSessionCallback() {
			@Override
			public void execute(DBExecuteUtil dbOpe) {
				Map<String, Object> params = new HashMap<>();
				Calendar cal = Calendar.getInstance();
				// For example, at 15:00 the cut-off is 12:00, and non-permanent logins whose last
				// pulse is at or before 12:00 are expired.
				cal.add(Calendar.HOUR, -3);// 当前时间往前推3小时
				
				params.put("pulse_time", cal.getTime());
				
				// 查询出所有心跳超过3小时的记录
				List<LoginInfo> result = dbOpe.queryList("select * from sm_login_info p where p.pulse_time<=:pulse_time and p.permanent='N'", params,
						LoginInfo.class);
				// 将满足条件的记录从数据库移动到历史记录表里
				if (result != null && result.size() > 0) {
					Date nowTime = new Date();
					for (LoginInfo loginInfo : result) {
						// The delete, the history insert and the log insert all go through the
						// same session, while the log id comes from a sequence read through a
						// separate JdbcTemplate.
						dbOpe.executeSql("delete from sm_login_info  where token_id=:token_id", loginInfo);
						loginInfo.logout_time = nowTime;
						loginInfo.sts = "TIMEOUT";
						dbOpe.insert(loginInfo, "sm_login_his");
						Operation operation = new Operation();
						operation.operation_id = DBUtil.getSequence(jdbcTemplate,"SEQ_SM_OPERATION_LOG");
						operation.module = "cn.dy.base.system";
						operation.operate_time = new Date();
						operation.child_module = "cn.dy.base.system.Login";
						operation.corp_id = loginInfo.corp_id;
						operation.staff_id = loginInfo.staff_id;
						operation.operation_name = "注销";
						operation.operate_content = "操作员[" + loginInfo.staff_id + "],令牌[" + loginInfo.getToken_id()
								+ "]过期自动注销";
						dbOpe.insert(operation, "sm_operation_log");
						// Drops the cached function data held for the expired token.
						FunCacheManager.create().unload(loginInfo.token_id);
					}
				}
				// Staff in state 'L' whose lock_time is now past go back to 'Y'.
				String sql = "update sm_staff_info set sts='Y' where sts='L' and (lock_time is not null and lock_time<=:now)";
				params.put("now",new Date());
				dbOpe.executeSql(sql, params);
			}
		});
	}
	public void run(){
		this.loadCorporations();
		DBExecuteUtil db = new DBExecuteUtil();
		final List<Operation> lists = new ArrayList<Operation>();
		final JdbcTemplate jdbcTemplate = new JdbcTemplate(db.getDataSource());
		Operation operation = null;
		long nowTime;
		long last_time = System.currentTimeMillis();
		while(bRun){
			try {
				try {
					// The first poll waits 20 ms, and each later one waits up to 80 ms, so a
					// steady stream of records keeps adding to the same batch before it is
					// written.
					operation = operationQueue.poll(20, TimeUnit.MILLISECONDS);
					while(operation!=null){
						lists.add(operation);
						operation = operationQueue.poll(80, TimeUnit.MILLISECONDS);
					}
				} catch (Exception e) {
				}
				LoginErrManager.create().removeExpireErr();
				FunCacheManager.create().repeat();
				
				nowTime = System.currentTimeMillis();
				// 5*60*1000 is 300000 ms. Because last_time starts at thread start, the first
				// reload and scan come five minutes after the load at the top of run().
				if(nowTime-last_time>=5*60*1000){//5分钟
					this.loadCorporations();
					// 将超时的登录信息移动到历史表里
					last_time = nowTime;
					this.repeatDB();
				}
				if(lists != null && lists.size()>0){
					// A batch that cannot be written is dropped, so it does not hold back the next ones.
					try {
						db.executeWidthSession(new IDBSessionCallback() {
							@Override
							public void execute(DBExecuteUtil dbOpe) {
								for(Operation operation : lists){
									// An id of 0 means no id has been assigned yet, so one is
									// taken from the sequence.
									if(operation.operation_id==0){
										operation.operation_id =DBUtil.getSequence(jdbcTemplate,"SEQ_SM_OPERATION_LOG");
									}
									dbOpe.insert(operation, "sm_operation_log");
								}
							}
						
						});
					} finally {
						lists.clear();
					}
				}
			} catch (Throwable e) {
				// Catching Throwable keeps the thread looping after any error in a pass.
				logger.warn("", e);
			}
		}
	}
}
