/*
 * Maintains roles in sm_role_info and the staff assignments tied to them. Inserts and updates go
 * through DBUtil.getMapObj, so the Role's own fields supply the named parameters. Reads build
 * their SQL in createParameters, which queryRole, countOfRole and getRole share, and each returned
 * Role carries its corporation name and a count of active staff holding it. checkRoleName counts
 * name clashes within a corporation, and replaceStaffRoleInfo moves every holder of one role onto
 * another without leaving duplicate assignment rows.
 */
package cn.dy.base.system.dao;

import cn.dy.base.framework.db.DBUtil;
import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.system.domain.Role;
import cn.dy.base.system.domain.StaffRole;
import cn.dy.base.system.util.Tools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * 
 * 功能角色数据库操作类，包括：<br/>
 * 查询细分角色信息 <br/>
 * 查询符合条件的细分角色数 <br/>
 * 获取细分角色信息 <br/>
 * 新增细分角色 <br/>
 * 删除细分角色 <br/>
 *
 */

public class RoleDao {

	private DataSource dataSource;

	private NamedParameterJdbcTemplate jdbcTemplate;

	/**
	 * The id is bound from the Role like every other column, so it must be set, for example from
	 * getUniqueId, before addRole runs.
	 */
	private final static String INSERT_ROLE = "insert into sm_role_info\n"
			+ "  (id, name, corp_id, description,parent_id,can_update)\n" + "values\n"
			+ "  (:id, :name, :corp_id, :description,:parent_id,:can_update)";

	/**
	 * Only name, corp_id and description change; parent_id and can_update keep the values they
	 * were inserted with.
	 */
	private final static String UPDATE_ROLE = "update sm_role_info set name = :name, " + "corp_id = :corp_id, description = :description"
			+ " where id = :id";

	private final static String DELETE_ROLE = "delete from sm_role_info where id = :id";

	/**
	 * staff_num counts distinct staff who hold the role and whose sm_staff_info sts is 'Y', so a
	 * staff member listed twice counts once. Roles whose corp_id has no sm_corporation_info row
	 * are not returned.
	 */
	private final static String QUERY_ROLE = "select a.id, a.name, a.corp_id, " + "b.name corp_name, a.description,a.can_update,"
			+ "(SELECT COUNT(DISTINCT c.staff_id) FROM sm_staff_role c,sm_staff_info d WHERE c.role_id=a.id AND c.staff_id=d.id AND d.sts='Y') staff_num "
			+ "from sm_role_info a, sm_corporation_info b " + "where a.corp_id = b.id";
	
	/**
	 * Matches the same name in the same corporation on a role with a different id, so a role being
	 * updated does not clash with itself.
	 */
	private final static String CHECK_ROLE_NAME = "select name from sm_role_info where name=:role_name and id<>:role_id and corp_id=:corp_id";
	
	private final static String REPLACE_STAFF_ROLE = "update sm_staff_role set role_id=:replace_role_id where role_id=:role_id";

