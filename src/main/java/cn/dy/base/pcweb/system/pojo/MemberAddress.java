/*
 * Holds one delivery address for a member identified by open_id, the same key that
 * MemberService.getMemberAddr takes; addMemberAddr and updateMemberAddr receive the object whole.
 */
package cn.dy.base.pcweb.system.pojo;

import java.io.Serializable;

/**
 * 会员收货地址
 */
public class MemberAddress implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String open_id;
	/**
	 * A newly built address has is_first 0 until it is set.
	 */
	private int is_first;	// 1-默认地址
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public int getIs_first() {
		return is_first;
	}

	public void setIs_first(int is_first) {
		this.is_first = is_first;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
