/*
 * Exercises RoleService: create, read, update and delete, together with the function grants each
 * role holds; name uniqueness within a corporation; counting and paging; listing a role's users;
 * moving all staff from one role to another; and the role tree. setUp runs before each test,
 * fetching the service and acting as staff 1 of corp 1. Fixture rows use fixed ids in the 880xxx
 * range and names starting with test.
 */
package cn.dy.base.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import cn.dy.base.HostTest;
import cn.dy.base.framework.esb.def.ServiceBusinessException;
import cn.dy.base.framework.host.Host;
import cn.dy.base.system.common.Page;
import cn.dy.base.system.domain.Role;
import cn.dy.base.system.domain.ZTreeNode;
import cn.dy.base.system.service.RoleService;

public class RoleServiceTest extends HostTest {
	private RoleService roles;

	@Before
	public void setUp() {
		roles = service(RoleService.class);
		context("staff_id", "1", "corp_id", "1");
	}

	/**
	 * Sets only the name and the corporation, leaving every other field at the default of Role.
	 */
	private static Role role(String name, long corpId) {
		Role r = new Role();
		r.setName(name);
		r.setCorp_id(corpId);
		return r;
	}

	/**
	 * Sorts a copy so that grant lists can be compared without depending on their order; the list
	 * passed in is left as it was.
	 */
	private static List<String> sorted(List<String> list) {
		List<String> copy = new ArrayList<String>(list);
		Collections.sort(copy);
		return copy;
	}

	@Test
	public void createGetUpdateSetFunctionsDelete() {
		// createNewRole returns the new id and grants the listed function ids to the role.
		long id = roles.createNewRole(role("test管理", 1), new String[] { "STAFF_MANAGE", "ROLE_MANAGE" });
		assertEquals("test管理", roles.getRole(id).getName());
		assertEquals(Arrays.asList("ROLE_MANAGE", "STAFF_MANAGE"), sorted(roles.getRoleAuthorities(id)));
		assertTrue(roles.hasAuthority(id, "STAFF_MANAGE"));
		assertFalse(roles.hasAuthority(id, "PWD_CHANGE"));

		Role changed = role("test管理改", 1);
		changed.setId(id);
		// A null function array leaves the existing grants alone (two remain), while a non-null
		// array replaces them entirely.
		roles.updateRole(changed, null);
		assertEquals("test管理改", roles.getRole(id).getName());
		assertEquals(2, roles.getRoleAuthorities(id).size());
		roles.updateRole(changed, new String[] { "PWD_CHANGE" });
		assertEquals(Arrays.asList("PWD_CHANGE"), roles.getRoleAuthorities(id));
		// setRoleFunction takes an int id and likewise replaces the grant list.
		roles.setRoleFunction((int) id, new String[] { "STAFF_MANAGE" });
		assertEquals(Arrays.asList("STAFF_MANAGE"), roles.getRoleAuthorities(id));

		roles.deleteRole(id);
		assertNull(roles.getRole(id));
		// Grants are rows with object_type 2 and object_id equal to the role id; deleting the role
		// must leave none of them.
		assertEquals(0, jdbc.queryForInt("select count(*) from sm_authority_list where object_type=2 and object_id=?", id));
	}

	/**
	 * Role names must be unique per corporation, both on create and on rename.
	 */
	@Test
	public void duplicateNameRefusedWithinCorporation() {
		long a = roles.createNewRole(role("test重名", 1), null);
		long b = roles.createNewRole(role("test别名", 1), null);
		try {
			roles.createNewRole(role("test重名", 1), null);
			fail("duplicate created");
		} catch (ServiceBusinessException e) {
		}
		Role r = role("test重名", 1);
		r.setId(b);
		// Renaming role b onto a's name must throw ServiceBusinessException and leave b's name
		// unchanged.
		try {
			roles.updateRole(r, null);
			fail("renamed onto a taken name");
		} catch (ServiceBusinessException e) {
		}
		assertEquals("test别名", roles.getRole(b).getName());
		// Updating a with its own current name is accepted, so a role's own row does not count as
		// a clash.
		r.setId(a);
		roles.updateRole(r, null);
		// The same name in another corporation (880401) is allowed, and corp 1 still holds exactly
		// one role of that name.
		roles.createNewRole(role("test重名", 880401), null);
		assertEquals(1, jdbc.queryForInt("select count(*) from sm_role_info where name='test重名' and corp_id=1"));
	}

