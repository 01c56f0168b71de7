/*
 * Serializable record of one logged operation: operator account, names and user id, corp name,
 * time, module and child module, target object, operation name and content.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;
import java.util.Date;

public class OperationExt implements Serializable{
	public long operation_id;
	public String account;
	public String user_name;
	public Date operate_time;
	public String module;
	public String child_module;
	public String operation_obj;
	public String operation_name;
	public String operate_content;
	public String corp_name;
	public int user_id;
	public String nickname;
}
