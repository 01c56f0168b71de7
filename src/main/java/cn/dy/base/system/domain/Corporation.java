/*
 * Carries one enterprise record: its identity, names, contact and location codes, classification
 * and size figures, plus display names and the granted functions. Only id, account, name, fun_ids
 * and fun_names have getters; the other fields are reached through setters. Java serialization
 * still writes every private field, whether or not it has a getter. The numeric fields read 0 on a
 * new object.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;

/**
 * 企业（前26个字段即sm_corporation_info的列）
 */
public class Corporation implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * A new object has id 0 until setId is called.
	 */
	private long id;
	private String account;
	private String name;
	private String short_name;
	private String english_name;
	private String slogan;
	private String logo;
	private String province_code;
	private String city_code;
	private String county_code;
	private String linkman;
	private String address;
	private String postcode;
	private String phone_nbr;
	private String fax;
	private String email;
	private String website;
	private String org_nature;
	private String trade_type1;
	private String trade_type2;
	/**
	 * These int counts accept any value, negatives included, with no check here.
	 */
	private int registered_capital;
	private int employee_num;
	private int computer_num;
	private String introduction;
	private String sts;
	private String call_out_nbr;
	/**
	 * Fields from here on lie beyond the 26 table columns, so they travel with a record rather
	 * than being stored in sm_corporation_info.
	 */
	private String province_name;
	private String city_name;
	private String county_name;
	private String org_nature_name;
	private String trade_type1_name;
	private String trade_type2_name;
	/** 授权的功能，以#分隔 */
	private String fun_ids;
	private String fun_names;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	public void setEnglish_name(String english_name) {
		this.english_name = english_name;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public void setProvince_code(String province_code) {
		this.province_code = province_code;
	}

	public void setCity_code(String city_code) {
		this.city_code = city_code;
	}

	public void setCounty_code(String county_code) {
		this.county_code = county_code;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public void setPhone_nbr(String phone_nbr) {
		this.phone_nbr = phone_nbr;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setOrg_nature(String org_nature) {
		this.org_nature = org_nature;
	}

	public void setTrade_type1(String trade_type1) {
		this.trade_type1 = trade_type1;
	}

	public void setTrade_type2(String trade_type2) {
		this.trade_type2 = trade_type2;
	}

	public void setRegistered_capital(int registered_capital) {
		this.registered_capital = registered_capital;
	}

	public void setEmployee_num(int employee_num) {
		this.employee_num = employee_num;
	}

	public void setComputer_num(int computer_num) {
		this.computer_num = computer_num;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public void setSts(String sts) {
		this.sts = sts;
	}

	public void setCall_out_nbr(String call_out_nbr) {
		this.call_out_nbr = call_out_nbr;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public void setCounty_name(String county_name) {
		this.county_name = county_name;
	}

	public String getFun_ids() {
		return fun_ids;
	}

	public void setFun_ids(String fun_ids) {
		this.fun_ids = fun_ids;
	}

	public String getFun_names() {
		return fun_names;
	}

	public void setFun_names(String fun_names) {
		this.fun_names = fun_names;
	}
}
