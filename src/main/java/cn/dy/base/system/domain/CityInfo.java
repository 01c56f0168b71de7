/*
 * Serializable pair of a city code and its name.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;

public class CityInfo implements Serializable{
	public String city_code;
	public String city_name;
}
