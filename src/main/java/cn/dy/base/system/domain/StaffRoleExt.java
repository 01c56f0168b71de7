/*
 * Serializable row joining a staff-role link with role, department, user, account and user-type
 * names.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;

public class StaffRoleExt implements Serializable{
	public int staff_id;
	public int role_id;
	public String role_name;
	public String dept_name;
	public String usr_name;
	public String staff_code;
	public String account;
	public String usr_type_name;
}
