/*
 * Serializable pair of a province code and its name.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;

public class ProvinceInfo implements Serializable{
	public String province_code;
	public String province_name;
}
