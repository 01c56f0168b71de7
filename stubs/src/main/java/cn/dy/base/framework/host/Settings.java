// Stand-in for the service-bus framework (written from its callers): the host's settings. A
// system property of the same name wins over /esb.properties from the classpath.
package cn.dy.base.framework.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class Settings {
	private static final Properties file = new Properties();

	static {
		try (InputStream in = Settings.class.getResourceAsStream("/esb.properties")) {
			if (in != null) {
				file.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static String get(String key) {
		return System.getProperty(key, file.getProperty(key));
	}

	public static String get(String key, String def) {
		String value = get(key);
		return value == null ? def : value;
	}
}
