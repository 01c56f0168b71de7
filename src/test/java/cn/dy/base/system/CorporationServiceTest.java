/*
 * Tests the corporation service, acting as staff 1 of corporation 1. Creating a corporation also
 * creates its "admin" staff, granted each function listed in fun_ids. An update rewrites fun_ids
 * and withdraws any dropped function from the corporation's roles and its admin. Delete and enable
 * switch the sts flag that account lookups honour. Queries page results, count clashing accounts
 * and filter by province. Every account starts with "test_corp_" so the @After step can switch
 * them all off.
 */
package cn.dy.base.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cn.dy.base.HostTest;
import cn.dy.base.framework.host.Host;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.domain.Corporation;
import cn.dy.base.system.domain.Role;
import cn.dy.base.system.service.CorporationService;
import cn.dy.base.system.service.RoleService;

public class CorporationServiceTest extends HostTest {
	private CorporationService corps;

	@Before
	public void setUp() {
		corps = service(CorporationService.class);
		// Sets the calling staff and corporation for every service call in the test.
		context("staff_id", "1", "corp_id", "1");
	}

	/** their admin staff would make a plain "admin" login ambiguous in the other test classes */
	@After
	public void disableOwnCorporations() {
		// The backslash escapes "_", which LIKE would otherwise treat as a single-character
		// wildcard. Rows are disabled rather than deleted.
		jdbc.update("update sm_corporation_info set sts='N' where account like 'test\\_corp\\_%'");
	}

	/**
	 * Builds an enabled corporation granted two functions, in the "#"-separated form that fun_ids
	 * uses.
	 */
	private static Corporation corp(String account, String province) {
		Corporation c = new Corporation();
		c.setAccount(account);
		c.setName(account + "公司");
		c.setProvince_code(province);
		c.setSts("Y");
		c.setFun_ids("STAFF_MANAGE#ROLE_MANAGE");
		return c;
	}

	private static long admin(long corpId) {
		// JdbcTemplate.queryForLong throws unless exactly one row matches, so this also asserts
		// that the corporation has a single admin.
		return jdbc.queryForLong("select id from sm_staff_info where corp_id=? and account='admin'", corpId);
	}

	private static List<String> grants(long staffId) {
		// Rows with object_type 1 are keyed here by a staff id. Sorting by func_id makes the list
		// comparison independent of insert order.
		return jdbc.queryForList("select func_id from sm_authority_list where object_type=1 and object_id=? order by func_id", String.class, staffId);
	}

	@Test
	public void createWithAdminAndGrants() {
		long id = corps.createNewCorporation(corp("test_corp_c1", "440000"));
		Corporation got = corps.getCorporation(id);
		assertEquals("test_corp_c1", got.getAccount());
		// fun_ids is compared as a set because the order of its "#"-separated entries is not
		// fixed.
		assertEquals(new HashSet<String>(Arrays.asList("ROLE_MANAGE", "STAFF_MANAGE")), new HashSet<String>(Arrays.asList(got.getFun_ids().split("#"))));
		assertTrue(got.getFun_names().contains("角色管理||"));
		assertTrue(Host.GSON.toJson(got).contains("\"province_name\":\"广东省\""));
		long admin = admin(id);
		// The admin is created enabled ('Y') with a fixed stored password value, the same for
		// every new corporation.
		assertEquals("67db040b8fdd7b33ee421455cf3e8027", jdbc.queryForObject("select password from sm_staff_info where id=? and sts='Y'", String.class, admin));
		assertEquals(Arrays.asList("ROLE_MANAGE", "STAFF_MANAGE"), grants(admin));
	}

	@Test
	public void updateWithdrawsGrantsNoLongerGiven() {
		long id = corps.createNewCorporation(corp("test_corp_c2", "440000"));
		Role role = new Role();
		role.setName("test企业角色");
		role.setCorp_id(id);
		RoleService roles = service(RoleService.class);
		long roleId = roles.createNewRole(role, new String[] { "STAFF_MANAGE", "ROLE_MANAGE" });
		Corporation c = corp("test_corp_c2", "440000");
		c.setId(id);
		c.setName("test新名");
		c.setFun_ids("STAFF_MANAGE");
		corps.updateCorporation(c);
		Corporation got = corps.getCorporation(id);
		assertEquals("test新名", got.getName());
		// A single function still comes back with a trailing "#".
		assertEquals("STAFF_MANAGE#", got.getFun_ids());
		// The role was given both functions. Dropping ROLE_MANAGE from the corporation also
		// removes it from the role.
		assertEquals(Arrays.asList("STAFF_MANAGE"), roles.getRoleAuthorities(roleId));
		assertEquals(Arrays.asList("STAFF_MANAGE"), grants(admin(id)));
	}

	@Test
	public void deleteEnableAndAccountLookup() {
		long id = corps.createNewCorporation(corp("test_corp_c3", "440000"));
		// The lookup accepts either the numeric id as a string or the account itself.
		assertEquals("test_corp_c3", corps.getCorporationAccount(String.valueOf(id)));
		assertEquals("test_corp_c3", corps.getCorporationAccount("test_corp_c3"));
		corps.deleteCorporation(id);
		assertEquals("N", jdbc.queryForObject("select sts from sm_corporation_info where id=?", String.class, id));
		// Once sts is 'N' the lookup by id finds nothing. Enabling makes the account visible
		// again.
		assertNull(corps.getCorporationAccount(String.valueOf(id)));
		corps.enableCorporation(id);
		assertEquals("test_corp_c3", corps.getCorporationAccount("test_corp_c3"));
	}

	@Test
	public void pagedQueryCheckAndList() {
		long q1 = corps.createNewCorporation(corp("test_corp_q1", "440000"));
		corps.createNewCorporation(corp("test_corp_q2", "310000"));
		corps.createNewCorporation(corp("test_corp_q3", "110000"));
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("account", "test_corp_q");
		fields.put("pageNum", "2");
		fields.put("perPageSize", "2");
		Page<Corporation> page = corps.queryCorporation(fields);
		// Three accounts match the "test_corp_q" prefix. Page 2 with 2 per page holds only the
		// third record, and with this listing's order that record is q1, the first created.
		assertEquals(3, page.getTotal_count());
		assertEquals(1, page.getRecords().size());
		assertEquals(q1, page.getRecords().get(0).getId());

		Map<String, String> check = new HashMap<String, String>();
		check.put("account", "test_corp_q1");
		// With only an account, the check counts corporations already using it: 1. Adding corp_id
		// q1 stops q1 from counting against itself: 0.
		assertEquals(1, corps.checkCorporationInfo(check));
		check.put("corp_id", String.valueOf(q1));
		assertEquals(0, corps.checkCorporationInfo(check));

		// Null arguments leave those filters unused. Province 310000 narrows the three test
		// corporations to q2.
		List<Corporation> list = corps.queryCorporations("test_corp_q", null, "310000", null);
		assertEquals(1, list.size());
		assertEquals("test_corp_q2", list.get(0).getAccount());
	}
}
