// Stand-in for the service-bus framework (written from its callers): the one shared DataSource.
package cn.dy.base.framework.db;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

import cn.dy.base.framework.host.Settings;

public class DBConnectPool {
	private static final DBConnectPool pool = new DBConnectPool();

	private final DataSource dataSource = new DriverManagerDataSource(Settings.get("jdbc.url"), Settings.get("jdbc.user"),
			Settings.get("jdbc.password"));

	public static DBConnectPool create() {
		return pool;
	}

	public DataSource getDataSource() {
		return dataSource;
	}
}
