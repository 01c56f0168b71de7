/*
 * Serializable record of one login: token, staff and corp ids, client IP, login, logout and pulse
 * times, and permanent, status and method strings. Its fields are public and also have accessors,
 * so both paths read and write the same value.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;
import java.util.Date;

public class LoginInfo implements Serializable{
	public String token_id;
    /**
     * staff_id and corp_id are int here while Session holds them as long, so copying from a
     * Session needs an explicit narrowing cast, which drops the high bits of any id above
     * Integer.MAX_VALUE.
     */
    public int staff_id;
    public int corp_id;
    public String client_ip;
    public Date login_time;
    public Date logout_time;
    public Date pulse_time;
    public String permanent;
    public String sts;
    public String login_method;
    
    
	public String getToken_id() {
		return token_id;
	}
	public void setToken_id(String token_id) {
		this.token_id = token_id;
	}
	public int getStaff_id() {
		return staff_id;
	}
	public void setStaff_id(int staff_id) {
		this.staff_id = staff_id;
	}
	public int getCorp_id() {
		return corp_id;
	}
	public void setCorp_id(int corp_id) {
		this.corp_id = corp_id;
	}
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
	public Date getPulse_time() {
		return pulse_time;
	}
	public void setPulse_time(Date pulse_time) {
		this.pulse_time = pulse_time;
	}
	public String getPermanent() {
		return permanent;
	}
	public void setPermanent(String permanent) {
		this.permanent = permanent;
	}
	public String getSts() {
		return sts;
	}
	public void setSts(String sts) {
		this.sts = sts;
	}
	public String getLogin_method() {
		return login_method;
	}
	public void setLogin_method(String login_method) {
		this.login_method = login_method;
	}
    
}
