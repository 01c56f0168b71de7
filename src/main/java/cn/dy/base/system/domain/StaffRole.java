/*
 * Serializable link between one role id and one staff id.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;

public class StaffRole implements Serializable{
	public int role_id;
	public int staff_id;
}
