/*
 * Holds one user login session: client IP, login, logout, pulse and current times, staff, corp,
 * user and department identity, a status string, token, signature and login method, plus an open
 * map of named attributes. State lists the status values and offers isOnline, and Permanent lists
 * Y and N. The accessors read and write single fields with no checks, and toString prints a subset
 * for logging.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Session implements Serializable {
	
	/**
	 * Fixed serial version; changing it makes previously serialized sessions fail to deserialize.
	 */
	private static final long serialVersionUID = 7162897282173813775L;
	
	/**
	 * 1800000 milliseconds is 30 minutes, matching the note; nothing in this class compares any of
	 * its times against it.
	 */
	public static final long MAX_INACTIVE_INTERVAL = 1800000;//30分钟
	
	public static class State{
		
		/**在线*/
		public final static String ONLINE = "ONLINE";
		
		/**正常退出*/
		public final static String EXITED  = "EXITED";
		
		/**超时退出*/
		public final static String TIMEOUT = "TIMEOUT";
		
		/**强制下线*/
		public final static String FORCE   = "FORCE";
		
		/**
		 * The constant is the receiver of equals, so a null state returns false rather than
		 * throwing; any other value, including EXITED, TIMEOUT and FORCE, counts as not online.
		 */
		public static boolean isOnline(String state){
			return ONLINE.equals(state);
		}
		
	}
	
	public static class Permanent{
		/**持续不断(永久)*/
		public final static String Y = "Y";
		
		/**断开(临时)*/
		public final static String N = "N";
	}
	
	private String client_ip;
	private Date login_time;
	private Date logout_time;
	private String permanent;
	private Date pulse_time;
	private long staff_id;
	private String staff_account;
	private long corp_id;
	private String corp_account;
	private String sts;
	private String token_id;


	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * A HashMap created per instance and not synchronized; because it is serialized with the
	 * session, every value stored must itself be serializable or writing the session fails.
	 */
	private Map<String, Object> attributes = new HashMap<String, Object>();

	private String signature;
	private Date   now_time;
	private String login_method;
	private long user_id;
	private String user_name;
	private long dept_id;
	private String dept_name;

	
	public String getClient_ip() {
		return client_ip;
	}
	public void setClient_ip(String client_ip) {
		this.client_ip = client_ip;
	}
	public Date getLogin_time() {
		return login_time;
	}
	public void setLogin_time(Date login_time) {
		this.login_time = login_time;
	}
	public Date getLogout_time() {
		return logout_time;
	}
	public void setLogout_time(Date logout_time) {
		this.logout_time = logout_time;
	}
	public String getPermanent() {
		return permanent;
	}
	public void setPermanent(String permanent) {
		this.permanent = permanent;
	}
	
	public Date getPulse_time() {
		return pulse_time;
	}
	public void setPulse_time(Date pulse_time) {
		this.pulse_time = pulse_time;
	}
	
	public long getStaff_id() {
		return staff_id;
	}
	public void setStaff_id(long staff_id) {
		this.staff_id = staff_id;
	}
	
	public String getStaff_account() {
		return staff_account;
	}
	public void setStaff_account(String staff_account) {
		this.staff_account = staff_account;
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
	public String getSts() {
		return sts;
	}
	public void setSts(String sts) {
		this.sts = sts;
	}
	
	public String getToken_id() {
		return token_id;
	}
	public void setToken_id(String token_id) {
		this.token_id = token_id;
	}
	
	/**
	 * Returns null both for an absent key and for a key stored with a null value; the two cases
	 * cannot be told apart here.
	 */
	public Object getAttributes(String key) {
		return attributes.get(key);
	}

	/**
	 * Replaces any earlier value under the same key; HashMap also accepts a null key.
	 */
	public void setAttribute(String key,Object value) {
		this.attributes.put(key, value);
	}
	public Date getNow_time() {
		return now_time;
	}
	public void setNow_time(Date now_time) {
		this.now_time = now_time;
	}
	public String getLogin_method() {
		return login_method;
	}
	public void setLogin_method(String login_method) {
		this.login_method = login_method;
	}
	public long getUser_id() {
		return user_id;
	}
	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public long getDept_id() {
		return dept_id;
	}

	public void setDept_id(long dept_id) {
		this.dept_id = dept_id;
	}

	public String getDept_name() {
		return dept_name;
	}

	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}

	@Override
	public String toString() {
		// Omits signature, login_method, user_name, dept_id and dept_name; the attributes map
		// prints through its own toString.
		return new StringBuilder()
				.append("Session [client_ip=").append(client_ip)
				.append(", login_time=").append(login_time)
				.append(", logout_time=").append(logout_time)
				.append(", permanent=").append(permanent)
				.append(", pulse_time=").append(pulse_time)
				.append(", staff_id=").append(staff_id)
				.append(", staff_account=").append(staff_account)
				.append(", corp_id=").append(corp_id)
				.append(", corp_account=").append(corp_account)
				.append(", sts=").append(sts)
				.append(", token_id=").append(token_id)
				.append(", attributes=").append(attributes)
				.append(",now_time=").append(now_time)
				.append(",user_id=").append(user_id)
				.append("]")
				.toString();
	}

}
