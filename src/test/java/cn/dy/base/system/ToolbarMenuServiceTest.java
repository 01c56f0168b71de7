/*
 * Checks the shortcut toolbar of one merchant staff: adding entries, re-adding a function with a
 * new key, deleting an entry, the order in which entries are listed, and the list of functions the
 * merchant may choose from.
 */
package cn.dy.base.system;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import cn.dy.base.HostTest;
import cn.dy.base.framework.esb.def.RepMessage;
import cn.dy.base.system.domain.Function;
import cn.dy.base.system.service.ToolbarMenuService;

public class ToolbarMenuServiceTest extends HostTest {

	/**
	 * Joins id=shortcut_key pairs into one string, so a single assertion checks both the order and
	 * the keys.
	 */
	private static String keys(List<Map<String, Object>> menus) {
		return menus.stream().map(m -> m.get("id") + "=" + m.get("shortcut_key")).collect(Collectors.joining(","));
	}

	@Test
	public void addReplaceDeleteAndTheMenusToChooseFrom() {
		// Merchant test_tbm has staff test_tb and is allowed the two functions that are added to
		// the toolbar below.
		jdbc.update("insert into wx_merchant_staff_info (id, merchant_id, name, login_name) values ('test_tb', 'test_tbm', 'test', 'test_tb')");
		jdbc.update("insert into sm_merchant_fun (merchant_id, fun_id) values ('test_tbm', 'ROLE_MANAGE'), ('test_tbm', 'STAFF_MANAGE')");
		ToolbarMenuService toolbar = service(ToolbarMenuService.class);
		toolbar.addToolbarMenu("test_tbm", "test_tb", "ROLE_MANAGE", "F3");
		toolbar.addToolbarMenu("test_tbm", "test_tb", "STAFF_MANAGE", "F2");
		List<Map<String, Object>> menus = toolbar.queryStaffToolbarMenuInfo("test_tbm", "test_tb");
		// STAFF_MANAGE is listed first although it was added second.
		assertEquals("STAFF_MANAGE=F2,ROLE_MANAGE=F3", keys(menus));
		assertEquals("system/staff.html", menus.get(0).get("content"));
		// Adding a function that is already on the toolbar changes its key rather than adding a
		// second entry.
		toolbar.addToolbarMenu("test_tbm", "test_tb", "STAFF_MANAGE", "F9");
		toolbar.delToolbarMenu("test_tbm", "test_tb", "ROLE_MANAGE");
		assertEquals("STAFF_MANAGE=F9", keys(toolbar.queryStaffToolbarMenuInfo("test_tbm", "test_tb")));

		// queryMenuInfo answers with response code "0", and its content map holds the choosable
		// functions under the key menus.
		RepMessage answer = toolbar.queryMenuInfo("test_tb");
		assertEquals("0", answer.getResponse_code());
		@SuppressWarnings("unchecked")
		List<Function> choices = (List<Function>) answer.getContent().get("menus");
		assertEquals(Arrays.asList("STAFF_MANAGE", "ROLE_MANAGE"), choices.stream().map(f -> f.id).collect(Collectors.toList()));
	}
}
