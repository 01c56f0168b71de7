/*
 * Checks both ReportService reports, each returned as a list of rows that starts with a header
 * row. A flag of 1 adds a date column and groups the counts per day, while 0 gives one total per
 * group over the whole range. Logins are backdated, and visits are recorded with fixed times, so
 * every count falls on a known day.
 */
package cn.dy.base.system;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

import cn.dy.base.HostTest;
import cn.dy.base.system.domain.VisitInfo;
import cn.dy.base.system.service.FunctionService;
import cn.dy.base.system.service.ReportService;
import cn.dy.base.system.util.Tools;

public class ReportServiceTest extends HostTest {

	@Test
	public void loginsByDayAndForThePeriod() throws Exception {
		String account = LoginServiceTest.account();
		String id = String.valueOf(LoginServiceTest.staff(account, "pw"));
		String[] times = { "2001-01-01 09:00:00", "2001-01-02 09:00:00", "2001-01-02 18:00:00" };
		for (String time : times) { // each login forces the one before into the history
			String token = LoginServiceTest.login(account, "pw", "Y").getToken_id();
			// Overwrites the login time with a fixed time string, so each login is counted on a
			// known day regardless of when the test runs.
			jdbc.update("update sm_login_info set login_time=? where token_id=?", time, token);
		}
		ReportService reports = service(ReportService.class);
		Date begin = Tools.parseDate(times[0]), end = Tools.parseDate(times[2]);
		// Per day: one login on 1 January and two on 2 January. The corporation column is corp 1's
		// name, the same name StaffServiceTest asserts for corp 1.
		assertEquals("[[日期, 企业名称, 帐号, 登录次数], [2001-01-01, 平台, " + account + ", 1], [2001-01-02, 平台, " + account + ", 2]]",
				reports.accountReport("1", id, 1, begin, end).toString());
		assertEquals("[[企业名称, 帐号, 登录次数], [平台, " + account + ", 3]]", reports.accountReport("", id, 0, begin, end).toString());
		// With "2" as the first argument no login of this staff matches, so only the header row is
		// left.
		assertEquals(1, reports.accountReport("2", id, 0, begin, end).size());
	}

	@Test
	public void visitsByFunctionAndRoleByDayAndForThePeriod() {
		long staff = LoginServiceTest.staff(LoginServiceTest.account(), "pw");
		// A new role is given to the staff so that the visit report has a single role to group by.
		long role = jdbc.queryForObject("select nextval(seq_sm_role_info)", Long.class);
		jdbc.update("insert into sm_role_info (id, name, corp_id, parent_id) values (?, 'test报表', 1, 0)", role);
		jdbc.update("insert into sm_staff_role (staff_id, role_id) values (?, ?)", staff, role);
		// Five visits; the PWD_CHANGE visit is outside the apps filter below and must not be
		// counted.
		String[][] visits = { { "STAFF_MANAGE", "2001-01-01 09:00:00" }, { "STAFF_MANAGE", "2001-01-01 10:00:00" },
				{ "ROLE_MANAGE", "2001-01-02 09:00:00" }, { "STAFF_MANAGE", "2001-01-02 10:00:00" }, { "PWD_CHANGE", "2001-01-02 11:00:00" } };
		for (String[] v : visits) {
			VisitInfo visit = new VisitInfo();
			visit.staff_id = (int) staff;
			visit.fun_id = v[0];
			visit.visit_time = Tools.parseDate(v[1]);
			service(FunctionService.class).recordVisit(visit);
		}
		ReportService reports = service(ReportService.class);
		Date begin = Tools.parseDate("2001-01-01 00:00:00"), end = Tools.parseDate("2001-01-02 23:59:59");
		String apps = "STAFF_MANAGE,ROLE_MANAGE", roles = String.valueOf(role);
		assertEquals("[[日期, 功能名称, 角色名称, 访问次数], [2001-01-01, 员工管理, test报表, 2], [2001-01-02, 角色管理, test报表, 1],"
				+ " [2001-01-02, 员工管理, test报表, 1]]", reports.appReport(apps, roles, 1, begin, end).toString());
		// Period totals: STAFF_MANAGE 2 + 1 = 3 and ROLE_MANAGE 1, all under the one role.
		assertEquals("[[功能名称, 角色名称, 访问次数], [角色管理, test报表, 1], [员工管理, test报表, 3]]", reports.appReport(apps, roles, 0, begin, end).toString());
	}
}
