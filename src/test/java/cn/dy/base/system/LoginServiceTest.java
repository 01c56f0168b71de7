/*
 * Tests the platform login service. It covers password login with RSA-encrypted passwords, a
 * captcha checked against a context value, account locking after repeated wrong passwords, and the
 * reply when a session already exists. It also covers single sign-on by account@corp and token,
 * logout, pulse timeout and history paging, and URL permission checks both directly and through
 * the host's HTTP path. Finally it covers the wrong-password counter under parallel threads. Each
 * test makes its own staff of corporation 1 with staff() and account(). Live sessions are read
 * from sm_login_info and ended ones from sm_login_his.
 */
package cn.dy.base.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.dy.base.HostTest;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.framework.host.Host;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.domain.RSAPublicKey;
import cn.dy.base.system.domain.Session;
import cn.dy.base.system.service.LoginService;
import cn.dy.base.system.service.StaffService;
import cn.dy.base.system.support.LoginErrManager;

public class LoginServiceTest extends HostTest {
	/**
	 * Static and never reset, so account names stay distinct across test instances within one run.
	 */
	private static int seq;

	/** a staff of corporation 1 with that password; returns its id */
	static long staff(String account, String password) {
		// The id comes from the staff sequence. The password is stored as its MD5 hex digest,
		// which the service matches against at login.
		long id = jdbc.queryForObject("select nextval(seq_sm_staff_info)", Long.class);
		jdbc.update("insert into sm_staff_info (id, corp_id, account, password, nickname, sts, create_date, pwd_update_date)"
				+ " values (?, 1, ?, ?, ?, 'Y', now(), now())", id, account, DigestUtils.md5Hex(password), account);
		return id;
	}

	static String account() {
		return "test_login" + (++seq);
	}

	static Session login(String username, String password, String force) throws Exception {
		LoginService login = service(LoginService.class);
		// Fetches the current public key and encrypts the password with it on every call. force is
		// "Y" or "N".
		return login.login(username, encrypt(login.getRSAPublicKey(), password), "127.0.0.1", "PC", force);
	}

	/** the message of the ServiceBusinessException the call throws */
	static String refused(Runnable call) {
		// Returns the refusal message. If no exception is thrown, fail() throws, and the null
		// return only satisfies the compiler.
		try {
			call.run();
		} catch (ServiceBusinessException e) {
			return e.getMessage();
		}
		fail("not refused");
		return null;
	}

	/** polls the count query (Trace writes a moment later) until it gives the value, at most 5 s; returns the last count */
	static long await(long expected, String sql, Object... args) throws InterruptedException {
		// The first read happens before any wait, so an already-written count returns at once.
		// Returning the last count lets the assertion show the actual value on failure.
		long count = jdbc.queryForObject(sql, Long.class, args);
		for (int i = 0; i < 50 && count != expected; i++) {
			Thread.sleep(100);
			count = jdbc.queryForObject(sql, Long.class, args);
		}
		return count;
	}

	static String his(String token) {
		return jdbc.queryForObject("select sts from sm_login_his where token_id=?", String.class, token);
	}

	@Test
	public void loginWithAndWithoutCaptcha() throws Exception {
		String account = account();
		long id = staff(account, "pw1");
		LoginService login = service(LoginService.class);
		RSAPublicKey key = login.getRSAPublicKey();
		String password = encrypt(key, "pw1");
		// An empty context carries no captcha, and the five-argument login succeeds without one.
		context();
		Session session = login.login(account, password, "127.0.0.1", "PC", "Y");
		assertEquals(id, session.getStaff_id());
		assertEquals("N", session.getAttributes("exist_login"));
		assertEquals("ONLINE", jdbc.queryForObject("select sts from sm_login_info where token_id=?", String.class, session.getToken_id()));
		assertFalse(login.isExpired(session.getToken_id()));

		// The context's "rdm" holds the Base64 of the expected captcha text, which the
		// six-argument login compares. "@platform" names corporation 1 by its account, and forcing
		// ends the first session as FORCE.
		context("rdm", Base64.getEncoder().encodeToString("验证4x".getBytes(StandardCharsets.UTF_8)));
		Session second = login.login(account + "@platform", password, "验证4x", "127.0.0.1", "PC", "Y");
		assertEquals(id, second.getStaff_id());
		assertEquals("FORCE", his(session.getToken_id()));
		assertEquals("登录错误：验证码不对", refused(() -> login.login(account, password, "验证4y", "127.0.0.1", "PC", "Y")));
		context();
		// With the context cleared, even the matching captcha text is refused.
		assertEquals("登录错误：验证码不对", refused(() -> login.login(account, password, "验证4x", "127.0.0.1", "PC", "Y")));
		// An unknown corporation and an unknown account both get the same "user name or password
		// wrong" message.
		assertEquals("登录错误：用户名或密码错", refused(() -> login.login(account + "@nocorp", password, "127.0.0.1", "PC", "Y")));
		assertEquals("登录错误：用户名或密码错", refused(() -> login.login("test_nobody", password, "127.0.0.1", "PC", "Y")));
	}

