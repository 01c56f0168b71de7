/*
 * Reads member details and member addresses from the member tables by open_id, using Spring JDBC
 * templates built on the shared connection pool's data source. Each query binds the id as a named
 * parameter and maps rows to the matching bean by property name.
 */
package cn.dy.base.pcweb.system.dao;

import cn.dy.base.framework.db.DBConnectPool;
import cn.dy.base.pcweb.system.pojo.MemberAddress;
import cn.dy.base.pcweb.system.pojo.MemberInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class MemberDao {
	
	private DataSource dataSource = DBConnectPool.create().getDataSource();
	
	private JdbcTemplate jdbcTemplate;	
	private NamedParameterJdbcTemplate namedJdbcTemplate;
	
	
	public  MemberDao() {
		// Field initialisers have not set the templates at this point, so both checks pass and
		// each new DAO builds its own pair.
		if (jdbcTemplate == null) {
			jdbcTemplate = new JdbcTemplate(dataSource);
		}
		if (namedJdbcTemplate == null) {
			namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
		}
	}
	
	/**
	 * 获取会员信息
	 */
	public MemberInfo getMemberInfo(String open_id) throws Exception{
		Map<String, Object> params = new HashMap<>();
		String sql="select a.* from wx_member_info a where a.open_id=:open_id";
		
		params.put("open_id", open_id);
		MemberInfo member=null;
		List<MemberInfo> list = namedJdbcTemplate.query(sql, params,new BeanPropertyRowMapper<MemberInfo>(MemberInfo.class));
		// Only the first row is kept when several share the open_id; no rows gives null.
		if(list.size()>0){
			member=list.get(0);
		}
		
		return member;
	}
	
	
	/**
	 * 获取会员地址
	 */
	public List<MemberAddress> getMemberAddrList(String open_id) throws Exception{
		Map<String, Object> params = new HashMap<>();
		String sql="select a.* from wx_member_addr a where  a.open_id=:open_id";
		
		params.put("open_id", open_id);
		// Returns an empty list, not null, when the member has no addresses.
		return namedJdbcTemplate.query(sql, params,new BeanPropertyRowMapper<MemberAddress>(MemberAddress.class));
	}
	
	
	public List test(String openId){
		Map<String, Object> params = new HashMap<>();
		// Filters the dictionary table on group_code, though the bound parameter is named open_id;
		// rows come back as column-name maps.
		String sql="select * from FRAME_DATA_DICT where group_code=:open_id";
		params.put("open_id", openId);
		return namedJdbcTemplate.queryForList(sql, params);
		
	}

}
