/*
 * Holds one merchant's takeaway settings as a serializable bean: service flags, the service
 * window, the minimum order amount, a delivery note, and the delivery charge with its waiver rule.
 * Every field is private and changes only through a plain getter and setter, with no validation or
 * derived values, so the fee and waiver rules in the field comments are not applied here. Strings
 * start null and ints start 0.
 */
package cn.dy.base.pcweb.system.pojo;

import java.io.Serializable;

public class TakeoutCfg implements Serializable  {
    private static final long serialVersionUID = 1L;
    private String id;
    private String merchant_id;
    private String is_out;              // 是否支持外卖
    /**
     * begin_time and end_time are ints with no unit or range check, and nothing requires
     * begin_time to be below end_time.
     */
    private int begin_time;             // 外卖开始时间
    private int end_time;               // 外卖截至时间
    private int fee_limit;              // 外卖起送金额
    private String description;         // 配送说明
    /**
     * is_out and is_instore are Strings stored exactly as given, so no flag value is normalized or
     * rejected.
     */
    private String is_instore;          // 是否支持到店自取
    private int dispatch_fee;           // 配送收费金额，单位分
    /**
     * dispatch_free_param only has meaning together with dispatch_free_type, yet the two setters
     * are independent: switching the type to 0 leaves the earlier param value in place.
     */
    private int dispatch_free_type;     // 免配送费类型，0-无；1-免费；2-优惠，3-满xx元免费
    private int dispatch_free_param;    // 优惠/免费金额，单位分，免配送费和满免时该值相同，都为金额；优惠时，该值为折扣值。
    public int getDispatch_fee() {
        return dispatch_fee;
    }
    public void setDispatch_fee(int dispatch_fee) {
        this.dispatch_fee = dispatch_fee;
    }
    public int getDispatch_free_type() {
        return dispatch_free_type;
    }
    public void setDispatch_free_type(int dispatch_free_type) {
        this.dispatch_free_type = dispatch_free_type;
    }
    public int getDispatch_free_param() {
        return dispatch_free_param;
    }
    public void setDispatch_free_param(int dispatch_free_param) {
        this.dispatch_free_param = dispatch_free_param;
    }
    public String getIs_instore() {
        return is_instore;
    }
    public void setIs_instore(String is_instore) {
        this.is_instore = is_instore;
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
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
    public String getIs_out() {
        return is_out;
    }
    public void setIs_out(String is_out) {
        this.is_out = is_out;
    }
    public int getBegin_time() {
        return begin_time;
    }
    public void setBegin_time(int begin_time) {
        this.begin_time = begin_time;
    }
    public int getEnd_time() {
        return end_time;
    }
    public void setEnd_time(int end_time) {
        this.end_time = end_time;
    }
    public int getFee_limit() {
        return fee_limit;
    }
    public void setFee_limit(int fee_limit) {
        // Accepts any int, including 0 or a negative amount; this class never compares an order
        // amount against it.
        this.fee_limit = fee_limit;
    }
    
}
