/*
 * Holds one merchant's configuration as a serializable bean: public-account identity and
 * credentials, message and request quotas with their usage counters, store details, and two sets
 * of payment parameters. Each private field is read and written only through a plain getter and
 * setter that copy the value without checks, so the class enforces none of the ranges or codes
 * described in its field comments. Almost every String field starts as "" and every int as 0, so
 * an untouched instance returns empty values rather than null. The exceptions are id, which starts
 * null, and super_id and out_id, which start as "0".
 */
package cn.dy.base.pcweb.system.pojo;

import java.io.Serializable;

public class MerchantInfo implements Serializable {
    /**
     * Serialization identifier fixed at 1; changing it stops MerchantInfo objects serialized
     * earlier from being read back.
     */
    private static final long serialVersionUID = 1L;
    private String   id;
    private int      uId      = 0;            // 商户关联用户id
    private String   wxName   = "";           // 微信账号名称
    private String   wxId     = "";           // 微信ID,微公号的ID
    private String   yixinId  = "";           // 微信小ID号ID2
    private String   weixinCode = "";         // 微信原始ID
    private String   wxPwd    = "";           // 个人号才有的密码，公号的密码     
    private String   headerpic   = "";        // 微信的头像
    private String   apiurl      = "";        // 接口的地址
    private String   wxToken     = "";        // 认证的时候需要的验证信息
    private String   wxProvince  = "";        // 注册的省份
    private String   wxCity      = "";        // 注册的城市
    private String   AppId       = "";        // 公众号id  
    private String   AppSecret   = "";        // 公众号密码
    private String   Access_Token = "";       // AccessToken
    private String   openIdStr    = "";       // OpenId
    private String   createDate   = "";       // 创建的日期，
    private String   endDate   = "";          // 失效的日期
   
    // 配置微信的短信的最大数量限制
    private int      wenziMaxNum   = 0;       // 文字消息最大条数
    private int      tuwenMaxNum   = 0;       // 图文消息最大条数
    private int      yuyinMaxNum   = 0;       // 语音消息最大条数
    
    // 配置默认当前已经使用的数量
    private int      wenziDefineNum  = 0;     // 默认设定文字消息的统计数目
    /**
     * wenziDefineNum, tuwenDefineNum and yuyinDefineNum are set independently of the matching
     * MaxNum limits above; the class neither compares nor increments them.
     */
    private int      tuwenDefineNum  = 0;     // 默认设定图文消息的统计数目
    private int      yuyinDefineNum   = 0;    // 默认设定语音消息的统计数目        
    
    // 配置微信网页被访问的最大条数
    private int      requestTTNum       = 0;  // 统计网页请求的参数  
    private int      requestUsedNum     = 0;  // 统计网页请求使用的数量
    
    //短信内容 
    private int      smsTTNum           = 0;  // 短信总数量  
    /**
     * Totals and used counts are separate ints with independent setters, and nothing keeps a used
     * count at or below its total, so storing 120 used against a total of 100 is accepted as is.
     */
    private int      smsUsedNum         = 0;  // 短信已使用的数量    
    
    private String   isDelete           = ""; // 是否已经删除
    private String   deleteDate         = ""; // 删除日期
    /**
     * No constants are defined for wxType, so any int is stored; 0 is also what a never-set
     * instance reports.
     */
    private int      wxType             = 0;  // 微信公众平台认证的类型
    
    private String   remark             = ""; // 公众号的类型主要是：个人号，企业号，招聘号等
    private int      seq                = 0;  // 信息顺序
    private String   extStr             = ""; // 额外的字段参数
    private String   managemode         = ""; // 管理模式
    private String   extStr3            = ""; // 扩展
    
    private int      shopType           = 0;  // 商户类型,0未确定,1PC端商户,2移动端生活服务商户
    /**
     * The setters do not check the codes listed for shopType and sts, so values outside 0 to 2 are
     * stored as given; sts is an int here, while GoodInfo and SeatInfo keep sts as a String.
     */
    private int      sts                = 0;  // 0:未认证;1:已认证；2：注销
    private String   Signature          = ""; // 商户签名
    private String   Memberno           = ""; // 商户会员号
    private String   shopPic            = ""; // 门店图片
    private String   shopName            = ""; // 门店名称
    
