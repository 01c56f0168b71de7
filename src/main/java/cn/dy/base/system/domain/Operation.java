/*
 * Holds one operation log row. The fields are public, and setters cover only the first nine;
 * user_id, user_name, dept_id and dept_name are assigned directly. The thirteen fields match the
 * column list that OperationControl uses for its backup copy.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 操作日志（字段即sm_operation_log的列）
 */
public class Operation implements Serializable {
	private static final long serialVersionUID = 1L;
	public long operation_id;
	public String operation_name;
	public int staff_id;
	public int corp_id;
	public String module;
	public String child_module;
	public String operation_obj;
	public Date operate_time;
	public String operate_content;
	public int user_id;
	public String user_name;
	public int dept_id;
	public String dept_name;

	public void setOperation_id(long operation_id) {
		this.operation_id = operation_id;
	}

	public void setOperation_name(String operation_name) {
		this.operation_name = operation_name;
	}

	public void setStaff_id(int staff_id) {
		this.staff_id = staff_id;
	}

	public void setCorp_id(int corp_id) {
		this.corp_id = corp_id;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public void setChild_module(String child_module) {
		this.child_module = child_module;
	}

	public void setOperation_obj(String operation_obj) {
		this.operation_obj = operation_obj;
	}

	public void setOperate_time(Date operate_time) {
		// The Date reference is stored as given, so later changes to the caller's Date object show
		// up in this record.
		this.operate_time = operate_time;
	}

	public void setOperate_content(String operate_content) {
		this.operate_content = operate_content;
	}
}
