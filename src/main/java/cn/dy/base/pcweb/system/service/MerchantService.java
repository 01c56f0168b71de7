package cn.dy.base.pcweb.system.service;

import cn.dy.base.framework.esb.def.ESBAnnotation;
import cn.dy.base.framework.esb.def.RepMessage;
import cn.dy.base.pcweb.system.pojo.GoodCategory;
import cn.dy.base.pcweb.system.pojo.GoodInfo;
import cn.dy.base.pcweb.system.pojo.GoodOrder;
import cn.dy.base.pcweb.system.pojo.MerchantInfo;
import cn.dy.base.pcweb.system.pojo.TakeoutCfg;

import java.util.List;
import java.util.Map;

/**
 * 商户接口
 */
public interface MerchantService {

	/** 增加商户 */
	@ESBAnnotation(names = {"merchantInfo", "takeoutCfg"})
	RepMessage addMerchant(MerchantInfo merchantInfo, TakeoutCfg takeoutCfg);

	/** 修改商户 */
	@ESBAnnotation(names = {"merchantInfo", "takeoutCfg"})
	RepMessage updateMerchant(MerchantInfo merchantInfo, TakeoutCfg takeoutCfg);

	/** 停用(sts为true)或启用商户 */
	@ESBAnnotation(names = {"merchantId", "sts"})
	boolean stopMerchant(String merchantId, boolean sts);

	/** 按编号查询商户 */
	@ESBAnnotation(names = {"merchantId"})
	Map queryMerchantByid(String merchantId);

	/** 商户列表 */
	@ESBAnnotation(names = {"name", "super_id", "pageNum", "pageSize"})
	RepMessage queryMerchantList(String name, String super_id, int pageNum, int pageSize);

	/** 重置密码 */
	@ESBAnnotation(names = {"merchantId", "weixinCode"})
	boolean resetPwd(String merchantId, String weixinCode);

	/** 外卖配置 */
	@ESBAnnotation(names = {"merchantId"}, req_login = false)
	RepMessage queryMerchantOutCfg(String merchantId);

	/** 增加商品目录 */
	@ESBAnnotation(names = {"goodCategory"})
	RepMessage addGoodCat(GoodCategory goodCategory);

	/** 删除商品目录 */
	@ESBAnnotation(names = {"catId"})
	RepMessage delGoodCatById(String catId);

	/** 商品目录列表 */
	@ESBAnnotation(names = {"merchantId", "catName", "id", "pageNum", "pageSize"})
	RepMessage getAllGoodCatByPage(String merchantId, String catName, String id, int pageNum, int pageSize);

	/** 修改商品目录 */
	@ESBAnnotation(names = {"goodCategory"})
	RepMessage modifyGoodCat(GoodCategory goodCategory);

	/** 商品列表 */
	@ESBAnnotation(names = {"merchantid", "catId", "id", "is_out", "pageNum", "pageSize"}, req_login = false)
	RepMessage getAllGoodByPage(String merchantid, String catId, String id, String is_out, int pageNum, int pageSize);

	/** 编辑商品信息 */
	@ESBAnnotation(names = {"goodInfo"})
	RepMessage updateGoodInfo(GoodInfo goodInfo);

	/** 变更订单状态 */
	@ESBAnnotation(names = {"orderId", "sts"})
	RepMessage changeOrderSts(String orderId, int sts);

	/** 点餐订单列表 */
	@ESBAnnotation(names = {"merchantId", "orderType", "tableNo", "tel", "sts", "open_id", "pageNum", "pageSize"}, req_login = false)
	RepMessage getAllMealOrderByPage(String merchantId, String orderType, String tableNo, String tel, String sts, String open_id, int pageNum, int pageSize);

	/** 订单明细 */
	@ESBAnnotation(names = {"id", "pageNum", "pageSize"}, req_login = false)
	RepMessage getOrderDetailByPage(String id, int pageNum, int pageSize);

	/** 商户的全部商品目录 */
	@ESBAnnotation(names = {"merchantId"}, req_login = false)
	RepMessage getAllGoodCatByMerchantId(String merchantId);

	/** 新增订餐订单 */
	@ESBAnnotation(names = {"goodOrder", "detailList"}, req_login = false)
	RepMessage saveOrder(GoodOrder goodOrder, List<Map<String, String>> detailList);

	/** 按AppId查询商户 */
	@ESBAnnotation(names = {"app_id", "is_out"}, req_login = false)
	RepMessage queryMerchantByAppid(String app_id, String is_out);

	/** 变更商品销售状态 */
	@ESBAnnotation(names = {"id", "outId", "superId", "sts"})
	RepMessage changeGoodSts(String id, String outId, String superId, String sts);
}
