/*
 * Serializable tree node for dictionary data: id and parent_id, names, icon paths, an int status
 * and the DictItem it wraps; toString prints only id, parent_id and name.
 */
package cn.dy.base.system.domain;

import cn.dy.base.framework.dict.DictItem;

import java.io.Serializable;

public class DictNode implements Serializable {
	
	public String id;
	public String parent_id;
	public String name;
	public String dis_name;
	/**
	 * Starts as "2" when not assigned, unlike ZTreeNode whose style starts null.
	 */
	public String style = "2";
	public int sts;
	public String iconOpen;
	public String icon;
	public String iconClose;
	public DictItem dictItem;
	
	@Override
	public String toString() {
		StringBuilder sb =  new StringBuilder();
		sb.append("id=").append(id);
		sb.append(",parent_id=").append(parent_id);
		sb.append(",name=").append(name);
		return sb.toString();
	}
}
