/*
 * Exercises StaffService: creating staff with roles and direct function grants, reading them back
 * at three levels of detail, resolving authorities and menus, paging, updating, cancelling,
 * activating and deleting, and password handling, where passwords are stored as MD5 hex and new
 * ones arrive RSA-encrypted. Before the class a button function TEST_BTN is inserted, and
 * afterwards its grants and the function itself are removed. The static helpers staff, account and
 * password are also used by other test classes in this package.
 */
package cn.dy.base.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.dy.base.HostTest;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.domain.Staff;
import cn.dy.base.system.domain.StaffExt;
import cn.dy.base.system.service.StaffService;

public class StaffServiceTest extends HostTest {
	/**
	 * Counter behind account(), shared by every caller in the run, so each call returns a new
	 * account name.
	 */
	private static int seq;

	/** a button function (style 9) of this test only, outside the function tree */
	@BeforeClass
	public static void button() {
		// Its parent is TEST_NONE, an id the tests below expect no staff to hold.
		jdbc.update("insert into sm_function_info (id, name, style, parent_id, order_index) values ('TEST_BTN', 'test按钮', '9', 'TEST_NONE', 1)");
	}

	@AfterClass
	public static void dropButton() {
		// Grants on TEST_BTN are deleted together with the function, so later tests find neither.
		jdbc.update("delete from sm_authority_list where func_id='TEST_BTN'");
		jdbc.update("delete from sm_function_info where id='TEST_BTN'");
	}

	/**
	 * Builds a staff for corp 1 with status Y. The password is given in plain text, and the
	 * service is what stores its MD5 hash.
	 */
	static Staff staff(String account, String password) {
		Staff staff = new Staff();
		staff.setCorp_id(1);
		staff.setAccount(account);
		staff.setNickname("昵称" + account);
		staff.setPassword(password);
		staff.setSts("Y");
		return staff;
	}

	static String account() {
		return "test_staff" + (++seq);
	}

	/**
	 * Reads the stored hash straight from the table, because getStaff returns the password as
	 * null.
	 */
	static String password(long id) {
		return jdbc.queryForObject("select password from sm_staff_info where id=?", String.class, id);
	}

	@Test
	public void createGetDetailRolesAndAuthorities() {
		context("staff_id", "1", "corp_id", "1");
		StaffService service = service(StaffService.class);
		String account = account();
		// Gives the new staff role 1 and a direct grant of TEST_BTN.
		long id = service.createNewStaff(staff(account, "pw1"), new long[] { 1 }, new String[] { "TEST_BTN" });

		Staff staff = service.getStaff(id);
		assertEquals(account, staff.getAccount());
		assertEquals("platform", staff.getCorp_account());
		assertNull(staff.getPassword());
		Staff detail = service.getStaffDetail(id);
		// Unlike getStaff, the detail read includes the stored MD5 hash of the password.
		assertEquals(DigestUtils.md5Hex("pw1"), detail.getPassword());
		assertEquals("平台", detail.getCorp_name());
		StaffExt ext = service.getStaffDetailExt(id);
		// The ext fields are lists in which each id ends with '#' and each name ends with '||';
		// here each list has one entry.
		assertEquals("1#", ext.role_id);
		assertEquals("TEST_BTN#", ext.right_id);
		assertEquals("test按钮||", ext.right_name);

		assertEquals(Collections.singletonList(1L), service.getStaffRoles(id));
		assertTrue(service.isRole(id, 1));
		assertFalse(service.isRole(id, 2));
		List<String> authorities = service.getStaffAuthorities(id);
		// Authorities merge the direct TEST_BTN grant with functions that come through role 1,
		// such as STAFF_MANAGE and ROLE_MANAGE.
		assertTrue(authorities.containsAll(Arrays.asList("TEST_BTN", "STAFF_MANAGE")));
		assertTrue(service.hasAuthority(id, "TEST_BTN"));
		assertTrue(service.hasAuthority(id, "ROLE_MANAGE"));
		assertFalse(service.hasAuthority(id, "TEST_NONE"));
		// Menus leave out TEST_BTN even though the staff holds it, because it is a style-9 button.
		List<String> menus = service.getStaffMenus(id).stream().map(f -> f.id).collect(Collectors.toList());
		assertTrue(menus.contains("STAFF_MANAGE"));
		assertFalse(menus.contains("TEST_BTN"));

		// refused from LoginServiceTest returns the message of the refusal; creating a second
		// staff with the same account gives this message.
		assertEquals("已经存在帐号[" + account + "]", LoginServiceTest.refused(() -> service.createNewStaff(staff(account, "x"), null, null)));
	}