	@Test
	public void wrongPasswordsLockTheAccountAtTheLimit() throws Exception {
		String account = account();
		long id = staff(account, "right");
		LoginService login = service(LoginService.class);
		String wrong = encrypt(login.getRSAPublicKey(), "wrong");
		// i runs 1 to 4, so four wrong tries give the plain message. The fifth locks the account,
		// and even the right password is then refused.
		for (int i = 1; i < 5; i++) {
			assertEquals("登录错误：用户名或密码错", refused(() -> login.login(account, wrong, "127.0.0.1", "PC", "Y")));
		}
		assertEquals("登录错误：超出错误限制,帐号被锁定", refused(() -> login.login(account, wrong, "127.0.0.1", "PC", "Y")));
		// The lock, with a lock_time in the future, is checked with await because the row may be
		// written after the refusal.
		assertEquals(1, await(1, "select count(*) from sm_staff_info where id=? and sts='L' and lock_time > now()", id));
		String right = encrypt(login.getRSAPublicKey(), "right");
		assertEquals("登录错误：帐号被锁定", refused(() -> login.login(account, right, "127.0.0.1", "PC", "Y")));
	}

	@Test
	public void loginResetsTheCountOfWrongPasswords() throws Exception {
		String account = account();
		staff(account, "right");
		LoginService login = service(LoginService.class);
		String wrong = encrypt(login.getRSAPublicKey(), "wrong");
		for (int i = 1; i < 5; i++) {
			refused(() -> login.login(account, wrong, "127.0.0.1", "PC", "Y"));
		}
		// After four wrong tries, a successful login resets the count, so the next wrong try gets
		// the plain message instead of a lock.
		login.logout(login(account, "right", "Y").getToken_id());
		assertEquals("登录错误：用户名或密码错", refused(() -> login.login(account, wrong, "127.0.0.1", "PC", "Y")));
	}

	@Test
	public void secondLoginIsAnsweredExistLoginUnlessForcedOrStale() throws Exception {
		String account = account();
		long id = staff(account, "pw");
		Session first = login(account, "pw", "N");
		// A non-forced login while a live session exists answers exist_login "Y" with no token,
		// and adds no second session row.
		Session again = login(account, "pw", "N");
		assertEquals("Y", again.getAttributes("exist_login"));
		assertNull(again.getToken_id());
		assertEquals(1L, (long) jdbc.queryForObject("select count(*) from sm_login_info where staff_id=?", Long.class, id));

		// Moving the first session's pulse six minutes back lets a non-forced login go ahead, and
		// the first session is recorded as FORCE.
		jdbc.update("update sm_login_info set pulse_time=? where token_id=?", new Date(System.currentTimeMillis() - 6 * 60000), first.getToken_id());
		Session second = login(account, "pw", "N");
		assertEquals("N", second.getAttributes("exist_login"));
		assertEquals("FORCE", his(first.getToken_id()));

		// A forced login ends the second session, which then reports expired.
		Session third = login(account, "pw", "Y");
		assertNotNull(third.getToken_id());
		assertEquals("FORCE", his(second.getToken_id()));
		assertTrue(service(LoginService.class).isExpired(second.getToken_id()));
	}

