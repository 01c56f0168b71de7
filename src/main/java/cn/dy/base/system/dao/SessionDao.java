/*
 * Stores and reads login sessions in the live table sm_login_info, and moves ended sessions into
 * the history table sm_login_his, all through a NamedParameterJdbcTemplate built from the
 * DataSource. addSession inserts a new ONLINE row and then fills the returned Session with contact
 * and group data. querySession and countOfSession share createParameters, which builds one
 * filtered SQL over either the live or the history table. updatePluseTime refreshes the heartbeat,
 * and deleteSession archives the row, deletes it and unloads the token from FunCacheManager.
 * setDataSource replaces both the DataSource and the template, so every later call goes to the new
 * source.
 */
package cn.dy.base.system.dao;

import cn.dy.base.framework.db.DBUtil;
import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.system.domain.Session;
import cn.dy.base.system.domain.Staff;
import cn.dy.base.system.support.FunCacheManager;
import cn.dy.base.system.util.AuthUtil;
import cn.dy.base.system.util.Tools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class SessionDao {
	private DataSource dataSource;
	private NamedParameterJdbcTemplate jdbcTemplate;

	/**
	 * Each named parameter here must be a key in the map passed to update, because the template
	 * rejects a statement whose parameter has no value.
	 */
	private static final String INSERT_SESSION =
			"insert into sm_login_info\n" +
					"  (token_id, staff_id, corp_id, client_ip, login_time, logout_time, pulse_time, permanent, sts,login_method)\n" +
					"values\n" +
					"  (:token_id, :staff_id, :corp_id, :client_ip, :login_time, :logout_time, :pulse_time, :permanent, :sts,:login_method)";

	/**
	 * The parameter is spelled pluse_time, and updatePluseTime puts exactly that key in its map.
	 */
	private static final String PLUSE_SESSION = "update sm_login_info set pulse_time = :pluse_time where token_id = :token_id";

	/**
	 * user_id is selected as the constant 0, so every session read through this query carries
	 * user_id 0 until a caller sets it. The inner joins drop any session whose staff or
	 * corporation row is missing. The text ends inside the where clause so createParameters can
	 * append further " and ..." conditions.
	 */
	public static final String QUERY_SESSION =
			"select a.token_id, a.staff_id, b.account staff_account, a.corp_id,\n" +
					"       c.account corp_account, a.client_ip, a.login_time, a.logout_time,a.pulse_time, a.permanent, a.sts,0 user_id, a.login_method \n" +
					"       from sm_login_info a, sm_staff_info b, sm_corporation_info c \n" +
					" where a.staff_id = b.id  and a.corp_id = c.id ";

	/**
	 * Returns the same columns and aliases as QUERY_SESSION, so one row mapper serves both tables.
	 */
	private static final String QUERY_SESSION_HIS =
			"select a.token_id, a.staff_id, b.account staff_account, a.corp_id, c.account corp_account,\n" +
					"       a.client_ip, a.login_time, a.logout_time, a.pulse_time, a.permanent,\n" +
					"       a.sts,0 user_id, a.login_method \n" +
					"  from sm_login_his a, sm_staff_info b, sm_corporation_info c\n" +
					" where a.staff_id = b.id\n" +
					"   and a.corp_id = c.id";

	/**
	 * Copies the live row but takes logout_time and sts from the parameters; if no live row has
	 * the token, nothing is inserted.
	 */
	private static final String ARCHIVE_SESSION =
			"insert into sm_login_his\n" +
					"  (token_id, staff_id, corp_id, client_ip, login_time, logout_time, pulse_time, permanent, sts,login_method)\n" +
					"select token_id, staff_id, corp_id, client_ip, login_time, :logout_time, pulse_time, permanent, :sts,login_method\n" +
					" from  sm_login_info where token_id = :token_id";

	private static final String DELETE_SESSION = "delete from sm_login_info where token_id = :token_id";

	public SessionDao(DataSource ds) {
		this.dataSource = ds;
		this.jdbcTemplate = new NamedParameterJdbcTemplate(ds);
	}

	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
		this.jdbcTemplate = new NamedParameterJdbcTemplate(ds);
	}

	public DataSource getDataSource() {
		return this.dataSource;
	}

	public Session addSession(Staff staff, String client_ip, String login_method) {
		Session session = new Session();
		// When the token generator yields null, a random UUID keeps token_id non-null.
		String tokenId = AuthUtil.create().createToken();

		if (tokenId == null) {
			tokenId = UUID.randomUUID().toString();
		}

		session.setToken_id(tokenId);
		session.setStaff_id(staff.getId());
		session.setCorp_id(staff.getCorp_id());
		session.setCorp_account(staff.getCorp_account());
		session.setStaff_account(staff.getAccount());
		session.setLogin_time(new Date());
		session.setPulse_time(new Date());
		session.setClient_ip(client_ip);
		// A new session is always non-permanent and ONLINE.
		session.setPermanent("N");
		session.setSts("ONLINE");
		session.setSignature(staff.getSignature());
		session.setLogin_method(login_method);

		// Reads only the four contact columns aliased in the query below; the other Session fields
		// of these rows are ignored.
		RowMapper<Session> rowMapper = new RowMapper<Session>() {
			public Session mapRow(ResultSet rs, int rowNum) throws SQLException {
				Session session = new Session();
				session.setUser_id(rs.getLong("user_id"));
				session.setUser_name(rs.getString("user_name"));
				session.setDept_id(rs.getLong("dept_id"));
				session.setDept_name(rs.getString("dept_name"));
				return session;
			}
		};

		// The insert runs before the contact lookup, so the stored row never contains user or
		// department data; only the returned object gets it.
		Map<String, Object> parameters = DBUtil.getMapObj(session);
		this.jdbcTemplate.update(INSERT_SESSION, parameters);

		// The map is cleared and reused so that only staff_id is bound for the contact query.
		parameters.clear();
		parameters.put("staff_id", staff.getId());
		List<Session> querySessions = this.jdbcTemplate.query("SELECT a.id user_id,a.name user_name,b.id dept_id,b.name dept_name FROM ECC_CONTACT_INFO a,ecc_contact_group b,ecc_contact_holder c WHERE a.staff_id=:staff_id AND a.id=c.CONTACT_ID AND b.id=c.GROUP_ID AND b.STS='NORMAL' and a.sts='Y'",
				parameters, rowMapper);
		// With several matching contact/group rows, the first one returned wins, and the query has
		// no ordering. With none, the user and dept fields keep their defaults.
		if (querySessions != null && querySessions.size() > 0) {
			session.setUser_id(querySessions.get(0).getUser_id());
			session.setUser_name(querySessions.get(0).getUser_name());
			session.setDept_name(querySessions.get(0).getDept_name());
			session.setDept_id(querySessions.get(0).getDept_id());
		}
		return session;
	}

	/**
	 * Returns the first matching session for the token, or null when there is none.
	 */
	public Session getSession(String token_id, boolean isHistory) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("token_id", token_id);
		List<Session> list = querySession(fields, isHistory);
		if ((list != null) && (list.size() > 0)) {
			return list.get(0);
		}
		return null;
	}

	/**
	 * Results are ordered by login_time ascending, so with several sessions for the staff the
	 * earliest login is returned. Its user_id, which is 0 from the query, is then replaced by the
	 * staff's id in ecc_contact_info.
	 */
	public Session getSession(long staff_id, boolean isHistory) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("staff_id", String.valueOf(staff_id));
		List<Session> list = querySession(fields, isHistory);

		if ((list != null) && (list.size() > 0)) {
			DBExecuteUtil db = new DBExecuteUtil();
			String sql = "select id from ecc_contact_info where staff_id=:id";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", list.get(0).getStaff_id());
			list.get(0).setUser_id(db.queryObject(sql, params, Long.class));

			return list.get(0);
		}
		return null;
	}

	/**
	 * Live sessions only and never paged, because no pageNum is in the filter map.
	 */
	public List<Session> getSessionByStaffId(long staff_id) {
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("staff_id", String.valueOf(staff_id));
		return querySession(fields, false);
	}

	/**
	 * Counts with the same filters as querySession, wrapped by DBUtil.getCountSql; pageNum and
	 * perPageSize are not read here.
	 */
	public long countOfSession(Map<String, String> fields, boolean isHistory) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		String sSql = createParameters(fields, isHistory, params);
		return this.jdbcTemplate.queryForLong(DBUtil.getCountSql(sSql), params);
	}

	public List<Session> querySession(Map<String, String> fields, boolean isHistory) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		String sSql = createParameters(fields, isHistory, params);

		RowMapper<Session> rowMapper = new RowMapper<Session>() {
			public Session mapRow(ResultSet rs, int rowNum) throws SQLException {
				Session session = new Session();
				session.setToken_id(rs.getString("token_id"));
				session.setStaff_id(rs.getLong("staff_id"));
				session.setStaff_account(rs.getString("staff_account"));

				session.setCorp_id(rs.getLong("corp_id"));
				session.setCorp_account(rs.getString("corp_account"));
				session.setLogin_time(rs.getTimestamp("login_time"));
				session.setPulse_time(rs.getTimestamp("pulse_time"));
				session.setLogout_time(rs.getTimestamp("logout_time"));
				session.setClient_ip(rs.getString("client_ip"));
				session.setPermanent(rs.getString("permanent"));
				session.setSts(rs.getString("sts"));
				session.setUser_id(rs.getLong("user_id"));
				session.setLogin_method(rs.getString("login_method"));
				return session;
			}
		};
		// NumberUtils.toInt gives 0 for a missing or unparsable value. For example, pageNum "2"
		// with perPageSize "20" pages the result, while pageNum "abc" becomes 0 and returns every
		// row.
		int iPageNum = fields != null ? NumberUtils.toInt(fields.get("pageNum"), 0) : 0;
		int iPerPageSize = fields != null ? NumberUtils.toInt(fields.get("perPageSize"), 0) : 0;
		// paging applies only when both page number and page size are given
		if ((iPageNum == 0) || (iPerPageSize == 0)) {
			return this.jdbcTemplate.query(sSql, params, rowMapper);
		}
		return this.jdbcTemplate
				.query(DBUtil.getPagingSql(sSql), DBUtil.parsePagingParam(params, iPageNum, iPerPageSize), rowMapper);
	}

	private String createParameters(Map<String, String> fields, boolean isHistory, Map<String, Object> params) {
		// Returns the SQL and fills params as a side effect, so the caller must run the SQL with
		// the same map it passed in.
		StringBuffer sbSql = new StringBuffer(
				isHistory ? QUERY_SESSION_HIS : QUERY_SESSION);

		// Keys absent from fields, or mapped to empty strings, add no condition; a null or empty
		// map selects every row of the table.
		if ((fields != null) && (fields.size() > 0)) {
			String token_id = fields.get("token_id");
			if (StringUtils.isNotEmpty(token_id)) {
				sbSql.append(" and a.token_id = :token_id");
				params.put("token_id", token_id);
			}
			String staff_id = fields.get("staff_id");
			if (StringUtils.isNotEmpty(staff_id)) {
				sbSql.append(" and a.staff_id = :staff_id");
				// NumberUtils.toLong turns a non-numeric staff_id such as "x" into 0, so the query
				// filters on staff_id 0 instead of failing.
				params.put("staff_id", NumberUtils.toLong(staff_id));
			}

			String corp_id = fields.get("corp_id");
			if (StringUtils.isNotEmpty(corp_id)) {
				sbSql.append(" and a.corp_id = :corp_id");
				params.put("corp_id", NumberUtils.toLong(corp_id));
			}
			String staff_account = fields.get("staff_account");
			if (StringUtils.isNotEmpty(staff_account)) {
				sbSql.append(" and b.account = :staff_account");
				params.put("staff_account", staff_account);
			}
			String corp_account = fields.get("corp_account");
			if (StringUtils.isNotEmpty(corp_account)) {
				sbSql.append(" and c.account = :corp_account");
				params.put("corp_account", corp_account);
			}

			String login_time_min = fields.get("login_time_min");
			if (StringUtils.isNotEmpty(login_time_min)) {
				// Both time bounds are inclusive.
				sbSql.append(" and a.login_time >= :login_time_min");
				params.put("login_time_min", Tools.parseDate(login_time_min));
			}
			String login_time_max = fields.get("login_time_max");
			if (StringUtils.isNotEmpty(login_time_max)) {
				sbSql.append(" and a.login_time <= :login_time_max");
				params.put("login_time_max", Tools.parseDate(login_time_max));
			}
		}
		// The ordering is appended after all filters, so the count and paging wrappers receive the
		// ordered statement.
		sbSql.append(" order by a.login_time ");
		return sbSql.toString();
	}

	/**
	 * Returns true when at least one live row was updated, and false when the token is no longer
	 * in sm_login_info, for example after deleteSession. An empty clientIP leaves the stored
	 * client_ip unchanged.
	 */
	public boolean updatePluseTime(String tokenID, String clientIP, Date pluse_time) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("pluse_time", pluse_time);
		parameters.put("token_id", tokenID);
		int i;
		String sql;
		if (StringUtils.isEmpty(clientIP)) {
			i = this.jdbcTemplate.update(PLUSE_SESSION, parameters);
			if (i > 0) {
				return true;
			}
		} else {
			parameters.put("client_ip", clientIP);
			sql = "update sm_login_info set pulse_time = :pluse_time,client_ip=:client_ip where token_id = :token_id";
			i = this.jdbcTemplate.update(sql, parameters);
			if (i > 0) {
				return true;
			}
		}
		return false;
	}

	public void deleteSession(String token_id, String sts) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("token_id", token_id);

		parameters.put("logout_time", new Date());
		parameters.put("sts", sts);
		// move the session to the history table before removing it
		this.jdbcTemplate.update(ARCHIVE_SESSION, parameters);
		this.jdbcTemplate.update(DELETE_SESSION, parameters);
		// The token is unloaded from the cache even when no session row existed.
		FunCacheManager.create().unload(token_id);
	}
}
