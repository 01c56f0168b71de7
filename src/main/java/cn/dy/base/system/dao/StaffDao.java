/*
 * Reads and writes staff rows in sm_staff_info joined to sm_corporation_info, and keeps the
 * staff_id column of ECC_CONTACT_INFO in step with staff changes. Lookups build a map of filter
 * keys, which createParameters turns into the shared base query plus "and" clauses and named
 * parameters. queryStaff maps the rows to Staff objects and can page them; countOfStaff wraps the
 * same SQL in a count. addStaff and updateStaff first reject an account already held by another
 * active staff of the same corporation, then write the password as an MD5 hex digest unless told
 * otherwise.
 */
package cn.dy.base.system.dao;

import cn.dy.base.framework.db.DBUtil;
import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.system.domain.Staff;
import cn.dy.base.system.util.Tools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class StaffDao {
	protected static Logger logger = LoggerFactory.getLogger(StaffDao.class);
	private DataSource dataSource;
	/**
	 * Built from dataSource; the constructor and setDataSource replace both together so they keep
	 * pointing at the same source.
	 */
	private NamedParameterJdbcTemplate jdbcTemplate;
	private static final String INSERT_STAFF = "insert into sm_staff_info\n"
			+ "  (id, corp_id, account, password, nickname, pwd_update_date, sts, create_date,contact_nbr,id_key)\n"
			+ "values\n"
			+ "  (:id, :corp_id, :account, :password, :nickname, :pwd_update_date, :sts, :create_date,:contact_nbr,:id_key)";
	/**
	 * Every named parameter here must be present in the map passed to update, including lock_time
	 * and syn_time, because each listed column is overwritten on the row matching id.
	 */
	private static final String UPDATE_STAFF = "update sm_staff_info\n"
			+ "set id = :id, corp_id = :corp_id, account = :account,lock_time=:lock_time,password = :password,\n"
			+ " nickname = :nickname,sts=:sts,pwd_update_date = :pwd_update_date,contact_nbr=:contact_nbr,id_key=:id_key,syn_time=:syn_time        \n"
			+ " where id = :id";
	private static final String UPDATE_PASSWORD = "update sm_staff_info set password = :password, pwd_update_date = :pwd_update_date where id = :id";
	/**
	 * Deletion only flips sts to 'N', so the row stays; the duplicate-account check counts only
	 * rows with sts 'Y'.
	 */
	private static final String DELETE_STAFF = "update sm_staff_info set sts = 'N' where id = :id";
	/**
	 * The joined base query has no ORDER BY, so createParameters can append "and" filters before
	 * adding the ordering.
	 */
	private static final String QUERY_STAFF = "select a.id, a.corp_id, b.account corp_account, b.name corp_name,"
			+ "b.short_name corp_short_name, a.account, a.password,"
			+ "a.nickname,a.pwd_update_date, a.sts, a.create_date,a.signature,b.call_out_nbr,a.lock_time from sm_staff_info a,"
			+ " sm_corporation_info b where a.corp_id = b.id ";
	/**
	 * Counts other active rows of the corporation with this account; id<>:id skips the staff's own
	 * row, so an update that keeps its account passes the check.
	 */
	private static final String ACCOUNT_STAFF_NUMBER = "select count(1) from sm_staff_info where corp_id=:corp_id and account=:account and sts='Y' and id<>:id";
	private static final String UPDATE_ECC_CONTACT_INFO = "update ECC_CONTACT_INFO set staff_id=:staff_id where id=:id";
	private static final String CLEAR_ECC_CONTACT_STAFF = "update ECC_CONTACT_INFO set staff_id=0 where staff_id=:staff_id";
	/**
	 * Links the contact row whose id is usr_id to the staff whose id is id, taking both values
	 * from the map built from the Staff.
	 */
	private static final String UPDATE_ECC_CONTACT_INFO_BY_USR_ID = "update ECC_CONTACT_INFO set staff_id=:id where id=:usr_id";

	public StaffDao(DataSource ds) {
		this.dataSource = ds;
		this.jdbcTemplate = new NamedParameterJdbcTemplate(ds);
	}

	/**
	 * @param ds
	 *            the ds to set
	 */
	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
		this.jdbcTemplate = new NamedParameterJdbcTemplate(ds);
	}

	/**
	 * @return the dataSource
	 */
	public DataSource getDataSource() {
		return dataSource;
	}

	public long getUniqueId() {
		// New ids come from the database sequence seq_sm_staff_info through Tools.
		return Tools.getSequesce("seq_sm_staff_info", this.dataSource);
	}

	public List<Staff> queryStaffs(String staffAccount, String corpAccount) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("staff_account", staffAccount);
		param.put("corp_account", corpAccount);
		// Restricts matches to active corporations; staff status is not filtered, so staff marked
		// 'N' can still be returned.
		param.put("corp_sts", "Y");
		return queryStaff(param);
	}

	public List<Staff> queryStaffsByContactNbr(String contact_nbr,
			String corpAccount) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("contact_nbr", contact_nbr);
		param.put("corp_account", corpAccount);
		param.put("corp_sts", "Y");
		return queryStaff(param);
	}
	
	public Staff getStaff(long staff_id){
		Map<String, String> fields = new HashMap<String, String>();
		// The id goes in as text and createParameters turns it back into a long with
		// NumberUtils.toLong.
		fields.put("staff_id", String.valueOf(staff_id));
		List<Staff> list=queryStaff(fields);
		// Rows are ordered by a.id, so when several rows match, the one with the lowest id is
		// returned.
		if(list!=null && list.size()>0){
			return list.get(0);
		} 
		return null;
	}
	
	public int getCorpNum(String corp_account){
		Map<String,Object> params=new HashMap<String,Object>();
		// Counts active corporations carrying the given account.
		String sql="select count(1) from sm_corporation_info where sts='Y' and account=:account";
		params.put("account", corp_account);
		DBExecuteUtil db=new DBExecuteUtil();
		int result = 0;
		try {
			result = db.queryObject(sql,params, Integer.class);
		} catch (Exception e) {
			// on failure the count stays 0
		}
		return result;
		
	}
	
	public List<Staff> getStaffByContactNbr(String contact_nbr,
			String corp_account){
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("contact_nbr", contact_nbr);
		params.put("corp_account", corp_account);
		params.put("corp_sts", "Y");
		return queryStaff(params);
	}

	public Staff getStaff(String staff_account, String corp_account) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("staff_account", staff_account);
		params.put("corp_account", corp_account);
		params.put("corp_sts", "Y");
		List<Staff> staffList = queryStaff(params);
		if (staffList != null && staffList.size() > 0) {
			return staffList.get(0);
		}
		return null;
	}

	public long countOfStaff(Map<String, String> fields) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		String sSql = createParameters(fields, params);
		// The count reuses the full filter SQL, ORDER BY included, wrapped by DBUtil.getCountSql;
		// pageNum and perPageSize are not read here.
		return jdbcTemplate.queryForLong(DBUtil.getCountSql(sSql), params);
	}

	public List<Staff> queryStaff(Map<String, String> fields) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// createParameters fills params as a side effect, so it must run before params is handed
		// to the query.
		String sSql = createParameters(fields, params);
		logger.debug(sSql);
		RowMapper<Staff> rowMapper = new RowMapper<Staff>() {
			public Staff mapRow(ResultSet rs, int rowNum) throws SQLException {
				Staff staff = new Staff();
				staff.setId(rs.getLong("id"));
				staff.setCorp_id(rs.getLong("corp_id"));
				staff.setCorp_account(rs.getString("corp_account"));
				staff.setCorp_name(rs.getString("corp_name"));
				staff.setCorp_short_name(rs.getString("corp_short_name"));
				staff.setAccount(rs.getString("account"));
				staff.setPassword(rs.getString("password"));
				staff.setNickname(rs.getString("nickname"));
				staff.setCreate_date(rs.getTimestamp("create_date"));
				staff.setPwd_update_date(rs.getTimestamp("pwd_update_date"));
				staff.setSignature(rs.getString("signature"));
				staff.setCall_out_nbr(rs.getString("call_out_nbr"));
				staff.setSts(rs.getString("sts"));
				staff.setLock_time(rs.getTimestamp("lock_time"));
				return staff;
			}
		};
		// Both values fall back to 0 when they are missing or not numeric. For example, pageNum
		// "2" with perPageSize "20" pages the result through DBUtil, while pageNum "abc" gives 0
		// and returns every matching row.
		int iPageNum = fields != null ? NumberUtils.toInt(fields
				.get("pageNum"), 0) : 0;
		int iPerPageSize = fields != null ? NumberUtils.toInt(fields
				.get("perPageSize"), 0) : 0;
		if (iPageNum != 0 && iPerPageSize != 0)
			return jdbcTemplate
					.query(DBUtil.getPagingSql(sSql), DBUtil
							.parsePagingParam(params, iPageNum, iPerPageSize),
							rowMapper);
		else
			return jdbcTemplate.query(sSql, params, rowMapper);
	}

	private String createParameters(Map<String, String> fields,
			Map<String, Object> params) {
		// Each non-empty key adds one clause and one parameter, while empty or missing keys are
		// ignored. A null or empty map yields the unfiltered join of every staff with its
		// corporation.
		StringBuffer sbSql = new StringBuffer(QUERY_STAFF);
		if (fields != null && fields.size() > 0) {
			String id = fields.get("staff_id");
			if (StringUtils.isNotEmpty(id)) {
				sbSql.append(" and a.id = :staff_id");
				// NumberUtils.toLong gives 0 for non-numeric text, so "abc" becomes the filter
				// a.id = 0.
				params.put("staff_id", NumberUtils.toLong(id));
			}
			String corp_id = fields.get("corp_id");
			if (StringUtils.isNotEmpty(corp_id)) {
				sbSql.append(" and a.corp_id = :corp_id");
				params.put("corp_id", NumberUtils.toLong(corp_id));
			}
			String staff_account = fields.get("staff_account");
			if (StringUtils.isNotEmpty(staff_account)) {
				sbSql.append(" and a.account = :staff_account ");
				params.put("staff_account", staff_account);
			}
			String contact_nbr = fields.get("contact_nbr");
			if (StringUtils.isNotEmpty(contact_nbr)) {
				sbSql.append(" and a.contact_nbr = :contact_nbr ");
				params.put("contact_nbr", contact_nbr);
			}
			String like_staff_account = fields
					.get("like_staff_account");
			if (StringUtils.isNotEmpty(like_staff_account)) {
				sbSql.append(" and a.account like :like_staff_account ");
				// The pattern is wrapped in % on each side where one is absent: "li" becomes
				// "%li%" and "li%" becomes "%li%", so the match is a substring search.
				if (!like_staff_account.startsWith("%")) {
					like_staff_account = "%" + like_staff_account;
				}
				if (!like_staff_account.endsWith("%")) {
					like_staff_account = like_staff_account + "%";
				}
				params.put("like_staff_account", like_staff_account);
			}
			String corp_account = fields.get("corp_account");
			if (StringUtils.isNotEmpty(corp_account)) {
				sbSql.append(" and b.account = :corp_account");
				params.put("corp_account", corp_account);
			}
			String staff_sts = fields.get("staff_sts");
			if (StringUtils.isNotEmpty(staff_sts)) {
				sbSql.append(" and a.sts = :staff_sts");
				params.put("staff_sts", staff_sts);
			}
			String corp_sts = fields.get("corp_sts");
			if (StringUtils.isNotEmpty(corp_sts)) {
				sbSql.append(" and b.sts = :corp_sts");
				params.put("corp_sts", corp_sts);
			}
			String nick_name = fields.get("nick_name");
			if (StringUtils.isNotEmpty(nick_name)) {
				// Same wrapping as like_staff_account: "Tom" is matched as "%Tom%" against
				// nickname.
				sbSql.append(" and a.nickname like :nick_name ");
				if (!nick_name.startsWith("%")) {
					nick_name = "%" + nick_name;
				}
				if (!nick_name.endsWith("%")) {
					nick_name = nick_name + "%";
				}
				params.put("nick_name", nick_name);
			}
		}
		// Appended after all filters; getStaff relies on this ordering to pick the lowest id.
		sbSql.append(" order by a.id");
		return sbSql.toString();
	}

	public void addStaff(Staff staff) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("corp_id", staff.getCorp_id());
		paramMap.put("account", staff.getAccount());
		paramMap.put("id", staff.getId());
		// The id on the new Staff is excluded from the count, so it should already hold its new
		// value or a value matching no row.
		int account_number = jdbcTemplate.queryForInt(ACCOUNT_STAFF_NUMBER,
				paramMap);
		if (account_number >= 1) {
			throw new ServiceBusinessException("已经存在帐号["
					+ staff.getAccount() + "]", "");
		}
		Map<String, Object> parameters = DBUtil.getMapObj(staff);
		// With a positive usr_id, the contact row is linked before the insert, using the same map
		// that is about to receive the hashed password.
		if(staff.getUsr_id()>0){
			jdbcTemplate.update(UPDATE_ECC_CONTACT_INFO_BY_USR_ID,parameters);
		}
		// The stored password is the MD5 hex digest of the given plain text, and queryStaff reads
		// this digest back.
		parameters.put("password", DigestUtils.md5Hex(staff
				.getPassword()));
		jdbcTemplate.update(INSERT_STAFF, parameters);
	}

	public void updateStaff(Staff staff) {
		updateStaff(staff, false);
	}

	/**
	 * With false the password is hashed before it is stored. A password read back through
	 * queryStaff is already a digest, so saving it again with false would hash it twice; passing
	 * true writes it unchanged.
	 */
	public void updateStaff(Staff staff, boolean noMd5Password) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("corp_id", staff.getCorp_id());
		paramMap.put("account", staff.getAccount());
		paramMap.put("id", staff.getId());
		int account_number = jdbcTemplate.queryForInt(ACCOUNT_STAFF_NUMBER,
				paramMap);
		if (account_number >= 1) {
			throw new ServiceBusinessException("已经存在帐号["
					+ staff.getAccount() + "]", "");
		}
		Map<String, Object> parameters = DBUtil.getMapObj(staff);
		if (!noMd5Password) {
			parameters.put("password", DigestUtils.md5Hex(staff
					.getPassword()));
		} else {
			parameters.put("password", staff.getPassword());
		}
		if (staff.getUsr_id() > 0) {
			// paramMap is reused for the contact updates after the duplicate check. Every existing
			// link to this staff is cleared first; if the new link were set before the clear, the
			// clear would zero it again.
			paramMap.clear();
			paramMap.put("staff_id", staff.getId());
			paramMap.put("id", staff.getUsr_id());
			jdbcTemplate.update(CLEAR_ECC_CONTACT_STAFF, paramMap);
			jdbcTemplate.update(UPDATE_ECC_CONTACT_INFO, paramMap);
		} else {
			paramMap.clear();
			paramMap.put("staff_id", staff.getId());
			paramMap.put("id", staff.getUsr_id());
			jdbcTemplate.update(CLEAR_ECC_CONTACT_STAFF, paramMap);
		}
		// The staff row is written last, after the contact links are adjusted.
		jdbcTemplate.update(UPDATE_STAFF, parameters);
	}

	public void updatePassword(long staff_id, String password, Date date) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", staff_id);
		// Hashed the same way as in addStaff; the change date is taken from the caller rather than
		// from the clock.
		parameters.put("password", DigestUtils.md5Hex(password));
		parameters.put("pwd_update_date", date);
		jdbcTemplate.update(UPDATE_PASSWORD, parameters);
	}

	public void deleteStaff(long staff_id) {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("id", staff_id);
		// The same map supplies :id to both statements, so the staff is marked 'N' and then every
		// contact row pointing at it is reset to staff_id 0.
		jdbcTemplate.update(DELETE_STAFF, parameters);
		String sql="update ecc_contact_info set staff_id=0 where staff_id=:id";
		jdbcTemplate.update(sql, parameters);
	}

}
