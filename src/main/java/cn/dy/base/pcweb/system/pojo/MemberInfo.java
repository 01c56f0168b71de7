/*
 * Holds a member's profile keyed by open_id, with no separate id field. MemberService takes it
 * whole in addMemberInfo and updateMemberInfo and looks it up by openId in getMemberInfo. Every
 * field is a String, the dates included, so no format is checked here.
 */
package cn.dy.base.pcweb.system.pojo;

import java.io.Serializable;

/**
 * 会员信息
 */
public class MemberInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String open_id;
	private String card_no;
	private String name;
	private String mobile_no;
	/**
	 * pwd is stored and returned exactly as set; this class applies no transformation to it.
	 */
	private String pwd;
	private String birthday;
	private String create_time;
	private String update_time;

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}

	public String getCard_no() {
		return card_no;
	}

	public void setCard_no(String card_no) {
		this.card_no = card_no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile_no() {
		return mobile_no;
	}

	public void setMobile_no(String mobile_no) {
		this.mobile_no = mobile_no;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
}
