/*
 * Reads and writes staff and role permissions through the sm_authority_list and sm_staff_role
 * tables with named-parameter SQL. In sm_authority_list a row grants func_id to object_id, where
 * object_type 1 marks a staff member and 2 marks a role. A staff member's effective permissions
 * are the direct staff grants plus the grants of every role linked in sm_staff_role. One
 * NamedParameterJdbcTemplate, built from the current DataSource, runs every statement.
 */
package cn.dy.base.system.dao;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

//权限管理
@SuppressWarnings("unchecked")
public class AuthorityDao
{
	protected static Logger logger = LoggerFactory.getLogger(AuthorityDao.class);
	
	/**
	 * Returns the union of direct grants (type 1) and grants of the staff member's roles (type 2),
	 * and distinct removes a func_id that arrives by both paths.
	 */
	private static final String GET_STAFF_AUTHORITY = 
			"select distinct func_id\n" + 
			"  from sm_authority_list\n" + 
			" where (object_id = :staff_id and object_type = 1)\n" + 
			"    or (object_id in\n" + 
			"       (select role_id from sm_staff_role where staff_id = :staff_id) and\n" + 
			"       object_type = 2)";
	private static final String GET_ROLE_AUTHORITY =
			"select func_id\n"+
					"  from sm_authority_list\n"+
					" where object_id = :role_id and object_type = 2";
	/**
	 * The constant "1=1" lets queryAuthority append each optional filter with a leading " and"
	 * whatever filters are present.
	 */
	private static final String QUERY_AUTHORITY = "select distinct func_id from sm_authority_list where 1=1";
	private static final String ADD_AUTHORITY = "insert into sm_authority_list(object_id, func_id, object_type)"
			+ "values(:object_id, :func_id, :object_type)";
	/**
	 * Shared by removeStaffAuthorities and removeRoleAuthorities; object_type keeps a staff id
	 * from deleting a role's rows that happen to share the same numeric id.
	 */
	private static final String REMOVE_AUTHORITY = "delete from sm_authority_list where object_id = :object_id and object_type = :object_type";
	
	private static final String GET_STAFF_ROLE = "select role_id from sm_staff_role where staff_id = :staff_id";
	private static final String ADD_STAFF_ROLE = "insert into sm_staff_role(staff_id, role_id)values(:staff_id, :role_id)";
	private static final String REMOVE_STAFF_ROLE = "delete from sm_staff_role where staff_id = :staff_id";
	//权限删除
	private static final String REMOVE_FUNCTION = "delete from sm_authority_list where func_id = :func_id";

	private DataSource dataSource;
	/**
	 * Rebuilt whenever the DataSource changes, so queries always run against the source returned
	 * by getDataSource.
	 */
	private NamedParameterJdbcTemplate jdbcTemplate;

	/**
	 * The template is built from this source, and again from the new one by setDataSource.
	 */
	public AuthorityDao(DataSource ds) {
		this.dataSource = ds;
		this.jdbcTemplate = new NamedParameterJdbcTemplate(ds);
	}

	/**
	@param ds the dataSource to set
	*/
	public void setDataSource(DataSource ds) {
		dataSource = ds;
		jdbcTemplate = new NamedParameterJdbcTemplate(ds);
	}

	/**
	@return the dataSource
	*/
	public DataSource getDataSource() {
		return dataSource;
	}

	
	/**
	 * 取员工权限
	 * 
	 * @param staff_id 员工标识
	 * @return 权限标识列表
	 * @throws DataAccessException
	 */
	public List<String> getStaffAuthorities(long staff_id) {
		return jdbcTemplate.queryForList(GET_STAFF_AUTHORITY, Collections.singletonMap("staff_id", staff_id), String.class);
	}
	
	/**
	 * Reads sm_merchant_fun through the staff member's merchant, not sm_authority_list, and binds
	 * staff_id as a String.
	 */
	public List<String> getStaffAuthorities1(String staff_id) {
		String sql =
			"select fun_id from sm_merchant_fun where  merchant_id in(select merchant_id from wx_merchant_staff_info where id=:staff_id)";
		return jdbcTemplate.queryForList(sql, Collections.singletonMap("staff_id", staff_id), String.class);
	}
	
	/**
	 * 取角色权限
	 * 
	 * @param role_id 角色标识
	 * @return 权限标识列表
	 * @throws DataAccessException 
	 */
	public List<String> getRoleAuthorities(long role_id){
		return jdbcTemplate.queryForList(GET_ROLE_AUTHORITY, Collections.singletonMap("role_id", role_id), String.class);
	}

