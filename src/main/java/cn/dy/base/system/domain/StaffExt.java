/*
 * Serializable flat view of a staff row widened with right_id and right_name; it mirrors the
 * fields of Staff but as public fields, and role_id is a String here rather than a long.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;
import java.util.Date;

public class StaffExt implements Serializable{
	public String account;
	public long corp_id;
	public String corp_account;
	public String corp_name;
	public String corp_short_name;
	public Date create_date;
	public long id;
	public String nickname;
	public String password;
	public Date pwd_update_date;
	public String sts;
	public String signature;
	public String call_out_nbr;
	public String role_id;
	public long usr_id;
	public String usr_name;
	public Date lock_time;
	public String contact_nbr;
	public String id_key;
	public Date syn_time;
	public String right_id;
	public String right_name;
}
