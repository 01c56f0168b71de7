/*
 * Exercises the operation log end to end: records come from service calls (login, logout, account
 * creation) and from direct writeOperationLog calls, and are then read back through the service's
 * count, paged, extended and backup queries. Row counts are checked through await from
 * LoginServiceTest, which takes the expected count, rather than with one query straight after the
 * write. Each test first sets the caller through context(...), and the last test drives the Trace
 * sweep once by reflection instead of waiting for its schedule.
 */
package cn.dy.base.system;

import static cn.dy.base.system.LoginServiceTest.await;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

import cn.dy.base.HostTest;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.domain.Operation;
import cn.dy.base.system.domain.OperationExt;
import cn.dy.base.system.domain.Staff;
import cn.dy.base.system.service.LoginService;
import cn.dy.base.system.service.OperationService;
import cn.dy.base.system.service.StaffService;
import cn.dy.base.system.support.Trace;
import cn.dy.base.system.util.Tools;

public class OperationServiceTest extends HostTest {

	/**
	 * A fresh staff who logs in, logs out and then creates an account should leave exactly three
	 * log rows under its own id.
	 */
	@Test
	public void jobsWriteTheirLogThroughTrace() throws Exception {
		String account = LoginServiceTest.account();
		long id = LoginServiceTest.staff(account, "pw");
		service(LoginService.class).logout(LoginServiceTest.login(account, "pw", "Y").getToken_id());
		// The new account below is created while acting as this staff in corp 1, so the third log
		// row is written under the same staff_id as the login and logout.
		context("staff_id", String.valueOf(id), "corp_id", "1");
		Staff staff = StaffServiceTest.staff(account + "_new", "pw");
		service(StaffService.class).createNewStaff(staff, null, null);
		String sql = "select count(*) from sm_operation_log where staff_id=? and corp_id=1 and operation_name in ('登录', '注销', '创建帐号')";
		assertEquals(3, await(3, sql, id));

		Map<String, String> fields = new HashMap<String, String>();
		fields.put("staff_id", String.valueOf(id));
		// The service count filtered only by staff_id has to agree with the raw SQL count: the
		// staff is new, so all three rows are its own.
		assertEquals(3, service(OperationService.class).countOfOperationLog(fields));
	}

