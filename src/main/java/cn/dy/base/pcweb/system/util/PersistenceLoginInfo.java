/*
 * Saves the id, token and login time of each SeatInfo to a Java-serialized file and rebuilds bare
 * SeatInfo objects from it, so that logins can be restored after a restart. Both methods find the
 * file through file(). Only these three fields round-trip; every other SeatInfo field comes back
 * at its default. Failures are logged, not thrown.
 */
package cn.dy.base.pcweb.system.util;

import cn.dy.base.pcweb.system.pojo.LoginPersistence;
import cn.dy.base.pcweb.system.pojo.SeatInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 登录信息持久化：重启后恢复登录
 */
public class PersistenceLoginInfo {
	protected static Logger logger = LoggerFactory.getLogger(PersistenceLoginInfo.class);

	/**
	 * The path is resolved on each call. It is made absolute so that getParentFile is non-null
	 * even for a bare name such as "x.dat".
	 */
	private static File file() {
		return new File(System.getProperty("pcweb.login.file", "data/pcweb-logins.dat")).getAbsoluteFile();
	}

	/**
	 * Only the map values are stored, and the keys are dropped. An empty map writes an empty list
	 * over the previous file.
	 */
	public static void wirteSeatInfos(Map<String, SeatInfo> seatInfos) {
		ArrayList<LoginPersistence> list = new ArrayList<LoginPersistence>();
		for (SeatInfo seatInfo : seatInfos.values()) {
			LoginPersistence p = new LoginPersistence();
			p.id = seatInfo.id;
			p.t = seatInfo.token_id;
			p.lt = seatInfo.loginTime;
			list.add(p);
		}
		File f = file();
		// The return value of mkdirs is ignored; if the directory still does not exist,
		// FileOutputStream throws, and that exception is logged below.
		f.getParentFile().mkdirs();
		// Each call truncates the file and rewrites the whole list.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(list);
		} catch (Exception e) {
			// The caller cannot tell from this method whether the write succeeded.
			logger.warn("", e);
		}
	}

	@SuppressWarnings("unchecked")
	public static List<SeatInfo> readSeatInfos() {
		List<SeatInfo> result = new ArrayList<SeatInfo>();
		File f = file();
		// A missing file yields an empty list, as on a first start.
		if (!f.exists()) {
			return result;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			// If the file holds some other type, the resulting ClassCastException is caught below.
			for (LoginPersistence p : (List<LoginPersistence>) in.readObject()) {
				SeatInfo seatInfo = new SeatInfo();
				seatInfo.id = p.id;
				seatInfo.token_id = p.t;
				seatInfo.loginTime = p.lt;
				result.add(seatInfo);
			}
		} catch (Throwable t) {
			logger.warn("", t);
			// Clearing the list makes the result all-or-nothing: a file that fails partway returns
			// no seats at all instead of a partial list.
			result.clear();
		}
		return result;
	}
}
