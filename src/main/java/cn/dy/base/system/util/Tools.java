/*
 * Static helpers. One is a lazily created RSA key pair shared by the whole process. Others look up
 * a sequence value through DBUtil over a given DataSource, parse dates against six patterns, and
 * flatten an object's fields into name/value pairs through DBOpe. keyPair is the only state they
 * share.
 */
package cn.dy.base.system.util;

import cn.dy.base.framework.db.DBUtil;
import cn.dy.base.framework.esb.util.DBOpe;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.apache.commons.lang3.time.DateUtils;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 系统工具类
 */
public class Tools {
	/**
	 * Created on the first getRSAKeyPair call and kept for the life of the class. Every caller in
	 * the process gets the same pair, but a restart produces a new one.
	 */
	private static KeyPair keyPair;

	/**
	 * 获取RSA密钥对（进程内只生成一次）
	 */
	public static synchronized KeyPair getRSAKeyPair() {
		// The method is synchronized so that two threads cannot both see null and generate two
		// different pairs.
		if (keyPair == null) {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(1024);
				keyPair = generator.generateKeyPair();
			} catch (GeneralSecurityException e) {
				// Every Java platform must provide an RSA generator, so this path turns a checked
				// exception into an unchecked one.
				throw new IllegalStateException(e);
			}
		}
		return keyPair;
	}

	/**
	 * 取序列的下一个值
	 */
	public static long getSequesce(String seqName, DataSource ds) {
		// A new JdbcTemplate is built over the given DataSource on each call.
		return DBUtil.getSequence(new JdbcTemplate(ds), seqName);
	}

	/**
	 * 解析日期字符串
	 */
	public static Date parseDate(String date) {
		try {
			// The patterns are tried in the order listed, and the first that parses the text wins.
			return DateUtils.parseDate(date, "yyyyMMddHHmmss", "yyyyMMdd", "yyyy-MM-dd", "yyyy/MM/dd", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
		} catch (ParseException e) {
			// Text that fits no pattern becomes an unchecked exception whose message carries the
			// text.
			throw new IllegalArgumentException("日期格式不正确[" + date + "]", e);
		}
	}

	/**
	 * 对象的字段名与字段值（每个非静态字段一行）
	 */
	public static String[][] getObjValues(Object obj) {
		List<String[]> result = new ArrayList<String[]>();
		for (Map.Entry<String, Object> field : DBOpe.ObjectToMap(obj, false, false, null).entrySet()) {
			// Objects.toString with a null default keeps a null field value as null, not the
			// string "null".
			result.add(new String[] { field.getKey(), Objects.toString(field.getValue(), null) });
		}
		// Rows follow the iteration order of the map returned by ObjectToMap.
		return result.toArray(new String[0][]);
	}
}
