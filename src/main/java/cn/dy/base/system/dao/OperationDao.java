/*
 * Writes and reads operation-log records. addOperationLog completes the caller's Operation in
 * place: it fills missing staff, corp, user and dept values from SystemModule.context, stamps the
 * time, draws an id from the SEQ_SM_OPERATION_LOG sequence and trims the content, then hands the
 * record to Trace instead of inserting it here. queryOperationLog and countOfOperationLog both
 * build their SQL with createParameters, so a list and its count use the same filters. Both
 * templates are rebuilt together whenever the data source changes.
 */
package cn.dy.base.system.dao;

import cn.dy.base.framework.db.DBUtil;
import cn.dy.base.system.SystemModule;
import cn.dy.base.system.domain.Operation;
import cn.dy.base.system.support.Trace;
import cn.dy.base.system.util.Tools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * 操作日志数据库访问类
 *
 */
public class OperationDao {
	protected static Logger logger = LoggerFactory.getLogger(OperationDao.class);
	private DataSource dataSource;

	private NamedParameterJdbcTemplate jdbcTemplate;
	/**
	 * Kept beside the named template because DBUtil.getSequence takes a plain JdbcTemplate; in
	 * this class it is used only for the log id sequence.
	 */
	private JdbcTemplate plainJdbcTemplate;

	/**
	 * Implicit inner join: a log row appears only if its staff_id and corp_id both match rows in
	 * sm_staff_info and sm_corporation_info. The where clause is already open, so createParameters
	 * can append each filter with "and".
	 */
	private final static String QUERY_OPERATION = "select a.operation_id, a.operation_name, "
			+ "a.staff_id, b.account staff_account,\n" + "  a.corp_id, a.module,a.child_module,a.operation_obj,c.account corp_account, "
			+ "a.operate_time, a.operate_content \n" + "  from sm_operation_log a, sm_staff_info b, sm_corporation_info c\n"
			+ " where a.staff_id = b.id\n" + "   and a.corp_id = c.id";