	@Test
	public void countAndPagedQuery() {
		for (int i = 1; i <= 3; i++) {
			roles.createNewRole(role("test分页" + i, 1), null);
		}
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("corp_id", "1");
		fields.put("role_name", "test分页");
		assertEquals(3, roles.countOfRole(fields));
		// Page 2 of size 2 over three matches gives offset 2, and the single row returned is the
		// third role created.
		fields.put("pageNum", "2");
		fields.put("perPageSize", "2");
		Page<Role> page = roles.queryRole(fields);
		assertEquals(3, page.getTotal_count());
		assertEquals(1, page.getRecords().size());
		assertEquals("test分页3", page.getRecords().get(0).getName());
	}

	@Test
	public void roleUsersAndReplaceStaffRole() {
		long from = roles.createNewRole(role("test旧角色", 1), null);
		long to = roles.createNewRole(role("test新角色", 1), null);
		// Two staff: 880101 is put in both roles and 880102 only in the old one.
		jdbc.update("insert into sm_staff_info (id, corp_id, account, sts) values (880101, 1, 'test_ru1', 'Y'), (880102, 1, 'test_ru2', 'Y')");
		jdbc.update("insert into sm_staff_role values (880101, ?), (880101, ?), (880102, ?)", from, to, from);
		// Contact, group and holder rows exist only for 880101, so 880102's row below has empty
		// strings in those columns.
		jdbc.update("insert into ecc_contact_info values (880101, 880101, 'test甲', 'S01', '2', 'Y')");
		jdbc.update("insert into ecc_contact_group values (880101, 'test部门', 'NORMAL')");
		jdbc.update("insert into ecc_contact_holder values (880101, 880101)");
		assertEquals(Arrays.asList(Arrays.asList("test旧角色", "test部门", "test甲", "S01", "test_ru1", "保安"),
				Arrays.asList("test旧角色", "", "", "", "test_ru2", "")), roles.queryRoleUsr("test旧角色", "test_ru"));

		// 880101 already holds the new role, yet the query returns one role_id per staff, so
		// moving the old grant leaves no duplicate row.
		roles.replaceStaffRoleId(String.valueOf(from), String.valueOf(to));
		assertEquals(Arrays.asList(to, to), jdbc.queryForList(
				"select role_id from sm_staff_role where staff_id in (880101, 880102) order by staff_id", Long.class));
		// The serialized role reports staff_num 2, counting each of the two staff once.
		assertTrue(Host.GSON.toJson(roles.getRole(to)).contains("\"staff_num\":2"));
	}

	@Test
	public void roleTreeHangsTopRolesUnderRoot() {
		long top = roles.createNewRole(role("test上级", 880402), null);
		// Built from JSON so that parent_id can be set to the top role.
		long child = roles.createNewRole(Host.GSON.fromJson("{\"name\":\"test下级\",\"corp_id\":880402,\"parent_id\":" + top + "}", Role.class), null);
		List<String> nodes = new ArrayList<String>();
		for (ZTreeNode n : roles.getFunTree(880402)) {
			// Each node is written as id<parent_id, so a single list comparison checks both the
			// order and the linkage.
			nodes.add(n.id + "<" + n.parent_id);
		}
		// A synthetic ROOT node with parent 0 comes first, the role without a parent hangs under
		// ROOT, and the child hangs under the top role.
		assertEquals(Arrays.asList("ROOT<0", top + "<ROOT", child + "<" + top), nodes);
	}
}
