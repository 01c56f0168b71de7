/*
 * Holds one staff account within a corp: login account, corp identity and names, nickname,
 * password and its update date, status, signature, call-out and contact numbers, role and user
 * links, and lock and sync times. Each field is private behind a plain getter and setter with no
 * checks or derived values, and toString prints a subset.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;
import java.util.Date;

public class Staff implements Serializable{

	/**
	 * Fixed serial version; changing it breaks deserialization of earlier serialized staff.
	 */
	private static final long serialVersionUID = 8823202313972037801L;

	/**
	 * String codes for sts: Y, N and L, with the meaning given on each constant.
	 */
	public static final class Status{
		/**正常*/
		public final static String Y = "Y";
		/**删除*/
		public final static String N = "N";
		/**锁定*/
		public final static String L = "L";
    }
	
	private String account;
	/**
	 * corp_account, corp_name and corp_short_name are held alongside corp_id as separate copies;
	 * setCorp_id does not refresh them.
	 */
	private long corp_id;
	private String corp_account;
	private String corp_name;
	private String corp_short_name;
	private Date create_date;
	private long id;
	private String nickname;
	private String password;
	/**
	 * setPassword does not touch pwd_update_date, so a password change has to set both.
	 */
	private Date pwd_update_date;
	/**
	 * Meant to hold one of the Status codes; nothing in this class checks the value given to
	 * setSts.
	 */
	private String sts;
	private String signature;
	private String call_out_nbr;
	/**
	 * role_id and usr_id are long here, while StaffExt keeps role_id as a String, so moving data
	 * between the two needs a conversion.
	 */
	private long role_id;
	private long usr_id;
	private String usr_name;
	private Date lock_time;
	private String contact_nbr;
	private String id_key;
	private Date syn_time;

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public long getCorp_id() {
		return corp_id;
	}
	public void setCorp_id(long corp_id) {
		this.corp_id = corp_id;
	}
	public String getCorp_account() {
		return corp_account;
	}
	public void setCorp_account(String corp_account) {
		this.corp_account = corp_account;
	}
	public String getCorp_name() {
		return corp_name;
	}
	public void setCorp_name(String corp_name) {
		this.corp_name = corp_name;
	}
	public String getCorp_short_name() {
		return corp_short_name;
	}
	public void setCorp_short_name(String corp_short_name) {
		this.corp_short_name = corp_short_name;
	}
	public Date getCreate_date() {
		return create_date;
	}
	public void setCreate_date(Date create_date) {
		this.create_date = create_date;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public Date getPwd_update_date() {
		return pwd_update_date;
	}
	public void setPwd_update_date(Date pwd_update_date) {
		this.pwd_update_date = pwd_update_date;
	}
	public String getSts() {
		return sts;
	}
	public void setSts(String sts) {
		this.sts = sts;
	}
	public String getCall_out_nbr() {
		return call_out_nbr;
	}
	public void setCall_out_nbr(String call_out_nbr) {
		this.call_out_nbr = call_out_nbr;
	}
	public long getRole_id() {
		return role_id;
	}
	public void setRole_id(long role_id) {
		this.role_id = role_id;
	}
	public long getUsr_id() {
		return usr_id;
	}
	public void setUsr_id(long usr_id) {
		this.usr_id = usr_id;
	}
	public String getUsr_name() {
		return usr_name;
	}
	public void setUsr_name(String usr_name) {
		this.usr_name = usr_name;
	}
	public Date getLock_time() {
		return lock_time;
	}

	public void setLock_time(Date lock_time) {
		this.lock_time = lock_time;
	}

	public String getContact_nbr() {
		return contact_nbr;
	}

	public void setContact_nbr(String contact_nbr) {
		this.contact_nbr = contact_nbr;
	}

	public String getId_key() {
		return id_key;
	}

	public void setId_key(String id_key) {
		this.id_key = id_key;
	}

	public Date getSyn_time() {
		return syn_time;
	}

	public void setSyn_time(Date syn_time) {
		this.syn_time = syn_time;
	}

	@Override
	public String toString() {
		// Prints account through signature only; call_out_nbr, role_id, usr_id, usr_name,
		// lock_time, contact_nbr, id_key and syn_time are left out.
		return new StringBuilder()
				.append("Staff [account=").append(account)
				.append(", corp_id=").append(corp_id)
				.append(", corp_account=").append(corp_account)
				.append(", corp_name=").append(corp_name)
				.append(", corp_short_name=").append(corp_short_name)
				.append(", create_date=").append(create_date)
				.append(", id=").append(id)
				.append(", nickname=").append(nickname)
				.append(", password=").append(password)
				.append(", pwd_update_date=").append(pwd_update_date)
				.append(", sts=").append(sts)
				.append(", signature=").append(signature)
				.append("]")
				.toString();
	}

}
