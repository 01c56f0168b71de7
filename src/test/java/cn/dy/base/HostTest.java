package cn.dy.base;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.springframework.jdbc.core.JdbcTemplate;

import cn.dy.base.framework.db.DBConnectPool;
import cn.dy.base.framework.host.Host;
import cn.dy.base.framework.host.HostContext;
import cn.dy.base.system.domain.RSAPublicKey;

/**
 * Base of the tests: one host per test run, started as the program starts it (both modules loaded,
 * HTTP on a free port), against the freshly loaded test database.
 */
public abstract class HostTest {
	protected static Host host;
	protected static JdbcTemplate jdbc;

	@BeforeClass
	public static void startHost() {
		host = Host.start();
		System.setProperty("route.203.0.113.10:8796", "127.0.0.1:" + host.getPort());
		jdbc = new JdbcTemplate(DBConnectPool.create().getDataSource());
	}

	/** the service object the host hands out for the interface */
	@SuppressWarnings("unchecked")
	protected static <T> T service(Class<T> type) {
		return (T) host.service(type.getName());
	}

	/** sets the context values of the calls this thread makes, as the host sets them: name, value, ... */
	protected static void context(String... nameValues) {
		Map<String, String> values = new HashMap<String, String>();
		for (int i = 0; i < nameValues.length; i += 2) {
			values.put(nameValues[i], nameValues[i + 1]);
		}
		HostContext.setRequest(values, null);
	}

	/** POSTs the body to /service/method; returns the status and the answer, "status body" */
	protected static String http(String service, String method, String contentType, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + host.getPort() + "/" + service + "/" + method).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", contentType);
		c.getOutputStream().write(body);
		int status = c.getResponseCode();
		byte[] answer = (status == 200 ? c.getInputStream() : c.getErrorStream()).readAllBytes();
		return status + " " + new String(answer, StandardCharsets.UTF_8);
	}

	protected static String http(String service, String method, String json) throws Exception {
		return http(service, method, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	/** the password as a client sends it: RSA (PKCS#1 v1.5) with the given public key, as hex */
	protected static String encrypt(RSAPublicKey key, String password) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(new BigInteger(key.getModulus(), 16), new BigInteger(key.getPublicExponent(), 16))));
		return new BigInteger(1, cipher.doFinal(password.getBytes(StandardCharsets.UTF_8))).toString(16);
	}
}
