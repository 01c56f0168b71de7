/*
 * Exercises the merchant staff service through the host. Each test first calls account() to create
 * its own merchant row and staff account, both keyed by a random 8-character suffix, so tests
 * never share data. The tests cover login and the seat it returns, the operation-log row written
 * at login, token checks and their expiry, the login file, and logout. They also cover how a token
 * gates an HTTP call to another service, the start and end of an operation log, password change
 * and reset, and deleting one or all accounts of a merchant. refused() turns a business refusal
 * into a boolean.
 */
package cn.dy.base.pcweb.system;

import static org.junit.Assert.*;

import java.util.UUID;

import org.junit.Test;

import cn.dy.base.HostTest;
import cn.dy.base.framework.dict.DataDictFactory;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.pcweb.system.imp.StaffServiceImp;
import cn.dy.base.pcweb.system.pojo.OpeLog;
import cn.dy.base.pcweb.system.pojo.SeatInfo;
import cn.dy.base.pcweb.system.service.StaffService;
import cn.dy.base.pcweb.system.util.PersistenceLoginInfo;

public class StaffServiceTest extends HostTest {
	/**
	 * JUnit builds a new instance for every test method, so this service handle and the suffix
	 * below are fresh per test.
	 */
	private final StaffService staff = service(StaffService.class);
	/**
	 * The suffix is the account name, and it is also appended to the merchant id, shop name and
	 * staff name. For example, "3f2a9c1e" gives merchant "m3f2a9c1e" and shop "shop3f2a9c1e".
	 */
	private final String u = UUID.randomUUID().toString().substring(0, 8);

	/** a merchant of its own with the account "u" (password pwd) */
	private String account(String pwd) {
		String merchantId = "m" + u;
		// The merchant row is written straight to the table so the test knows the shop name that
		// login must report as corp_name.
		jdbc.update("insert into wx_merchant(id, shopName) values(?, ?)", merchantId, "shop" + u);
		assertTrue(staff.addAccount(u, pwd, "name" + u, merchantId));
		return merchantId;
	}

	/**
	 * Only a ServiceBusinessException counts as a refusal. A successful login returns false, and
	 * any other exception propagates and fails the test.
	 */
	private boolean refused(String account, String pwd) {
		try {
			staff.login(account, pwd);
			return false;
		} catch (ServiceBusinessException e) {
			return true;
		}
	}

	@Test
	public void loginIsLoggedCheckedKeptAndEndedByLogout() throws Exception {
		String merchantId = account("secret");
		SeatInfo seat = staff.login(u, "secret");
		assertEquals(merchantId, seat.merchant_id);
		assertEquals("shop" + u, seat.corp_name);
		assertNull(seat.password);
		assertTrue(staff.check(seat.token_id));
		// The login writes an operation row with type 1, keyed by the seat's login_id and staff
		// id. The count must be exactly 1.
		assertEquals(1, jdbc.queryForInt("select operation_type from wx_staff_operation_info where id=? and staff_id=?", seat.login_id, seat.id));
		boolean kept = false;
		// This polls up to 100 times, 100 ms apart (about 10 s), because the seat may reach the
		// login file after login has returned. A match needs the same token, staff id and login
		// time.
		for (int i = 0; i < 100 && !kept; i++) {
			Thread.sleep(100);
			for (SeatInfo s : PersistenceLoginInfo.readSeatInfos()) {
				kept |= seat.token_id.equals(s.token_id) && seat.id.equals(s.id) && s.loginTime == seat.loginTime;
			}
		}
		assertTrue("the login is written to the login file", kept);
		staff.logout(seat.token_id);
		assertFalse(staff.check(seat.token_id));
	}

	@Test
	public void tokenOfADayAgoRefused() {
		account("secret");
		SeatInfo seat = staff.login(u, "secret");
		// 24 * 60 * 60 * 1000 = 86,400,000 ms. The assertion passes only if check reads the login
		// time from the same seat object that login returned.
		seat.loginTime -= 24 * 60 * 60 * 1000;
		assertFalse(staff.check(seat.token_id));
	}