	static Map<String, String> sso(String account, String token) {
		Map<String, String> result = new HashMap<String, String>();
		// The single sign-on login answers rows of [key, value], gathered here into a map.
		for (String[] row : service(LoginService.class).login(account, token, "127.0.0.1")) {
			result.put(row[0], row[1]);
		}
		return result;
	}

	@Test
	public void singleSignOnByAccountAtCorpAndToken() throws Exception {
		String account = account();
		long id = staff(account, "pw");
		LoginService login = service(LoginService.class);
		String token = "test-sso-" + id;
		Map<String, String> result = sso(account + "@1", token);
		assertEquals(token, result.get("token_id"));
		assertEquals(String.valueOf(id), result.get("staff_id"));
		assertEquals("platform", result.get("corp_account"));
		// The session is recorded with method "SIN". Repeating the call with the same token
		// returns the same account.
		assertEquals("SIN", jdbc.queryForObject("select login_method from sm_login_info where token_id=?", String.class, token));
		assertFalse(login.isExpired(token));
		assertEquals(account, sso(account + "@1", token).get("staff_account"));
		// An unknown account is refused with a message containing "查找不到对应的帐号信息".
		assertTrue(refused(() -> sso("test_nobody@1", "test-sso-x")).contains("查找不到对应的帐号信息"));
		// the single sign-on session neither blocks a login with a password nor is forced out by it
		assertEquals("N", login(account, "pw", "N").getAttributes("exist_login"));
		assertFalse(login.isExpired(token));
	}

	@Test
	public void logoutPulseTimeoutAndHistory() throws Exception {
		String account = account();
		long id = staff(account, "pw");
		LoginService login = service(LoginService.class);
		String a = login(account, "pw", "Y").getToken_id();
		// pluse answers ONLINE for a live session. Logout moves it to history as EXITED and
		// deletes the live row, after which pluse answers EXITED.
		assertEquals("ONLINE", login.pluse(a));
		login.logout(a);
		assertEquals("EXITED", his(a));
		assertEquals(0L, (long) jdbc.queryForObject("select count(*) from sm_login_info where token_id=?", Long.class, a));
		assertTrue(login.isExpired(a));
		assertEquals("EXITED", login.pluse(a));

		String b = login(account, "pw", "Y").getToken_id();
		// With the pulse 31 minutes old, pluse answers TIMEOUT and writes TIMEOUT to history.
		jdbc.update("update sm_login_info set pulse_time=? where token_id=?", new Date(System.currentTimeMillis() - 31 * 60000), b);
		assertEquals("TIMEOUT", login.pluse(b));
		assertEquals("TIMEOUT", his(b));
		assertTrue(login.isExpired(b));

		// Sessions a, b and this one give 3 history rows. Page 2 at 2 per page holds the last one.
		login.logout(login(account, "pw", "Y").getToken_id());
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("staff_id", String.valueOf(id));
		fields.put("pageNum", "2");
		fields.put("perPageSize", "2");
		Page<Session> page = login.queryHistorySession(fields);
		assertEquals(3, page.getTotal_count());
		assertEquals(1, page.getRecords().size());
		assertEquals(account, page.getRecords().get(0).getStaff_account());
	}

	@Test
	public void urlPermissionAndFindPassword() throws Exception {
		String account = account();
		long id = staff(account, "pw");
		jdbc.update("insert into sm_authority_list (object_id, object_type, func_id) values (?, 1, 'STAFF_MANAGE')", id);
		LoginService login = service(LoginService.class);
		String token = login(account, "pw", "Y").getToken_id();
		// check takes the page path, the token and the web context path. With only STAFF_MANAGE
		// granted, staff.html passes and role.html does not, while a page under /dy/free passes
		// without a grant.
		assertTrue(login.check("/dy/system/staff.html", token, "/dy"));
		assertFalse(login.check("/dy/system/role.html", token, "/dy"));
		assertTrue(login.check("/dy/free/page.html", token, "/dy"));
		// the host asks the same check for its web context path
		assertTrue(http("dy/system", "staff.html", "{\"token_id\":\"" + token + "\"}").startsWith("200 "));
		assertTrue(http("dy/system", "role.html", "{\"token_id\":\"" + token + "\"}").startsWith("403 "));

		// A known account goes through without a refusal. An unknown one is refused with "用户不存在".
		login.findPasswd(account + "@platform");
		assertEquals("用户不存在", refused(() -> login.findPasswd("test_nobody@platform")));
	}

