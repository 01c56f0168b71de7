/*
 * Serializable pair of a county code and its name.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;

public class CountyInfo implements Serializable{
	public String county_code;
	public String county_name;
}
