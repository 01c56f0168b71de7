// Stand-in for the service-bus framework (written from its callers): SQL through Spring's
// NamedParameterJdbcTemplate. Without a session every statement commits on its own (or joins the
// Spring transaction of the thread); after startSession() the statements of this object share one
// connection with autocommit off until commit() or rollback(). Sessions nest: a commit() ends only
// the startSession() it matches, and the outermost one commits; a rollback() ends them all.
package cn.dy.base.framework.db.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.beans.BeanUtils;
import org.springframework.dao.DataAccessResourceFailureException;
import org.springframework.jdbc.core.ColumnMapRowMapper;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.support.JdbcUtils;
import org.springframework.util.ReflectionUtils;

import cn.dy.base.framework.db.DBConnectPool;
import cn.dy.base.framework.esb.util.ClassUtil;
import cn.dy.base.framework.esb.util.DBOpe;

public class DBExecuteUtil {
	private final DataSource dataSource = DBConnectPool.create().getDataSource();

	/** the connection of the open session, null when none */
	private Connection session;

	/** the startSession() calls inside the open session, not yet matched by a commit() */
	private int nested;

	public DataSource getDataSource() {
		return dataSource;
	}

	private NamedParameterJdbcTemplate jt() {
		return new NamedParameterJdbcTemplate(session == null ? dataSource : new SingleConnectionDataSource(session, true));
	}

	/** the first row; null when there is none */
	public <T> T queryObject(String sql, Class<T> c) {
		return queryObject(sql, new HashMap<String, Object>(), c);
	}

	public <T> T queryObject(String sql, Map<String, ?> params, Class<T> c) {
		List<T> list = queryList(sql, params, c);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> queryList(String sql, Class<T> c) {
		return queryList(sql, new HashMap<String, Object>(), c);
	}

	public <T> List<T> queryList(String sql, Map<String, ?> params, Class<T> c) {
		return jt().query(sql, params, mapper(c));
	}

	/** Map: one map per row keyed by lower-case column label; simple types: column 1; beans: columns into fields of that name */
	@SuppressWarnings("unchecked")
	private static <T> RowMapper<T> mapper(final Class<T> c) {
		if (Map.class.isAssignableFrom(c)) {
			return (RowMapper<T>) new ColumnMapRowMapper() {
				protected String getColumnKey(String columnName) {
					return columnName.toLowerCase();
				}
			};
		}
		if (BeanUtils.isSimpleValueType(c)) {
			return (rs, n) -> (T) JdbcUtils.getResultSetValue(rs, 1, c);
		}
		Map<String, Field> all = new HashMap<String, Field>();
		ClassUtil.getAllFields(all, c, true, false, false, null);
		final Map<String, Field> fields = new HashMap<String, Field>();
		for (Field f : all.values()) {
			if (!Modifier.isFinal(f.getModifiers())) {
				f.setAccessible(true);
				fields.put(f.getName().toLowerCase(), f);
			}
		}
		return (rs, n) -> {
			T bean = BeanUtils.instantiateClass(c);
			ResultSetMetaData md = rs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				Field f = fields.get(JdbcUtils.lookupColumnName(md, i).toLowerCase());
				Object v = f == null ? null : JdbcUtils.getResultSetValue(rs, i, f.getType());
				if (v != null) {
					ReflectionUtils.setField(f, bean, v);
				}
			}
			return bean;
		};
	}

	public int executeSql(String sql, Map<String, ?> params) {
		return jt().update(sql, params);
	}

	public int executeSql(String sql, Object bean) {
		return executeSql(sql, DBOpe.ObjectToMap(bean, false, false, null));
	}

	public int insert(Object bean, String table) {
		return insert(bean, table, false, false, null);
	}

	public int insert(Object bean, String table, boolean b1, boolean b2, String[] filterNames) {
		Map<String, Object> p = DBOpe.ObjectToMap(bean, false, false, filterNames);
		return executeSql("insert into " + table + "(" + String.join(",", p.keySet()) + ") values(:"
				+ String.join(",:", p.keySet()) + ")", p);
	}

	public int update(Object bean, String table, String where, Object whereParams) {
		return update(bean, table, false, false, null, where, whereParams);
	}

	/** update table set f=:f,... where; parameters: whereParams (Map or bean) plus the bean's fields, which win on the same name */
	@SuppressWarnings("unchecked")
	public int update(Object bean, String table, boolean b1, boolean b2, String[] filterNames, String where, Object whereParams) {
		Map<String, Object> p = DBOpe.ObjectToMap(bean, false, false, filterNames);
		String sql = "update " + table + " set " + p.keySet().stream().map(k -> k + "=:" + k).collect(Collectors.joining(",")) + " " + where;
		Map<String, Object> all = new HashMap<String, Object>();
		if (whereParams instanceof Map) {
			all.putAll((Map<String, ?>) whereParams);
		} else if (whereParams != null) {
			all.putAll(DBOpe.ObjectToMap(whereParams, false, false, null));
		}
		all.putAll(p);
		return executeSql(sql, all);
	}

	public void startSession() {
		if (session != null) {
			nested++;
			return;
		}
		try {
			session = dataSource.getConnection();
			session.setAutoCommit(false);
		} catch (SQLException e) {
			throw new DataAccessResourceFailureException(e.getMessage(), e);
		}
	}

	public void commit() {
		end(true);
	}

	public void rollback() {
		end(false);
	}

	private void end(boolean commit) {
		Connection c = session;
		if (c == null) {
			return;
		}
		if (commit && nested > 0) {
			nested--;
			return;
		}
		session = null;
		nested = 0;
		try {
			if (commit) {
				c.commit();
			} else {
				c.rollback();
			}
		} catch (SQLException e) {
			throw new DataAccessResourceFailureException(e.getMessage(), e);
		} finally {
			JdbcUtils.closeConnection(c);
		}
	}

	/** runs the callback in one transaction: commits on return, rolls back and rethrows on an exception */
	public void executeWidthSession(IDBSessionCallback cb) {
		startSession();
		try {
			cb.execute(this);
			commit();
		} catch (Throwable e) {
			rollback();
			throw e;
		}
	}
}
