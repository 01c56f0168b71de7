/*
 * Carries one goods record as a plain serializable bean: each private field is read and written
 * only through a getter and setter that copy the value directly, with no validation, defaults or
 * derived values. The three numeric fields are primitive ints, so an unset value reads as 0, while
 * every String field starts as null until its setter is called.
 */
package cn.dy.base.pcweb.system.pojo;

import java.io.Serializable;

public class GoodInfo implements Serializable{
    /**
     * Fixed identifier for Java serialization; changing it makes GoodInfo objects serialized
     * earlier fail to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 4728827281996166174L;
    private String id;
    private String category_id;
    private String category_name;
    private String good_name;
    private String good_desc;
    private String pic_url;
    /**
     * good_unit, good_num and good_fee are primitive ints, so a record built without them still
     * reports 0, and their setters store negative numbers unchanged.
     */
    private int good_unit;
    private int good_num;
    private int good_fee;
    /**
     * is_out is a String rather than a boolean, so whatever code the caller stores is kept
     * verbatim and no value is rejected.
     */
    private String is_out;
    private String out_id;
    /**
     * Both timestamps are plain Strings; nothing in this class parses, compares or orders them.
     */
    private String create_time;
    private String update_time;
    private String merchant_id;
    private String sts;
    /**
     * Starts as null here, whereas MerchantInfo starts its super_id and out_id at "0".
     */
    private String super_id;

    public String getSuper_id() {
        return super_id;
    }

    public void setSuper_id(String super_id) {
        this.super_id = super_id;
    }

    public String getSts() {
        return sts;
    }

    public void setSts(String sts) {
        this.sts = sts;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getGood_name() {
        return good_name;
    }

    public void setGood_name(String good_name) {
        this.good_name = good_name;
    }

    public String getGood_desc() {
        return good_desc;
    }

    public void setGood_desc(String good_desc) {
        this.good_desc = good_desc;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public int getGood_unit() {
        return good_unit;
    }

    public void setGood_unit(int good_unit) {
        this.good_unit = good_unit;
    }

    public int getGood_num() {
        return good_num;
    }

    public void setGood_num(int good_num) {
        this.good_num = good_num;
    }

    public int getGood_fee() {
        return good_fee;
    }

    public void setGood_fee(int good_fee) {
        this.good_fee = good_fee;
    }

    public String getIs_out() {
        return is_out;
    }

    public void setIs_out(String is_out) {
        this.is_out = is_out;
    }

    public String getOut_id() {
        return out_id;
    }

    public void setOut_id(String out_id) {
        this.out_id = out_id;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }
}
