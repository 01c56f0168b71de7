/*
 * Holds one role row with its enterprise and staff count. Getters exist only for id, name and
 * corp_id.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;

/**
 * 角色
 */
public class Role implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String name;
	private long corp_id;
	private String corp_name;
	private String description;
	private String can_update;
	private long staff_num;
	/** 上级角色，0为根 */
	private long parent_id;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCorp_id() {
		return corp_id;
	}

	public void setCorp_id(long corp_id) {
		this.corp_id = corp_id;
	}

	public void setCorp_name(String corp_name) {
		this.corp_name = corp_name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCan_update(String can_update) {
		this.can_update = can_update;
	}

	public void setStaff_num(long staff_num) {
		this.staff_num = staff_num;
	}
}
