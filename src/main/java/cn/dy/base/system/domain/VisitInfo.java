/*
 * Serializable record of one function visit: an id, visit time, function id and URL, the session
 * token, staff, corp and user ids, client IP, and the staff's nickname and account. Each field is
 * public and also has a getter and setter, so both paths touch the same value; nothing is checked
 * or derived.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;
import java.util.Date;

public class VisitInfo implements Serializable{

	/**
	 * The id is a String here, unlike the numeric ids on the same record.
	 */
	public String id;
	public Date visit_time;
	public String fun_id;
	public String fun_url;
	public String token_id;
	/**
	 * staff_id, corp_id and user_id are int, so values taken from the long fields of Session need
	 * a narrowing cast.
	 */
	public int staff_id;
	public int corp_id;
	public String client_ip;
	public int user_id;
	public String staff_nickname;
	public String staff_account;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Date getVisit_time() {
		return visit_time;
	}
	public void setVisit_time(Date visit_time) {
		this.visit_time = visit_time;
	}
	public String getFun_id() {
		return fun_id;
	}
	public void setFun_id(String fun_id) {
		this.fun_id = fun_id;
	}
	public String getFun_url() {
		return fun_url;
	}
	public void setFun_url(String fun_url) {
		this.fun_url = fun_url;
	}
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
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getStaff_nickname() {
		return staff_nickname;
	}
	public void setStaff_nickname(String staff_nickname) {
		this.staff_nickname = staff_nickname;
	}
	public String getStaff_account() {
		return staff_account;
	}
	public void setStaff_account(String staff_account) {
		this.staff_account = staff_account;
	}
	
	
	
	
}