	@Test
	public void urlOfAFunctionWithAQueryString() throws Exception {
		String account = account();
		long id = staff(account, "pw");
		// The function's content carries "?type=day". The check on the bare page path still passes
		// for a staff granted only this function.
		jdbc.update("insert into sm_function_info (id, name, style, parent_id, content, order_index)"
				+ " values ('TEST_STAFF_DAY', 'test按日', '2', 'STAFF_MANAGE', 'system/staff.html?type=day', 9)");
		jdbc.update("insert into sm_authority_list (object_id, object_type, func_id) values (?, 1, 'TEST_STAFF_DAY')", id);
		String token = login(account, "pw", "Y").getToken_id();
		assertTrue(service(LoginService.class).check("/dy/system/staff.html", token, "/dy"));
		assertTrue(http("dy/system", "staff.html", "{\"token_id\":\"" + token + "\"}").startsWith("200 "));
		jdbc.update("delete from sm_function_info where id='TEST_STAFF_DAY'");
	}

	@Test
	public void loginOverHttpOpensTheCallsThatNeedIt() throws Exception {
		String account = account();
		staff(account, "pw");
		String service = LoginService.class.getName();
		// Each answer starts with the status code and a space, so the JSON body begins at index 4.
		String key = http(service, "getRSAPublicKey", "{}");
		assertTrue(key, key.startsWith("200 "));
		RSAPublicKey publicKey = Host.GSON.fromJson(key.substring(4), RSAPublicKey.class);
		String answer = http(service, "login", "{\"username\":\"" + account + "\",\"password\":\"" + encrypt(publicKey, "pw")
				+ "\",\"login_method\":\"PC\",\"force_login\":\"Y\"}");
		assertTrue(answer, answer.startsWith("200 "));
		String token = JsonParser.parseString(answer.substring(4)).getAsJsonObject().get("token_id").getAsString();

		String staffService = StaffService.class.getName();
		String query = "\"fields\":{\"staff_account\":\"" + account + "\"}";
		// queryStaff needs a live token: none or a wrong one gives 401, and the login's token
		// gives 200.
		assertTrue(http(staffService, "queryStaff", "{" + query + "}").startsWith("401 "));
		assertTrue(http(staffService, "queryStaff", "{" + query + ",\"token_id\":\"test-wrong\"}").startsWith("401 "));
		answer = http(staffService, "queryStaff", "{" + query + ",\"token_id\":\"" + token + "\"}");
		assertTrue(answer, answer.startsWith("200 "));
		JsonObject page = JsonParser.parseString(answer.substring(4)).getAsJsonObject();
		assertEquals(1, page.get("total_count").getAsInt());
		assertEquals(account, page.getAsJsonArray("records").get(0).getAsJsonObject().get("account").getAsString());

		// queryHistorySession, cancelStaff and activeStaff are refused 401 without a token. With
		// the token, the history query answers 200.
		assertTrue(http(service, "queryHistorySession", "{\"fields\":{}}").startsWith("401 "));
		assertTrue(http(staffService, "cancelStaff", "{\"staff_id\":1}").startsWith("401 "));
		assertTrue(http(staffService, "activeStaff", "{\"staff_id\":1}").startsWith("401 "));
		assertTrue(http(service, "queryHistorySession", "{\"fields\":{},\"token_id\":\"" + token + "\"}").startsWith("200 "));
	}

	@Test
	public void wrongPasswordsOnParallelThreadsAreAllCounted() throws Exception {
		String account = account();
		// Four threads add 20,000 wrong passwords each, 80,000 in all. The next call must return
		// 80,001, so addLoginErr returns the running count and no increment is lost.
		Thread[] threads = new Thread[4];
		for (int t = 0; t < threads.length; t++) {
			threads[t] = new Thread(() -> {
				for (int i = 0; i < 20000; i++) {
					LoginErrManager.create().addLoginErr(account);
				}
			});
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		assertEquals(80001, LoginErrManager.create().addLoginErr(account));
		// Clears the count for this account, as a successful login does.
		LoginErrManager.create().addLoginSucc(account);
	}
}
