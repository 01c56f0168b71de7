/*
 * Implements the operation-log service over the pool's DataSource. The constructor builds both a
 * transaction template and an OperationDao on that one source. Counting, paged queries and single
 * writes go to the DAO; queryOperationLog wraps its count and fetch in one transaction template
 * call. queryOperationExtLog and backLog bypass the DAO and run SQL through DBExecuteUtil.
 */
package cn.dy.base.system.support;

import cn.dy.base.framework.db.DBConnectPool;
import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.dao.OperationDao;
import cn.dy.base.system.domain.Operation;
import cn.dy.base.system.domain.OperationExt;
import cn.dy.base.system.service.OperationService;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 操作日志
 */
public class OperationControl implements OperationService {
	/**
	 * The insert list and the select list in backLog share this constant, because the copy maps
	 * columns by position and the two lists must stay in the same order.
	 */
	private static final String LOG_COLUMNS = "operation_id, operation_name, staff_id, corp_id, user_id, user_name, dept_id, dept_name,"
			+ " module, child_module, operation_obj, operate_time, operate_content";

	private TransactionTemplate transactionTemplate;
	private OperationDao operationDao;

	/**
	 * SystemModule.createService calls this on every request, so each instance gets its own
	 * transaction manager and DAO.
	 */
	public OperationControl() {
		DataSource dataSource = DBConnectPool.create().getDataSource();
		transactionTemplate = new TransactionTemplate(new DataSourceTransactionManager(dataSource));
		operationDao = new OperationDao(dataSource);
	}

	@Override
	public long countOfOperationLog(Map<String, String> fields) {
		return operationDao.countOfOperationLog(fields);
	}

	@Override
	public Page<Operation> queryOperationLog(final Map<String, String> fields) {
		return transactionTemplate.execute(new TransactionCallback<Page<Operation>>() {
			public Page<Operation> doInTransaction(TransactionStatus status) {
				Page<Operation> page = new Page<Operation>();
				// The count runs first, on the same fields map that the record query uses.
				page.setTotal_count(countOfOperationLog(fields));
				page.setRecords(operationDao.queryOperationLog(fields));
				return page;
			}
		});
	}

	/**
	 * 写入操作日志（交由Trace批量入库，不抛出异常）
	 */
	@Override
	public void writeOperationLog(Operation operation) {
		operationDao.addOperationLog(operation);
	}

	@Override
	public boolean writeOperationLog2(Operation operation) {
		// This returns true whenever addOperationLog returns without throwing; an exception from
		// the DAO propagates to the caller.
		operationDao.addOperationLog(operation);
		return true;
	}

	/**
	 * 查询操作日志扩展信息，各参数为空（corpId不大于0）时不作过滤
	 */
	@Override
	public List<OperationExt> queryOperationExtLog(String account, long corpId, Date beginTime, Date endTime, String module, String childModule) {
		StringBuilder sql = new StringBuilder("select a.operation_id, b.account, a.user_name, a.operate_time, a.module, a.child_module,"
				+ " a.operation_obj, a.operation_name, a.operate_content, c.name corp_name, a.user_id, b.nickname"
				+ " from sm_operation_log a, sm_staff_info b, sm_corporation_info c where a.staff_id = b.id and a.corp_id = c.id");
		// Each key placed here matches a :name placeholder that filter appends.
		Map<String, Object> params = new HashMap<String, Object>();
		filter(sql, params, "b.account =", "account", account);
		// corpId 0 or below becomes null, so no enterprise filter is applied; corpId 5 adds " and
		// a.corp_id = :corp_id" with 5 bound.
		filter(sql, params, "a.corp_id =", "corp_id", corpId > 0 ? corpId : null);
		filter(sql, params, "a.operate_time >=", "begin_time", beginTime);
		filter(sql, params, "a.operate_time <=", "end_time", endTime);
		filter(sql, params, "a.module =", "module", module);
		filter(sql, params, "a.child_module =", "child_module", childModule);
		// Rows come back ordered by time, oldest first.
		sql.append(" order by a.operate_time");
		return new DBExecuteUtil().queryList(sql.toString(), params, OperationExt.class);
	}

	private static void filter(StringBuilder sql, Map<String, Object> params, String condition, String name, Object value) {
		// Only null or the empty string skips a condition, because "".equals is false for a Date
		// or Long. For example, account "a1" adds " and b.account = :account" and binds "a1".
		if (value != null && !"".equals(value)) {
			sql.append(" and ").append(condition).append(" :").append(name);
			params.put(name, value);
		}
	}

	/**
	 * 备份企业在该时段内的操作日志到sm_operation_log_bak
	 */
	@Override
	public void backLog(long corpId, Date beginTime, Date endTime) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("corp_id", corpId);
		params.put("begin_time", beginTime);
		params.put("end_time", endTime);
		// All three parameters are always bound, and both time bounds are inclusive. A null date
		// compares as unknown in SQL, so no rows would be copied. Source rows stay in place, and
		// each call inserts its copies again.
		new DBExecuteUtil().executeSql("insert into sm_operation_log_bak(" + LOG_COLUMNS + ") select " + LOG_COLUMNS
				+ " from sm_operation_log where corp_id = :corp_id and operate_time >= :begin_time and operate_time <= :end_time", params);
	}
}
