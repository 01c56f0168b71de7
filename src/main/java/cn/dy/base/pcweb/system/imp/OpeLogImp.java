/*
 * Records staff operations in one static method. A log without an id is a start event: it gets a
 * generated id and, if none is set, the current time as start time, and is inserted. A log that
 * already has an id marks its end, setting end_time on that row to now. Failures are only logged,
 * so callers such as login go on.
 */
package cn.dy.base.pcweb.system.imp;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.pcweb.system.pojo.OpeLog;
import cn.dy.base.pcweb.system.util.IdCreateor;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 操作日志记录实现 
 * <br>
 * <br>
 */
public class OpeLogImp {
	protected static Logger logger = LoggerFactory.getLogger(OpeLogImp.class);
	public static void wirteLog(OpeLog opeLog) {
		
		try {
			DBExecuteUtil db = new  DBExecuteUtil();
			if(StringUtils.isEmpty(opeLog.id)){
				opeLog.id=IdCreateor.createId();
				if(opeLog.start_time==null){
					opeLog.start_time=new Date();
				}
				db.insert(opeLog, "wx_staff_operation_info");
			} else {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("id", opeLog.id);
				params.put("end_time", new Date());
				db.executeSql("update wx_staff_operation_info set end_time=:end_time where id=:id", params);
			}
		} catch(Throwable t){
			logger.warn("", t);
		}
		
	}

}
