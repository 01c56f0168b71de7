/*
 * Serializable tree node with id and parent_id, names, style, order index, delete flag, status and
 * open and closed icons; toString prints only id, parent_id and name.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;

public class ZTreeNode implements Serializable {
	
	public String id;
	public String parent_id;
	public String name;
	public String dis_name;
	public String style;
	public int order_index;
	public int is_delete;
	public int sts;
	public String iconOpen;
	public String iconClose;

	@Override
	public String toString() {
		StringBuilder sb =  new StringBuilder();
		sb.append("id=").append(id);
		sb.append(",parent_id=").append(parent_id);
		sb.append(",name=").append(name);
		return sb.toString();
	}
}