	public OperationDao(DataSource ds) {
		this.dataSource = ds;
		this.jdbcTemplate = new NamedParameterJdbcTemplate(ds);
		this.plainJdbcTemplate = new JdbcTemplate(ds);
	}

	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
		this.jdbcTemplate = new NamedParameterJdbcTemplate(ds);
		this.plainJdbcTemplate = new JdbcTemplate(ds);
	}

	/**
	 * 获取数据源。
	 *
	 * @return javax.sql.DataSource 返回的参数
	 *
	 */
	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * 
	 * 添加操作日志
	 * 
	 * @param operation
	 *            操作日志
	 */
	public void addOperationLog(Operation operation) {
		// Any failure, including from the sequence or Trace, is logged as a warning and swallowed.
		// Logging never breaks the caller's own work, but the caller also gets no sign that the
		// entry was lost.
		try {
			// Fields are filled only when a request context exists, and zero or empty counts as
			// not supplied. Each lookup fails on its own, for example on a missing or non-numeric
			// value, and then leaves that field unchanged.
			if (SystemModule.context != null) {
				if (operation.staff_id == 0) {// 若未传staff_id，则从上下文中取
					logger.debug("SystemModule.context=" + SystemModule.context.getReqContext());
					try {
						operation.staff_id = Integer.parseInt(SystemModule.context.getContextByName("staff_id"));
					} catch (Exception e) {
					}
				}

				if (operation.corp_id == 0) {// 若未传corp_id，则从上下文中取
					try {
						operation.corp_id = Integer.parseInt(SystemModule.context.getContextByName("corp_id"));
					} catch (Exception e) {
					}
				}

				if (operation.user_id == 0) {// 若未传user_id，则从上下文中取
					try {
						operation.user_id = Integer.parseInt(SystemModule.context.getContextByName("user_id"));
					} catch (Exception e) {
					}
				}

				if (operation.dept_id == 0) {// 若未传dept_id，则从上下文中取
					try {
						operation.dept_id = Integer.parseInt(SystemModule.context.getContextByName("dept_id"));
					} catch (Exception e) {
					}
				}

				if (StringUtils.isEmpty(operation.dept_name)) {// 若未传dept_name，则从上下文中取
					try {
						operation.dept_name = SystemModule.context.getContextByName("dept_name").toString();
					} catch (Exception e) {
					}
				}

				if (StringUtils.isEmpty(operation.user_name)) {// 若未传user_name，则从上下文中取
					try {
						operation.user_name = SystemModule.context.getContextByName("user_name").toString();
					} catch (Exception e) {
					}
				}
			}

			if (operation.operate_time == null) {
				operation.operate_time = new Date();
			}

			// A positive id from the caller is kept; zero or negative draws the next sequence
			// value.
			if (operation.operation_id <= 0) {
				operation.operation_id = DBUtil.getSequence(plainJdbcTemplate, "SEQ_SM_OPERATION_LOG");
			}
			// 日志内容按字节截断，控制在4000字节以内
			if (operation.operate_content != null) {
				// Drops one trailing character per pass until the default-charset byte length is
				// at most 4000, or until one character is left. Example in UTF-8: 3990 characters
				// ending in ten three-byte characters make 4010 bytes. Four passes remove four of
				// those characters and leave 3998 bytes.
				for (int size = operation.operate_content.length()-1; operation.operate_content.getBytes().length > 4000 && size>0; size--) {
					operation.operate_content = operation.operate_content.substring(0, size);
				}
			}
			Trace.create().addOperation(operation);
		} catch (Exception e) {
			logger.warn("", e);
		}
	}

	/**
	 * 
	 * 查询操作日志列表
	 * 
	 * @param fields
	 * @return 操作日志列表
	 */
	public List<Operation> queryOperationLog(Map<String, String> fields) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		String sSql = this.createParameters(fields, params);
		// Only these nine columns are copied; every other Operation field keeps its default in the
		// results.
		RowMapper<Operation> rowMapper = new RowMapper<Operation>() {
			public Operation mapRow(ResultSet rs, int rowNum) throws SQLException {
				Operation operation = new Operation();

				operation.setOperation_id(rs.getLong("operation_id"));

				operation.setCorp_id(rs.getInt("corp_id"));

				operation.setOperation_name(rs.getString("operation_name"));

				operation.setOperate_time(rs.getTimestamp("operate_time"));

				operation.setOperate_content(rs.getString("operate_content"));

				operation.setStaff_id(rs.getInt("staff_id"));
				
				operation.setModule(rs.getString("module"));

				operation.setChild_module(rs.getString("child_module"));
				
				operation.setOperation_obj(rs.getString("operation_obj"));

				return operation;
			}
		};

		// NumberUtils.toInt gives 0 for a missing or non-numeric value, so paging needs both
		// fields to be non-zero. For example, pageNum 2 with perPageSize absent returns every row.
		int iPageNum = fields == null ? 0 : NumberUtils.toInt(fields.get("pageNum"), 0);
		int iPerPageSize = fields == null ? 0 : NumberUtils.toInt(fields.get("perPageSize"), 0);

		// 读取分页信息
		if (iPageNum == 0 || iPerPageSize == 0) {
			return jdbcTemplate.query(sSql, params, rowMapper);
		} else {
			return jdbcTemplate.query(DBUtil.getPagingSql(sSql), DBUtil.parsePagingParam(params, iPageNum, iPerPageSize), rowMapper);
		}
	}

	/**
	 * 
	 * 统计操作日志数量
	 * 
	 * @param fields
	 * @return 操作日志数
	 */
	public long countOfOperationLog(Map<String, String> fields) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		String sSql = this.createParameters(fields, params);

		return jdbcTemplate.queryForLong(DBUtil.getCountSql(sSql), params);
	}

	/**
	 * Appends one and-condition per non-empty filter and puts its value in params under the same
	 * name. Unknown keys are ignored, and no order by is added.
	 */
	private String createParameters(Map<String, String> fields, Map<String, Object> params) {
		StringBuffer sbSql = new StringBuffer(QUERY_OPERATION);

		if (fields != null && fields.size() > 0) {
			String operation_id = fields.get("operation_id");
			if (StringUtils.isNotEmpty(operation_id)) {
				sbSql.append(" and a.operation_id = :operation_id");
				params.put("operation_id", operation_id);
			}
			
			String staff_id = fields.get("staff_id");
			if (StringUtils.isNotEmpty(staff_id)) {
				sbSql.append(" and a.staff_id = :staff_id");
				// NumberUtils.toLong turns a non-numeric id into 0, and the filter is still
				// applied with that 0; corp_id below works the same way.
				params.put("staff_id", NumberUtils.toLong(staff_id));
			}

			String corp_id = fields.get("corp_id");
			if (StringUtils.isNotEmpty(corp_id)) {
				sbSql.append(" and a.corp_id = :corp_id");
				params.put("corp_id", NumberUtils.toLong(corp_id));
			}

			String operate_time_min = fields.get("operate_time_min");
			if (StringUtils.isNotEmpty(operate_time_min)) {
				sbSql.append(" and a.operate_time >= :operate_time_min");
				// Both date bounds are inclusive, and each is parsed by Tools.parseDate before
				// binding.
				params.put("operate_time_min", Tools.parseDate(operate_time_min));
			}

			String operate_time_max = fields.get("operate_time_max");
			if (StringUtils.isNotEmpty(operate_time_max)) {
				sbSql.append(" and a.operate_time <= :operate_time_max");
				params.put("operate_time_max", Tools.parseDate(operate_time_max));
			}
		}

		return sbSql.toString();
	}
}
