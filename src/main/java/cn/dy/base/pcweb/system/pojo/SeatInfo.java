/*
 * Serializable record whose fields are public apart from accessors for sts, plus a copy method
 * that duplicates an instance field by field.
 */
package cn.dy.base.pcweb.system.pojo;

import java.io.Serializable;

public class SeatInfo implements Serializable {
	public String id;
	public String merchant_id;
	public String name;
	public String login_name;
	public String open_id;
	public String password;
	public String token_id;
	public long loginTime;
	public String login_id;
	public String corp_name;
	public String sts;

	public String getSts() {
		return sts;
	}

	public void setSts(String sts) {
		this.sts = sts;
	}

	/**
	 * Builds a new instance and assigns all eleven fields from this one; the Strings are shared
	 * but immutable, so reassigning a field on either object leaves the other unchanged. A field
	 * added to the class must also be added here, or copies silently get null or 0 for it.
	 */
	public SeatInfo copy() {
		SeatInfo newSeatInfo = new SeatInfo();
		newSeatInfo.id = id;
		newSeatInfo.merchant_id = merchant_id;
		newSeatInfo.name = name;
		newSeatInfo.login_name = login_name;
		newSeatInfo.token_id = token_id;
		newSeatInfo.open_id = open_id;
		newSeatInfo.password = password;
		newSeatInfo.loginTime = loginTime;
		newSeatInfo.corp_name = corp_name;
		newSeatInfo.login_id = login_id;
		newSeatInfo.sts = sts;
		return newSeatInfo;
	}

}