	public RoleDao(DataSource ds) {
		this.dataSource = ds;
		jdbcTemplate = new NamedParameterJdbcTemplate(ds);
	}

	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
		jdbcTemplate = new NamedParameterJdbcTemplate(ds);
	}

	public DataSource getDataSource() {
		return this.dataSource;
	}

	public long getUniqueId() {
		return Tools.getSequesce("seq_sm_role_info", this.dataSource);
	}

	/**
	 * 
	 * 新增角色信息
	 * 
	 * @param role
	 *            需要新增的角色信息实体
	 */
	public void addRole(Role role) {
		Map<String, Object> parameters = DBUtil.getMapObj(role);

		jdbcTemplate.update(INSERT_ROLE, parameters);
	}

	/**
	 * 
	 * @param role
	 *            需要更新的角色信息实体
	 */
	public void updateRole(Role role) {
		Map<String, Object> parameters = DBUtil.getMapObj(role);

		jdbcTemplate.update(UPDATE_ROLE, parameters);
	}
	
	/**
	 * 
	 * @param role
	 *         验证角色名是否已经存在
	 */
	public long checkRoleName(Role role){
		// The result is the number of clashing roles, and 0 means the name is free. Example:
		// renaming role 5 in corp 2 to a name held only by role 5 gives 0; if role 8 in corp 2
		// holds that name, it gives 1.
		Map<String, Object> parameters = new HashMap<String, Object>();		
		parameters.put("role_name", role.getName());
		parameters.put("role_id", role.getId());
		parameters.put("corp_id", role.getCorp_id());
		
		return jdbcTemplate.queryForLong(DBUtil.getCountSql(CHECK_ROLE_NAME), parameters);
	}
	
	/**
	 * 
	 * 删除角色信息
	 * 
	 * @param role_id
	 *            需要删除的角色的ID
	 */

	public void deleteRole(long role_id) {
		// Deletes only the sm_role_info row; this method leaves sm_staff_role rows that name the
		// role untouched.
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("id", role_id);

		jdbcTemplate.update(DELETE_ROLE, parameters);
	}

	/**
	 * 
	 * 获取角色信息
	 * 
	 * @param role_id
	 *            角色ID
	 * @return 符合条件的角色信息
	 */
	public Role getRole(long role_id) {
		Map<String, String> fields = new HashMap<String, String>();

		// The id is passed as text because createParameters reads string fields, and it converts
		// the id back to long. An id of 0 is still applied as a filter.
		fields.put("role_id", String.valueOf(role_id));
		List<Role> list = queryRole(fields);
		if (list != null && list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 
	 * 获取符合fields字段值范围的角色数量
	 * 
	 * @param fields
	 *            字段键值对
	 * @return 符合条件的角色数
	 */
	public long countOfRole(Map<String, String> fields) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		String sSql = this.createParameters(fields, params);

		return jdbcTemplate.queryForLong(DBUtil.getCountSql(sSql), params);
	}

	/**
	 * 
	 * 查询符合fields字段值范围的角色信息列表
	 * 
	 * @param fields
	 *            字段键值对
	 * @return 符合条件的角色信息列表
	 */
	public List<Role> queryRole(Map<String, String> fields) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		String sSql = this.createParameters(fields, params);
		RowMapper<Role> rowMapper = new RowMapper<Role>() {
			public Role mapRow(ResultSet rs, int rowNum) throws SQLException {
				Role role = new Role();
				role.setId(rs.getLong("id"));
				role.setCorp_id(rs.getLong("corp_id"));
				role.setName(rs.getString("name"));
				role.setCorp_name(rs.getString("corp_name"));
				role.setDescription(rs.getString("description"));
				role.setCan_update(rs.getString("can_update"));
				role.setStaff_num(rs.getLong("staff_num"));

				return role;
			}
		};

		// Paging needs both fields to parse to non-zero ints; otherwise the full list is returned,
		// ordered by id.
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
	 * 获取符合条件的角色信息SQL语句
	 * 
	 * @param fields
	 * @param params
	 * @return 查询Sql语句
	 */
	private String createParameters(Map<String, String> fields, Map<String, Object> params) {
		// Adds one and-condition per non-empty field. role_id and corp_id are bound as longs, with
		// non-numeric text becoming 0, and can_update is bound as text.
		StringBuffer sbSql = new StringBuffer(QUERY_ROLE);

		if (fields != null && fields.size() > 0) {
			String id = fields.get("role_id");
			if (StringUtils.isNotEmpty(id)) {
				sbSql.append(" and a.id = :role_id");
				params.put("role_id", NumberUtils.toLong(id));
			}

			String corp_id = fields.get("corp_id");
			if (StringUtils.isNotEmpty(corp_id)) {
				sbSql.append(" and a.corp_id = :corp_id");
				params.put("corp_id", NumberUtils.toLong(corp_id));
			}
			
			String can_update= fields.get("can_update");
			if (StringUtils.isNotEmpty(can_update)) {
				sbSql.append(" and a.can_update = :can_update");
				params.put("can_update", can_update);
			}

			String role_name = fields.get("role_name");
			if (StringUtils.isNotEmpty(role_name)) {
				// Substring match: "adm" becomes "%adm%". Any % or _ inside role_name also acts as
				// a wildcard.
				sbSql.append(" and a.name like :role_name");
				params.put("role_name", "%" + role_name + "%");
			}
		}

		// Ordering by id gives the pages a fixed row order.
		sbSql.append(" order by a.id ");

		return sbSql.toString();
	}
	
	/**
	 * 将拥有该角色的用户转移到替换角色
	 * 
	 * @param role_id
	 *            原角色ID
	 * @param replace_role_id
	 *            替换角色ID
	 */
	public void replaceStaffRoleInfo(String role_id, String replace_role_id) {
		// Both ids are bound as the strings given.
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("role_id", role_id);
		parameters.put("replace_role_id", replace_role_id);

		DBExecuteUtil db = new DBExecuteUtil();

		//已同时拥有两个角色的用户，先删除其替换角色记录，避免转移后重复
		String sql = "select * from sm_staff_role where staff_id in(select staff_id from sm_staff_role where role_id=:role_id) and role_id=:replace_role_id";
		// Finds the replacement-role rows of staff who also hold the old role. Each is deleted
		// before the update, because otherwise the update would give that staff member two rows
		// for the replacement role. Example: staff 7 holds roles 3 and 5; replacing 3 with 5
		// deletes (7,5), then turns (7,3) into (7,5).
		List<StaffRole> deleteRoles = db.queryList(sql, parameters,StaffRole.class);
		if (deleteRoles != null && deleteRoles.size() > 0) {
			sql = "delete from sm_staff_role where staff_id=:staff_id and role_id=:role_id";
			for (StaffRole staffRole : deleteRoles) {
				db.executeSql(sql, staffRole);
			}
		}
		
		//将拥有该角色清单转移到替换角色
		db.executeSql(REPLACE_STAFF_ROLE, parameters);
	}
}
