/*
 * Holds one goods category as plain string fields with getter and setter pairs, and
 * MerchantService passes it whole to addGoodCat and modifyGoodCat. merchant_id records the owning
 * merchant by id, and no field is checked for null or empty here.
 */
package cn.dy.base.pcweb.system.pojo;

import java.io.Serializable;

/**
 * 商品目录
 */
public class GoodCategory implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String merchant_id;
	private String category_name;
	private String description;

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

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
