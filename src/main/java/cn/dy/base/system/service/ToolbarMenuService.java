/*
 * Declares per-staff toolbar menu calls: listing a staff member's toolbar menus within a corp as
 * maps, querying menu info as a RepMessage, and adding or removing a menu by corp, staff and menu
 * id.
 */
package cn.dy.base.system.service;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.framework.esb.def.RepMessage;

import java.util.List;
import java.util.Map;

public interface ToolbarMenuService {

    @ESBAnnotation(names = {"corp_id", "staff_id"})
    List<Map<String,Object>> queryStaffToolbarMenuInfo(String corp_id, String staff_id);


    @ESBAnnotation(names = {"staff_id"})
    RepMessage queryMenuInfo(String staff_id);


    /**
     * Only this call also takes a shortcut_key.
     */
    @ESBAnnotation(names = {"corp_id", "staff_id", "menu_id", "shortcut_key"})
    void addToolbarMenu(String corp_id, String staff_id, String menu_id, String shortcut_key);


    @ESBAnnotation(names = {"corp_id", "staff_id", "menu_id"})
    void delToolbarMenu(String corp_id, String staff_id, String menu_id);
}