	/**
	 * Uses a corporation made just for this test, so every filter on corp_id sees only the three
	 * rows written here.
	 */
	@Test
	public void queryPagedExtendedAndBackup() throws Exception {
		String account = LoginServiceTest.account();
		long staff = LoginServiceTest.staff(account, "pw");
		// The id comes from the sequence, and the account is suffixed with it so that the insert
		// stays unique.
		long corp = jdbc.queryForObject("select nextval(seq_sm_corporation_info)", Long.class);
		jdbc.update("insert into sm_corporation_info (id, account, name, short_name, sts) values (?, ?, '日志企业', '日志', 'Y')", corp, "test_log_corp" + corp);
		OperationService service = service(OperationService.class);
		context();
		// Writes one record per day from 1 to 3 January 2001 at noon; days 1 and 2 are in
		// test.module and day 3 is in test.other.
		for (int day = 1; day <= 3; day++) {
			Operation operation = new Operation();
			operation.staff_id = (int) staff;
			operation.corp_id = (int) corp;
			operation.module = day < 3 ? "test.module" : "test.other";
			operation.operation_name = "第" + day + "天";
			operation.operate_time = Tools.parseDate("2001-01-0" + day + " 12:00:00");
			service.writeOperationLog(operation);
		}
		assertEquals(3, await(3, "select count(*) from sm_operation_log where corp_id=?", corp));

		Map<String, String> fields = new HashMap<String, String>();
		fields.put("corp_id", String.valueOf(corp));
		// Page 2 with 2 per page gives an offset of (2-1)*2 = 2, so one of the three rows comes
		// back while total_count still reports 3.
		fields.put("pageNum", "2");
		fields.put("perPageSize", "2");
		Page<Operation> page = service.queryOperationLog(fields);
		assertEquals(3, page.getTotal_count());
		assertEquals(1, page.getRecords().size());
		fields.clear();
		fields.put("corp_id", String.valueOf(corp));
		// The lower bound is a bare date and the upper bound is the last second of the same day,
		// so only the day-2 record falls inside the range.
		fields.put("operate_time_min", "2001-01-02");
		fields.put("operate_time_max", "2001-01-02 23:59:59");
		assertEquals("第2天", service.queryOperationLog(fields).getRecords().get(0).operation_name);
		assertEquals(1, service.countOfOperationLog(fields));

		// Combining the account, the corp and the module test.module keeps days 1 and 2 and leaves
		// out day 3.
		List<OperationExt> ext = service.queryOperationExtLog(account, corp, null, null, "test.module", null);
		assertEquals(2, ext.size());
		assertEquals("日志企业", ext.get(0).corp_name);
		// The extended rows carry joined columns: the corporation name from sm_corporation_info
		// and the staff nickname, which for a staff made by LoginServiceTest.staff is expected to
		// equal the account.
		assertEquals(account, ext.get(1).nickname);
		Date begin = Tools.parseDate("2001-01-02");
		Date end = Tools.parseDate("2001-01-02 23:59:59");
		assertEquals(1, service.queryOperationExtLog(null, corp, begin, end, null, null).size());

		// backLog copies the corp's rows in the range into sm_operation_log_bak; with the day-2
		// range only one row lands there.
		service.backLog(corp, begin, end);
		assertEquals(1L, (long) jdbc.queryForObject("select count(*) from sm_operation_log_bak where corp_id=?", Long.class, corp));
	}

	@Test
	public void aRecordThatCannotBeWrittenDoesNotHoldBackTheNextOnes() throws Exception {
		OperationService service = service(OperationService.class);
		context();
		Operation tooLong = new Operation();
		// 201 repeated characters, so the insert of this record is expected to fail.
		tooLong.operation_name = StringUtils.repeat("长", 201);
		service.writeOperationLog(tooLong);
		// The pause lets the failing record be handled on its own before the next one is
		// submitted.
		Thread.sleep(500);
		Operation next = new Operation();
		next.operation_name = "test_after_too_long";
		service.writeOperationLog(next);
		// The later record is counted by its unique name, so a count of 1 means it was written
		// despite the failure before it.
		assertEquals(1, await(1, "select count(*) from sm_operation_log where operation_name='test_after_too_long'"));
	}

	/** the sweep Trace runs every 5 minutes, run once here */
	@Test
	public void sweepMovesStaleSessionsAndUnlocksStaff() throws Exception {
		String account = LoginServiceTest.account();
		long id = LoginServiceTest.staff(account, "pw");
		String token = LoginServiceTest.login(account, "pw", "Y").getToken_id();
		// Pulse time set four hours back (4 * 3600000 ms), far enough for the sweep to treat the
		// session as stale.
		jdbc.update("update sm_login_info set pulse_time=? where token_id=?", new Date(System.currentTimeMillis() - 4 * 3600000), token);
		// A lock whose time has already passed should be released by the sweep, setting sts back
		// to Y.
		jdbc.update("update sm_staff_info set sts='L', lock_time=? where id=?", new Date(System.currentTimeMillis() - 1000), id);
		// repeatDB is private, so it is made accessible and invoked on the instance from
		// Trace.create().
		Method sweep = Trace.class.getDeclaredMethod("repeatDB");
		sweep.setAccessible(true);
		sweep.invoke(Trace.create());
		// A swept session is expected in the login history with the status TIMEOUT.
		assertEquals("TIMEOUT", LoginServiceTest.his(token));
		assertEquals("Y", jdbc.queryForObject("select sts from sm_staff_info where id=?", String.class, id));
	}
}