	@Test
	public void queryIsPaged() {
		StaffService service = service(StaffService.class);
		// A prefix that no other staff uses, so the like filter matches only the three staff
		// created here.
		String prefix = account() + "_";
		long last = 0;
		for (String s : new String[] { "a", "b", "c" }) {
			// last ends up as the id of the staff ending in c, which is the only record on page 2
			// at size 2.
			last = service.createNewStaff(staff(prefix + s, "pw"), null, null);
		}
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("like_staff_account", prefix);
		fields.put("pageNum", "2");
		fields.put("perPageSize", "2");
		Page<Staff> page = service.queryStaff(fields);
		assertEquals(3, page.getTotal_count());
		assertEquals(1, page.getRecords().size());
		assertEquals(last, page.getRecords().get(0).getId());
	}

	@Test
	public void updateCancelActivateDelete() {
		StaffService service = service(StaffService.class);
		long id = service.createNewStaff(staff(account(), "pw"), new long[] { 1 }, new String[] { "TEST_BTN" });
		Staff detail = service.getStaffDetail(id);
		detail.setNickname("改过");
		// An empty role array clears the roles and the grant array replaces the grants. detail
		// still carries the stored hash, and the password assertion that follows shows it is not
		// hashed a second time.
		service.updateStaff(detail, new long[0], new String[] { "STAFF_MANAGE" }, null, null);
		assertEquals("改过", service.getStaff(id).getNickname());
		assertEquals(DigestUtils.md5Hex("pw"), password(id));
		assertTrue(service.getStaffRoles(id).isEmpty());
		assertEquals(Collections.singletonList("STAFF_MANAGE"), service.getStaffAuthorities(id));
		detail.setPassword("pw2");
		// A plain password on update is stored as its MD5 hash.
		service.updateStaff(detail, null, null, null, null);
		assertEquals(DigestUtils.md5Hex("pw2"), password(id));

		service.cancelStaff(id);
		assertEquals("N", service.getStaff(id).getSts());
		service.activeStaff(id);
		assertEquals("Y", service.getStaff(id).getSts());
		assertEquals(DigestUtils.md5Hex("pw2"), password(id));
		// After deleteStaff the staff can still be read, with status N.
		service.deleteStaff(id);
		assertEquals("N", service.getStaff(id).getSts());
		// An unknown id is refused with a message naming the id.
		assertEquals("不存在该帐号[-7]", LoginServiceTest.refused(() -> service.cancelStaff(-7)));
	}

	@Test
	public void cancelAndActivateKeepTheDirectGrants() {
		StaffService service = service(StaffService.class);
		long id = service.createNewStaff(staff(account(), "pw"), new long[] { 1 }, new String[] { "TEST_BTN" });
		service.cancelStaff(id);
		service.activeStaff(id);
		assertTrue(service.getStaffAuthorities(id).contains("TEST_BTN"));
		assertEquals(Collections.singletonList(1L), service.getStaffRoles(id));
	}

	@Test
	public void passwordsInitAndModifyWithRsa() throws Exception {
		StaffService service = service(StaffService.class);
		// An empty password is replaced by the default 000000, and pwd_update_date stays null
		// until the password is modified.
		long id = service.createNewStaff(staff(account(), ""), null, null);
		assertEquals(DigestUtils.md5Hex("000000"), password(id));
		assertNull(service.getStaff(id).getPwd_update_date());

		// Passwords are RSA-encrypted with the service's public key before being passed in; a
		// wrong old password is refused.
		String oldPassword = encrypt(service.getRSAPublicKey(), "000000");
		String wrong = encrypt(service.getRSAPublicKey(), "nope");
		String newPassword = encrypt(service.getRSAPublicKey(), "new1");
		assertEquals("原始密码不正确", LoginServiceTest.refused(() -> service.modifyStaffPassword(id, newPassword, wrong)));
		// A successful modify stores the hash of the new password and sets pwd_update_date.
		service.modifyStaffPassword(id, newPassword, oldPassword);
		assertEquals(DigestUtils.md5Hex("new1"), password(id));
		assertNotNull(service.getStaff(id).getPwd_update_date());

		// initStaffPassword resets the password to the default 000000.
		service.initStaffPassword(id);
		assertEquals(DigestUtils.md5Hex("000000"), password(id));
	}
}
