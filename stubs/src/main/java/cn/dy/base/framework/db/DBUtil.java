// Stand-in for the service-bus framework (written from its callers): SQL helpers for MariaDB.
package cn.dy.base.framework.db;

import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

import cn.dy.base.framework.esb.util.DBOpe;

public class DBUtil {
	public static String getCountSql(String sql) {
		return "select count(*) from (" + sql + ") t";
	}

	/** always used with parsePagingParam */
	public static String getPagingSql(String sql) {
		return sql + " limit :paging_offset, :paging_size";
	}

	/** pageNum is 1-based; values below 1 count as 1 */
	public static Map<String, Object> parsePagingParam(Map<String, Object> params, int pageNum, int pageSize) {
		Map<String, Object> result = new HashMap<String, Object>(params);
		result.put("paging_offset", (Math.max(pageNum, 1) - 1) * pageSize);
		result.put("paging_size", pageSize);
		return result;
	}

	public static Map<String, Object> getMapObj(Object bean) {
		return DBOpe.ObjectToMap(bean, false, false, null);
	}

	/** name is a sequence name written in the code, never a caller's value */
	public static long getSequence(JdbcTemplate jt, String name) {
		return jt.queryForObject("select nextval(" + name + ")", Long.class);
	}
}