    /**
     * 商户二级参数
     * **/
    private String     v2_PartnerID    = "";  //商户号
    private String     v2_PartnerKey   = "";  //API密钥
    /**             V3版本参数            **/
    private String     v3_MchId          = "";    //商户号
    private String     v3_Key            = "";    //API密钥    
    /**
     * The v2 and v3 credential fields are all kept whatever wxpay_version holds, and the version
     * string is stored without being checked against v2 or v3.
     */
    private String    wxpay_version      = "";//微信支付版本,v2或v3
    private String    v2_PaySignKey      = "";//key为v2版本支付paySign签名值，可空
    private String   customerOpen = ""; //客服开关，模版开关
    private String   customerOpenKey = "";//模版开关key
    /**
     * super_id and out_id default to the string "0" rather than "", so an emptiness test on a
     * fresh instance finds them non-empty.
     */
    private String super_id = "0";//超级商户编号，仅en时有效
    private String out_id = "0";//外部商户编号，en的商户编号
    public String getManagemode() {
        return managemode;
    }
    public void setManagemode(String managemode) {
        this.managemode = managemode;
    }
    public String getSuper_id() {
        return super_id;
    }
    public void setSuper_id(String super_id) {
        this.super_id = super_id;
    }
    public String getOut_id() {
        return out_id;
    }
    public void setOut_id(String out_id) {
        this.out_id = out_id;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    /**
     * The accessors keep a lowercase u (getuId, setuId); under JavaBeans naming rules this pair
     * maps to the property uId, and renaming them to getUId and setUId would map to UId instead.
     */
    public int getuId() {
        return uId;
    }
    public void setuId(int uId) {
        this.uId = uId;
    }
    public String getWxName() {
        return wxName;
    }
    public void setWxName(String wxName) {
        this.wxName = wxName;
    }
    public String getWxId() {
        return wxId;
    }
    public void setWxId(String wxId) {
        this.wxId = wxId;
    }
    public String getYixinId() {
        return yixinId;
    }
    public void setYixinId(String yixinId) {
        this.yixinId = yixinId;
    }
    public String getWeixinCode() {
        return weixinCode;
    }
    public void setWeixinCode(String weixinCode) {
        this.weixinCode = weixinCode;
    }
    public String getWxPwd() {
        return wxPwd;
    }
    public void setWxPwd(String wxPwd) {
        this.wxPwd = wxPwd;
    }
    public String getHeaderpic() {
        return headerpic;
    }
    public void setHeaderpic(String headerpic) {
        this.headerpic = headerpic;
    }
    public String getApiurl() {
        return apiurl;
    }
    public void setApiurl(String apiurl) {
        this.apiurl = apiurl;
    }
    public String getWxToken() {
        return wxToken;
    }
    public void setWxToken(String wxToken) {
        this.wxToken = wxToken;
    }
    public String getWxProvince() {
        return wxProvince;
    }
    public void setWxProvince(String wxProvince) {
        this.wxProvince = wxProvince;
    }
    public String getWxCity() {
        return wxCity;
    }
    public void setWxCity(String wxCity) {
        this.wxCity = wxCity;
    }
    public String getAppId() {
        return AppId;
    }
    /**
     * The parameter appId differs from the field AppId only in case, so the unqualified assignment
     * writes the field; renaming the parameter to AppId would make the line assign the parameter
     * to itself and leave the field unchanged.
     */
    public void setAppId(String appId) {
        AppId = appId;
    }
    public String getAppSecret() {
        return AppSecret;
    }
    public void setAppSecret(String appSecret) {
        AppSecret = appSecret;
    }
    public String getAccess_Token() {
        return Access_Token;
    }
    /**
     * Same case-only split as setAppId: the parameter access_Token and the field Access_Token are
     * distinct names, which is what lets the assignment work without this.
     */
    public void setAccess_Token(String access_Token) {
        Access_Token = access_Token;
    }
    public String getOpenIdStr() {
        return openIdStr;
    }
    public void setOpenIdStr(String openIdStr) {
        this.openIdStr = openIdStr;
    }
    public String getCreateDate() {
        return createDate;
    }
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
    public String getEndDate() {
        return endDate;
    }
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
    public int getWenziMaxNum() {
        return wenziMaxNum;
    }
    public void setWenziMaxNum(int wenziMaxNum) {
        this.wenziMaxNum = wenziMaxNum;
    }
    public int getTuwenMaxNum() {
        return tuwenMaxNum;
    }
    public void setTuwenMaxNum(int tuwenMaxNum) {
        this.tuwenMaxNum = tuwenMaxNum;
    }
    public int getYuyinMaxNum() {
        return yuyinMaxNum;
    }
    public void setYuyinMaxNum(int yuyinMaxNum) {
        this.yuyinMaxNum = yuyinMaxNum;
    }
    public int getWenziDefineNum() {
        return wenziDefineNum;
    }
    public void setWenziDefineNum(int wenziDefineNum) {
        this.wenziDefineNum = wenziDefineNum;
    }
    public int getTuwenDefineNum() {
        return tuwenDefineNum;
    }
    public void setTuwenDefineNum(int tuwenDefineNum) {
        this.tuwenDefineNum = tuwenDefineNum;
    }
    public int getYuyinDefineNum() {
        return yuyinDefineNum;
    }
    public void setYuyinDefineNum(int yuyinDefineNum) {
        this.yuyinDefineNum = yuyinDefineNum;
    }
    public int getRequestTTNum() {
        return requestTTNum;
    }
    public void setRequestTTNum(int requestTTNum) {
        this.requestTTNum = requestTTNum;
    }
    public int getRequestUsedNum() {
        return requestUsedNum;
    }
    public void setRequestUsedNum(int requestUsedNum) {
        this.requestUsedNum = requestUsedNum;
    }
    public int getSmsTTNum() {
        return smsTTNum;
    }
    public void setSmsTTNum(int smsTTNum) {
        this.smsTTNum = smsTTNum;
    }
    public int getSmsUsedNum() {
        return smsUsedNum;
    }
    public void setSmsUsedNum(int smsUsedNum) {
        // Replaces the counter rather than adding to it; to record one more message a caller has
        // to read, add and set, so 30 becomes 31 only through setSmsUsedNum(getSmsUsedNum() + 1).
        this.smsUsedNum = smsUsedNum;
    }
    public String getIsDelete() {
        return isDelete;
    }
    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }
    public String getDeleteDate() {
        return deleteDate;
    }
    public void setDeleteDate(String deleteDate) {
        this.deleteDate = deleteDate;
    }
    public int getWxType() {
        return wxType;
    }
    public void setWxType(int wxType) {
        this.wxType = wxType;
    }
    public String getRemark() {
        return remark;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
    /**
     * seq is a plain int, and the class enforces no uniqueness or ordering on it.
     */
    public int getSeq() {
        return seq;
    }
    public void setSeq(int seq) {
        this.seq = seq;
    }
    public String getExtStr() {
        return extStr;
    }
    /**
     * extStr and extStr3 are stored unparsed; the class never reads any structure inside them.
     */
    public void setExtStr(String extStr) {
        this.extStr = extStr;
    }
    public String getExtStr3() {
        return extStr3;
    }
    public void setExtStr3(String extStr3) {
        this.extStr3 = extStr3;
    }
    public int getShopType() {
        return shopType;
    }
    public void setShopType(int shopType) {
        this.shopType = shopType;
    }
    public int getSts() {
        return sts;
    }
    public void setSts(int sts) {
        this.sts = sts;
    }
    public String getSignature() {
        return Signature;
    }
    /**
     * Like setAppId, this relies on the parameter signature differing in case from the field
     * Signature; setMemberno below works the same way with Memberno.
     */
    public void setSignature(String signature) {
        Signature = signature;
    }
    public String getMemberno() {
        return Memberno;
    }
    public void setMemberno(String memberno) {
        Memberno = memberno;
    }
    public String getShopPic() {
        return shopPic;
    }
    public void setShopPic(String shopPic) {
        this.shopPic = shopPic;
    }
    public String getShopName() {
        return shopName;
    }
    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
    public String getV2_PartnerID() {
        return v2_PartnerID;
    }
    public void setV2_PartnerID(String v2_PartnerID) {
        this.v2_PartnerID = v2_PartnerID;
    }
    public String getV2_PartnerKey() {
        return v2_PartnerKey;
    }
    public void setV2_PartnerKey(String v2_PartnerKey) {
        this.v2_PartnerKey = v2_PartnerKey;
    }
    public String getV3_MchId() {
        return v3_MchId;
    }
    public void setV3_MchId(String v3_MchId) {
        this.v3_MchId = v3_MchId;
    }
    public String getV3_Key() {
        return v3_Key;
    }
    public void setV3_Key(String v3_Key) {
        this.v3_Key = v3_Key;
    }
    public String getWxpay_version() {
        return wxpay_version;
    }
    public void setWxpay_version(String wxpay_version) {
        this.wxpay_version = wxpay_version;
    }
    public String getV2_PaySignKey() {
        return v2_PaySignKey;
    }
    public void setV2_PaySignKey(String v2_PaySignKey) {
        this.v2_PaySignKey = v2_PaySignKey;
    }
    public String getCustomerOpen() {
        return customerOpen;
    }
    public void setCustomerOpen(String customerOpen) {
        this.customerOpen = customerOpen;
    }
    public String getCustomerOpenKey() {
        return customerOpenKey;
    }
    /**
     * Stores the key beside customerOpen without linking the two, so either one can be set or
     * cleared on its own.
     */
    public void setCustomerOpenKey(String customerOpenKey) {
        this.customerOpenKey = customerOpenKey;
    }
}
