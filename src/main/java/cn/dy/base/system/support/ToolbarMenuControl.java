/*
 * Keeps each operator's toolbar menu entries, keyed by corp_id, staff_id and menu_id with one
 * shortcut key each, in the sm_toolbar_menu table. Reads join these rows to sm_function_info.
 * Writes pass named parameters, built into a HashMap, through a fresh DBExecuteUtil on every call,
 * so calls share no state. queryMenuInfo asks StaffControl for the menus the operator may place
 * and wraps the outcome in a RepMessage: code "0" on success, or "-1" with the exception message
 * on failure.
 */
package cn.dy.base.system.support;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.esb.def.RepMessage;
import cn.dy.base.system.service.ToolbarMenuService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 工具栏快捷菜单：操作员把自己的菜单放到工具栏上，并设置快捷键
 */
public class ToolbarMenuControl implements ToolbarMenuService {
	/**
	 * Used only by queryMenuInfo, to log the exception it turns into a "-1" answer.
	 */
	protected static Logger logger = LoggerFactory.getLogger(ToolbarMenuControl.class);

	/**
	 * 操作员工具栏上的菜单：功能信息及快捷键，按功能顺序
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<Map<String, Object>> queryStaffToolbarMenuInfo(String corp_id, String staff_id) {
		// The keys must match the :corp_id and :staff_id placeholders in the SQL below, or the
		// named parameters stay unbound.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("corp_id", corp_id);
		params.put("staff_id", staff_id);
		// This is an inner join, so a toolbar row whose menu_id has no sm_function_info row is
		// left out. Each result row is a Map holding every function column plus shortcut_key, and
		// rows are sorted by the function's order_index, not by when they were added.
		List list = new DBExecuteUtil().queryList("select a.*, b.shortcut_key from sm_function_info a, sm_toolbar_menu b"
				+ " where a.id = b.menu_id and b.corp_id = :corp_id and b.staff_id = :staff_id order by a.order_index", params, Map.class);
		return list;
	}

	/**
	 * 操作员可放到工具栏上的菜单
	 */
	@Override
	public RepMessage queryMenuInfo(String staff_id) {
		RepMessage repMessage = new RepMessage();
		try {
			Map<String, Object> content = new HashMap<String, Object>();
			// The menu list goes under the "menus" key of the content.
			content.put("menus", new StaffControl().getStaffMenus1(staff_id));
			repMessage.setContent(content);
			repMessage.setResponse_code("0");
		} catch (Exception e) {
			logger.warn("查询菜单失败", e);
			// On failure no content is set here, so callers must check the response code before
			// reading content.
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("查询菜单失败");
			repMessage.setResponse_detail(e.getMessage());
		}
		return repMessage;
	}

	/**
	 * 把菜单放到工具栏上，已在工具栏上的菜单改用新的快捷键
	 */
	@Override
	public void addToolbarMenu(String corp_id, String staff_id, String menu_id, String shortcut_key) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("corp_id", corp_id);
		params.put("staff_id", staff_id);
		params.put("menu_id", menu_id);
		params.put("shortcut_key", shortcut_key);
		// "replace into" removes any row that collides on a primary or unique key before
		// inserting. That is how re-adding a menu replaces its shortcut key instead of adding a
		// second row.
		new DBExecuteUtil().executeSql("replace into sm_toolbar_menu(corp_id, staff_id, menu_id, shortcut_key)"
				+ " values(:corp_id, :staff_id, :menu_id, :shortcut_key)", params);
	}

	/**
	 * 把菜单从工具栏上移除
	 */
	@Override
	public void delToolbarMenu(String corp_id, String staff_id, String menu_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("corp_id", corp_id);
		params.put("staff_id", staff_id);
		params.put("menu_id", menu_id);
		// All three keys must match. A menu that is not on this operator's toolbar matches no
		// rows.
		new DBExecuteUtil().executeSql("delete from sm_toolbar_menu where corp_id = :corp_id and staff_id = :staff_id and menu_id = :menu_id", params);
	}
}
