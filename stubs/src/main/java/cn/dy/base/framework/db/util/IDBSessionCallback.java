// Stand-in for the service-bus framework (written from its callers).
package cn.dy.base.framework.db.util;

public interface IDBSessionCallback {
	void execute(DBExecuteUtil db);
}
