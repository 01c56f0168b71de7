/*
 * Holds one order line. order_id carries the id of the GoodOrder it belongs to, and the good's id
 * and name are copied onto the line with a count and a fee. num and fee are plain ints with no
 * range check, so zero or negative values pass through unchanged.
 */
package cn.dy.base.pcweb.system.pojo;

import java.io.Serializable;

/**
 * 订单明细
 */
public class GoodOrderDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String order_id;
	private String good_id;
	private String good_name;
	private int num;
	/**
	 * For example, 800 here means 8.00 yuan.
	 */
	private int fee;	// 单位分
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getGood_id() {
		return good_id;
	}

	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}

	public String getGood_name() {
		return good_name;
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getFee() {
		return fee;
	}

	public void setFee(int fee) {
		this.fee = fee;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