	@Test
	public void wrongPasswordOrAccountRefused() {
		account("secret");
		assertTrue(refused(u, "wrong"));
		assertTrue(refused("no" + u, "secret"));
	}

	@Test
	public void tokenCheckOverHttp() throws Exception {
		String merchantId = account("secret");
		String service = "cn.dy.base.pcweb.system.service.MerchantService";
		// The JSON is left unclosed so the token field can be appended. Without a token the call
		// is answered 401, with a live token 200, and after logout 401 again.
		String body = "{\"merchantId\":\"" + merchantId + "\"";
		assertTrue(http(service, "queryMerchantByid", body + "}").startsWith("401 "));
		String token = staff.login(u, "secret").token_id;
		assertTrue(http(service, "queryMerchantByid", body + ",\"token_id\":\"" + token + "\"}").startsWith("200 "));
		staff.logout(token);
		assertTrue(http(service, "queryMerchantByid", body + ",\"token_id\":\"" + token + "\"}").startsWith("401 "));
	}

	@Test
	public void operationLogStartedAndEnded() {
		OpeLog log = new OpeLog();
		log.merchant_id = "m" + u;
		log.staff_id = "s" + u;
		log.operation_type = 2;
		// The first call writes a row with start_time set and no end_time, and it fills log.id.
		// The second call with the same object sets end_time on that row.
		staff.wirteLog(log);
		assertEquals(1, jdbc.queryForInt("select count(*) from wx_staff_operation_info where id=? and staff_id=? and operation_type=2 and start_time is not null and end_time is null", log.id, log.staff_id));
		staff.wirteLog(log);
		assertEquals(1, jdbc.queryForInt("select count(*) from wx_staff_operation_info where id=? and end_time is not null", log.id));
	}

	@Test
	public void changePasswordNeedsTheOldOne() {
		account("secret");
		try {
			// A wrong old password must be refused before anything changes. The old password is
			// checked to fail only after the successful change.
			staff.updatePwd(u, "wrong", "new");
			fail();
		} catch (ServiceBusinessException e) {
		}
		staff.updatePwd(u, "secret", "new");
		assertTrue(refused(u, "secret"));
		assertNotNull(staff.login(u, "new").token_id);
	}

	@Test
	public void resetPasswordToTheInitialPassword() {
		account("secret");
		assertTrue(staff.resetPwd(u));
		// With no SEC_POLICY/INIT_PWD entry in the dictionary, the reset password is "000000". An
		// unknown account makes resetPwd return false.
		assertNotNull(staff.login(u, "000000").token_id);
		assertFalse(staff.resetPwd("no" + u));
		// The dictionary row overrides the initial password. reload() lets resetPwd see the new
		// row.
		jdbc.update("insert into frame_data_dict(group_code, param_code, param_value) values('SEC_POLICY', 'INIT_PWD', ?)", "init" + u);
		DataDictFactory.getDBFactory().reload();
		try {
			assertTrue(staff.resetPwd(u));
			assertNotNull(staff.login(u, "init" + u).token_id);
		} finally {
			// The finally block deletes the whole SEC_POLICY group and reloads again, so later
			// tests get the default reset password back.
			jdbc.update("delete from frame_data_dict where group_code='SEC_POLICY'");
			DataDictFactory.getDBFactory().reload();
		}
	}

	@Test
	public void deleteAccount() {
		String merchantId = account("secret");
		// Deleting needs the account's own merchant id. Any other id leaves the account in place
		// and returns false.
		assertFalse(staff.delAccount(u, "other"));
		assertTrue(staff.delAccount(u, merchantId));
		assertTrue(refused(u, "secret"));
		assertTrue(staff.addAccount(u, "secret", "name" + u, merchantId));
		assertTrue(staff.addAccount(u + "b", "secret", "name" + u, merchantId));
		// delAllAccount is called on a directly constructed implementation, not through service().
		// It removes every account of the merchant, here the two just added.
		assertTrue(new StaffServiceImp().delAllAccount(merchantId));
		assertTrue(refused(u + "b", "secret"));
	}
}
