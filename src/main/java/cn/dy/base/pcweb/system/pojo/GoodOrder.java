/*
 * Carries the header fields of one order, which MerchantService.saveOrder receives together with a
 * list of string maps for its lines. The times are kept as strings, so this class enforces no
 * format. The int fields read 0 on a new object until they are set.
 */
package cn.dy.base.pcweb.system.pojo;

import java.io.Serializable;

/**
 * 点餐订单
 */
public class GoodOrder implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String merchant_id;
	/**
	 * A newly built order reads 0 here, which is not the takeout value 1.
	 */
	private int order_type;	// 1-外卖
	private String send_time;	// 送达时间
	private String order_time;
	private String update_time;
	/**
	 * For example, 1250 stands for 12.50 yuan, and an int caps a single order fee at 2147483647
	 * fen.
	 */
	private int fee;	// 单位分
	private int sts;
	private String table_no;
	private String tel;
	private String open_id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMerchant_id() {
		return merchant_id;
	}

	public void setMerchant_id(String merchant_id) {
		this.merchant_id = merchant_id;
	}

	public int getOrder_type() {
		return order_type;
	}

	public void setOrder_type(int order_type) {
		this.order_type = order_type;
	}

	public String getSend_time() {
		return send_time;
	}

	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public int getFee() {
		return fee;
	}

	public void setFee(int fee) {
		this.fee = fee;
	}

	public int getSts() {
		return sts;
	}

	public void setSts(int sts) {
		this.sts = sts;
	}

	public String getTable_no() {
		return table_no;
	}

	public void setTable_no(String table_no) {
		this.table_no = table_no;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getOpen_id() {
		return open_id;
	}

	public void setOpen_id(String open_id) {
		this.open_id = open_id;
	}
}
