/*
 * Holds one function row. All fields are public and can be read or written directly; getters exist
 * only for id, parent_id and order_index.
 */
package cn.dy.base.system.domain;

import java.io.Serializable;

/**
 * 功能模块（字段即sm_function_info的列）
 */
public class Function implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String style;
	public String parent_id;
	public String content;
	public String target;
	public String width;
	public String height;
	public String image;
	public String description;
	public int order_index;
	public int sts;

	public String getId() {
		return id;
	}

	public String getParent_id() {
		return parent_id;
	}

	public int getOrder_index() {
		return order_index;
	}
}