	/**
	 * 查询员工权限
	 * 
	 * @param fields 查询条件
	 * @return 权限标识列表
	 * @throws DataAccessException 
	 */
	public List<String> queryAuthority(Map<String, String> fields){
		StringBuffer sbSql = new StringBuffer(QUERY_AUTHORITY);
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		//员工
		String staff_id = fields.get("staff_id");
		// Filters combine with AND, so giving both staff_id and role_id returns only func_ids
		// matching both conditions.
		if(StringUtils.isNotEmpty(staff_id)){
			sbSql.append(" and ((object_id = :staff_id and object_type = 1)")
					.append(" or (object_id in (select role_id from sm_staff_role where staff_id = :staff_id) and object_type = 2))");
			// NumberUtils.toLong yields 0 for text that is not a number, for example "12a" becomes
			// 0, so bad input filters on id 0 instead of failing.
			params.put("staff_id", NumberUtils.toLong(staff_id));
		}
		//角色
		String role_id = fields.get("role_id");
		if(StringUtils.isNotEmpty(role_id)){
			sbSql.append(" and (object_id = :role_id and object_type = 2)");
			params.put("role_id", NumberUtils.toLong(role_id));
		}
		//权限
		String func_id = fields.get("func_id");
		if(StringUtils.isNotEmpty(func_id)){
			sbSql.append(" and func_id = :func_id");
			params.put("func_id", func_id);
		}
		// With an empty map no filter is added and every distinct func_id in the table is
		// returned.
		return jdbcTemplate.queryForList(sbSql.toString(), params, String.class);
	}
	
	/**
	 * 删除员工权限
	 * 
	 * @param staff_id 员工标识
	 * @throws DataAccessException 
	 */	
	public void removeStaffAuthorities(long staff_id){
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("object_id", staff_id);
		// Type 1 limits the delete to this staff member's direct grants; grants received through
		// roles stay.
		params.put("object_type", 1);
		jdbcTemplate.update(REMOVE_AUTHORITY, params);
	}
	
	/**
	 * 删除权限
	 * 
	 * @param func_id
	 * @throws DataAccessException  
	 */
	public void removeAllAuthorityOfFunction(String func_id){
		// Deletes both staff and role grants of this function, since object_type is not
		// constrained.
		jdbcTemplate.update(REMOVE_FUNCTION, Collections.singletonMap("func_id", func_id));
	}
	
	/**
	 * 新增员工权限
	 * 
	 * @param staff_id 员工标识
	 * @param func_id 权限标识
	 * @throws DataAccessException
	 */
	public void addStaffAuthority(long staff_id, String func_id){
		// A null or empty func_id is skipped silently, so no row is inserted for it.
		if(StringUtils.isEmpty(func_id)){
			return;
		}
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("object_id", staff_id);
		params.put("func_id", func_id);
		params.put("object_type", 1);
		jdbcTemplate.update(ADD_AUTHORITY, params);
	}
	
	/**
	 * 删除角色权限
	 * 
	 * @param role_id 角色标识
	 * @throws DataAccessException 
	 */
	public void removeRoleAuthorities(long role_id){
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("object_id", role_id);
		params.put("object_type", 2);
		jdbcTemplate.update(REMOVE_AUTHORITY, params);
	}
	
	/**
	 * 新增角色权限
	 * 
	 * @param role_id 角色标识
	 * @param func_id 功能标识
	 * @throws DataAccessException 
	 */
	public void addRoleAuthority(long role_id, String func_id){
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("object_id", role_id);
		params.put("func_id", func_id);
		params.put("object_type", 2);
		// The insert does not check for an existing identical row.
		jdbcTemplate.update(ADD_AUTHORITY, params);
	}
	
	/**
	 * 取员工角色
	 * 
	 * @param staff_id 员工标识
	 * @return 角色标识列表
	 * @throws DataAccessException 
	 */
	public List<Long> getStaffRoles(long staff_id){
		// Returns an empty list when the staff member has no roles.
		return jdbcTemplate.queryForList(GET_STAFF_ROLE, Collections.singletonMap("staff_id", staff_id), Long.class);
	}

	/**
	 * 判断员工是否拥有指定角色
	 * 
	 * @param staff_id 员工标识
	 * @param  role_id 角色标识
	 * @return 拥有该角色返回true
	 * @throws DataAccessException 
	 */
	public boolean getStaffRole(long staff_id,long role_id){

		StringBuffer sbSql = new StringBuffer(GET_STAFF_ROLE);
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("staff_id", staff_id);
		// This works because GET_STAFF_ROLE already ends in a where clause, so the extra condition
		// joins it with " and".
		sbSql.append(" and role_id = :role_id");
		params.put("role_id", role_id);

		// Only whether any row exists matters; the returned column values are not read.
		List<Map<String, Object>> roles=jdbcTemplate.queryForList(sbSql.toString(), params);
		if(roles.size()>0)
			return true;
		else
			return false;
	}


	/**
	 * 删除员工角色
	 * 
	 * @param staff_id 员工标识
	 * @throws DataAccessException 
	 */	
	public void removeStaffRole(long staff_id){
		// Removes every role link of the staff member, which lets callers rebuild the set with
		// addStaffRole.
		jdbcTemplate.update(REMOVE_STAFF_ROLE, Collections.singletonMap("staff_id", staff_id));
	}
	
	/**
	 * 新增员工角色
	 * 
	 * @param staff_id 员工标识
	 * @param role_id 角色标识
	 * @throws DataAccessException 
	 */
	public void addStaffRole(long staff_id, long role_id){
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("staff_id", staff_id);
		params.put("role_id", role_id);
		// Inserts one link without checking whether it already exists.
		jdbcTemplate.update(ADD_STAFF_ROLE, params);
	}
}
