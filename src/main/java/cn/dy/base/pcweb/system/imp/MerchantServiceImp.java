/*
 * Implements the merchant service that maintains merchants, their takeout settings, goods
 * categories, goods and meal orders. Most checks and reads go through one shared MerchantDao.
 * Writes run as named-parameter SQL or bean inserts through a fresh DBExecuteUtil per call.
 * Results go back in a RepMessage whose response code is "0" on success and "-1" on failure, with
 * the message in response_detail, or as a boolean. addMerchant and updateMerchant call
 * checkMerchant before they write, and only proceed when it returns "0". addMerchant,
 * updateMerchant and saveOrder run their writes in one session and roll back on any error.
 */
package cn.dy.base.pcweb.system.imp;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.framework.esb.call.imp.ServiceProxy;
import cn.dy.base.framework.esb.def.RepMessage;
import cn.dy.base.pcweb.system.dao.MerchantDao;
import cn.dy.base.pcweb.system.pojo.GoodCategory;
import cn.dy.base.pcweb.system.pojo.GoodInfo;
import cn.dy.base.pcweb.system.pojo.GoodOrder;
import cn.dy.base.pcweb.system.pojo.GoodOrderDetail;
import cn.dy.base.pcweb.system.pojo.MerchantInfo;
import cn.dy.base.pcweb.system.pojo.TakeoutCfg;
import cn.dy.base.pcweb.system.service.MerchantService;
import cn.dy.base.pcweb.system.service.StaffService;
import cn.dy.base.pcweb.system.util.IdCreateor;
import cn.dy.base.system.util.ConfigUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MerchantServiceImp implements MerchantService {

	protected static Logger logger = LoggerFactory.getLogger(MerchantServiceImp.class);

	// 商户dao
	private MerchantDao theMerchantDao = new MerchantDao();

	// 增加商户
	@Override
	public RepMessage addMerchant(MerchantInfo merchantInfo,
			TakeoutCfg takeoutCfg) {
		// 返回报文
		RepMessage repMessage = new RepMessage();
		// 校验
		repMessage = checkMerchant("", merchantInfo.getSuper_id(),
				merchantInfo.getShopName(), merchantInfo.getAppId(),
				merchantInfo.getWeixinCode(), merchantInfo.getExtStr());
		// Validation failures return at once with the "-1" message from checkMerchant, before any
		// session is opened.
		if (!repMessage.getResponse_code().equals("0")) {
			return repMessage;
		}
		// 开启事务
		DBExecuteUtil db = new DBExecuteUtil();
		// The session groups the merchant row, the takeout config row and the seven function rows,
		// so either all of them are committed or none are.
		db.startSession();
		try {
			// 插入商户表
			merchantInfo.setId(IdCreateor.createId());
			// A new merchant starts with status 0, the value updateMerchant uses to decide whether
			// to re-run the uniqueness checks.
			merchantInfo.setSts(0);
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			// The creation time includes milliseconds, for example "yyyy-MM-dd HH:mm:ss.SSS" gives
			// a 23-character string.
			merchantInfo.setCreateDate(sdf.format(new Date()));
			int i = db.insert(merchantInfo, "wx_merchant");
			// A zero row count is turned into an exception so that the catch block below rolls
			// back the whole session.
			if (i == 0) {
				throw new Exception("插入商户表失败");
			}
			// 插入外卖默认数据
			takeoutCfg.setMerchant_id(merchantInfo.getId());
			takeoutCfg.setId(IdCreateor.createId());
			i = db.insert(takeoutCfg, "wx_takeout_config");
			if (i == 0) {
				throw new Exception("插入商户外卖表失败");
			}
			// 插入管理员默认权限
			List<String> funList = new ArrayList<>();
			// These seven function ids are the default rights each new merchant gets; each one
			// becomes its own sm_merchant_fun row.
			funList.add("SYSTEM_MANAGER_CENTER");
			funList.add("PWD_CHANGE");
			funList.add("DEAL_MANAGER_CENTER");
			funList.add("GOOD_CAT_MANAGER");
			funList.add("GOOD_MANAGER");
			funList.add("DINNER_ORDER_MANAGER");
			funList.add("MERCHANT_MANAGER");
			for (int j = 0; j < funList.size(); j++) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("merchant_id", merchantInfo.getId());
				params.put("fun_id", funList.get(j));
				int rows = db
						.executeSql(
								"insert sm_merchant_fun(merchant_id,fun_id) values (:merchant_id,:fun_id)",
								params);
				// If any single function insert affects no rows, the merchant and config rows are
				// also undone.
				if (rows == 0) {
					throw new Exception("插入商户权限表失败");
				}
			}
			// The success code is set before commit; if commit throws, the catch below overwrites
			// it with "-1".
			repMessage.setResponse_code("0");
			db.commit();
		} catch (Throwable e) {
			logger.warn("新增商户失败", e);
			db.rollback();
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("新增商户失败");
			repMessage.setResponse_detail(e.getMessage());
		}
		return repMessage;
	}

	// 校验商户信息
	private RepMessage checkMerchant(String id, String super_id,
			String shopName, String appId, String weixinCode, String extStr) {
		// Each check that fails throws, and the catch turns it into a "-1" reply, so the first
		// conflict found is the only one reported. An id of "" (as addMerchant passes) means any
		// existing match is a conflict, while updateMerchant passes the merchant's own id so that
		// its own row is not counted.
		RepMessage repMessage = new RepMessage();
		try {
			List<MerchantInfo> list = null;
			// The appId and weixinCode checks run only when super_id is "0"; the shop name and
			// login account checks below run for every merchant.
			if (super_id.equals("0")) {
				list = theMerchantDao.getMerchantListByAppid(appId, "", "", "",
						"");
				for (MerchantInfo merchant : list) {
					// A row with the same appId is accepted only when it is the merchant being
					// checked or a merchant whose super_id is that id. For example, when updating
					// id "A", rows "A" and any child with super_id "A" pass, but any other row
					// throws.
					if (!merchant.getId().equals(id) && !id.equals(merchant.getSuper_id())) {
						throw new Exception("Appid已经存在，请输入正确的Appid");
					}
				}
				list = theMerchantDao.getMerchantListByAppid("", "", "",
						weixinCode, "");
				// For the WeChat code, shop name and login account checks only the first returned
				// row is compared with id, so a list whose first row is the merchant itself
				// passes.
				if (list.size() > 0 && !list.get(0).getId().equals(id)) {
					throw new Exception("微信号已经存在，请输入正确的微信号");
				}
			}
			list = theMerchantDao.getMerchantListByAppid("", "", shopName, "",
					"");
			if (list.size() > 0 && !list.get(0).getId().equals(id)) {
				throw new Exception("商户名称已经存在，请输入正确的商户名称");
			}
			// extStr is checked as the login account; stopMerchant later reads the same value from
			// the "extstr" column to create the staff account.
			list = theMerchantDao.getMerchantListByAppid("", "", "", "", extStr);
			if (list.size() > 0 && !list.get(0).getId().equals(id)) {
				throw new Exception("登录账户已经存在，请输入其他的登录账户");
			}
			repMessage.setResponse_code("0");
		} catch (Throwable e) {
			logger.warn("商户校验失败", e);
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("商户校验失败");
			repMessage.setResponse_detail(e.getMessage());
		}
		return repMessage;
	}

	// 增加商户权限
	public boolean addMerchantFun(String merchantId, List<String> funList) {
		// Inserts each function id for the merchant outside any session, so rows already inserted
		// stay if a later one fails. It returns true when at least one insert affected a row,
		// false for an empty list or when an exception occurs.
		boolean added = false;
		try {
			DBExecuteUtil db = new DBExecuteUtil();
			for (int i = 0; i < funList.size(); i++) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("merchant_id", merchantId);
				params.put("fun_id", funList.get(i));
				int rows = db
						.executeSql(
								"insert sm_merchant_fun(merchant_id,fun_id) values (:merchant_id,:fun_id)",
								params);
				if (rows > 0) {
					added = true;
				}
			}

		} catch (Throwable e) {
			logger.warn("", e);
			added = false;
		}
		return added;
	}

	@Override
	public RepMessage updateMerchant(MerchantInfo merchantInfo,
			TakeoutCfg takeoutCfg) {
		RepMessage repMessage = new RepMessage();
		// The uniqueness checks run only when the incoming status is 0; merchants with any other
		// status are updated without them.
		if (merchantInfo.getSts() == 0) {
			// 校验
			repMessage = checkMerchant(merchantInfo.getId(),
					merchantInfo.getSuper_id(), merchantInfo.getShopName(),
					merchantInfo.getAppId(), merchantInfo.getWeixinCode(),
					merchantInfo.getExtStr());
			if (!repMessage.getResponse_code().equals("0")) {
				return repMessage;
			}
		}

		// 开启事务
		DBExecuteUtil db = new DBExecuteUtil();
		db.startSession();
		try {
			// 修改商户表
			Map<String, Object> params = new HashMap<String, Object>();
			// One parameter map serves both wx_merchant updates; the second statement only uses
			// the keys it names.
			params.put("id", merchantInfo.getId());
			params.put("wxName", merchantInfo.getWxName());
			params.put("AppId", merchantInfo.getAppId());
			params.put("AppSecret", merchantInfo.getAppSecret());
			params.put("apiurl", merchantInfo.getApiurl());
			params.put("shopPic", merchantInfo.getShopPic());
			params.put("shopType", merchantInfo.getShopType());
			params.put("shopName", merchantInfo.getShopName());
			params.put("weixinCode", merchantInfo.getWeixinCode());
			params.put("wxId", merchantInfo.getWxId());
			params.put("remark", merchantInfo.getRemark());
			params.put("managemode", merchantInfo.getManagemode());
			int i = db
					.executeSql(
							"update wx_merchant set wxName=:wxName,"
									+ "AppId=:AppId,AppSecret=:AppSecret,apiurl=:apiurl,  "
									+ "shopType=:shopType,shopName=:shopName,weixinCode=:weixinCode,"
									+ "wxId=:wxId,remark=:remark,shopPic=:shopPic,managemode=:managemode where id=:id",
							params);
			// The merchant's own row must exist; a zero count aborts and rolls back.
			if (i == 0) {
				throw new Exception("更新商户表失败");
			}
			// This copies the shared WeChat and shop-type settings to every merchant whose
			// super_id is this id. Its row count is not checked, because a merchant with no
			// children updates zero rows here.
			i = db
					.executeSql(
							"update wx_merchant set wxName=:wxName,"
									+ "AppId=:AppId,AppSecret=:AppSecret,apiurl=:apiurl,  "
									+ "shopType=:shopType,"
									+ "wxId=:wxId,managemode=:managemode where super_id=:id",
							params);
			// 更新商户外卖表
			params = new HashMap<String, Object>();
			params.put("merchant_id", merchantInfo.getId());
			params.put("is_out", takeoutCfg.getIs_out());
			params.put("begin_time", takeoutCfg.getBegin_time());
			params.put("end_time", takeoutCfg.getEnd_time());
			params.put("fee_limit", takeoutCfg.getFee_limit());
			params.put("desc", takeoutCfg.getDescription());
			params.put("is_instore", takeoutCfg.getIs_instore());
			params.put("dispatch_fee", takeoutCfg.getDispatch_fee());
			params.put("dispatch_free_type",
					takeoutCfg.getDispatch_free_type());
			params.put("dispatch_free_param",
					takeoutCfg.getDispatch_free_param());
			i = db
					.executeSql(
							"update wx_takeout_config set is_out=:is_out,"
									+ "begin_time=:begin_time,end_time=:end_time,fee_limit=:fee_limit,description=:desc, "
									+ "dispatch_fee=:dispatch_fee, dispatch_free_type=:dispatch_free_type, dispatch_free_param=:dispatch_free_param,"
									+ "is_instore=:is_instore "
									+ "where merchant_id=:merchant_id", params);
			// The merchant must already have a wx_takeout_config row; if none matches, everything
			// in this session is rolled back.
			if (i == 0) {
				throw new Exception("插入商户外卖表失败");
			}
			repMessage.setResponse_code("0");
			db.commit();
		} catch (Throwable e) {
			logger.warn("更新商户信息失败", e);
			db.rollback();
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("新增商户失败");
			repMessage.setResponse_detail(e.getMessage());
		}
		return repMessage;
	}

	@Override
	public boolean stopMerchant(String merchantId, boolean sts) {
		boolean success = false;
		try {
			// The merchant row is read first because the reactivate branch needs its extstr,
			// shopname and id columns to recreate the staff account.
			Map merchantInfo = queryMerchantByid(merchantId);
			StaffServiceImp theStaffServiceImp = new StaffServiceImp();
			DBExecuteUtil db = new DBExecuteUtil();
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", merchantId);
			// When sts is true the status becomes "2", all staff accounts are removed, and the
			// merchant plus every merchant with this super_id are updated. Otherwise the status
			// becomes "1" for this merchant alone and a staff account is created.
			if (sts) {
				params.put("sts", "2");
				// The staff call's result is kept only when the status update changes no rows; any
				// updated row forces success to true.
				success = theStaffServiceImp.delAllAccount(merchantId);
				int i = db.executeSql(
						"update wx_merchant set sts=:sts where id=:id or super_id=:id",
						params);
				if (i > 0) {
					success = true;
				}
			} else {
				params.put("sts", "1");
				String weixinCode = (String) merchantInfo.get("extstr");
				logger.info("weixinCode:" + weixinCode);
				// The login name is the merchant's extstr value, and the password comes from
				// ConfigUtils.getDefaultPassword().
				success = theStaffServiceImp.addAccount(weixinCode, ConfigUtils.getDefaultPassword(),
						(String) merchantInfo.get("shopname"),
						(String) merchantInfo.get("id"));
				int i = db.executeSql(
						"update wx_merchant set sts=:sts where id=:id", params);
				if (i > 0) {
					success = true;
				}
			}
		} catch (Throwable e) {
			logger.warn("更新商户状态失败", e);
			success = false;
		}
		return success;
	}

	@Override
	public Map queryMerchantByid(String merchantId) {
		// The inner join returns a merchant only if it has a wx_takeout_config row, and it adds
		// that row's takeout fields to the merchant columns.
		String sql = "select a.* ,b.is_out,b.begin_time,b.end_time,b.fee_limit,"
				+ "b.description,b.is_instore,b.dispatch_fee,b.dispatch_free_type,"
				+ "b.dispatch_free_param from wx_merchant a,wx_takeout_config b "
				+ "where a.id=b.merchant_id and a.id=:id ";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", merchantId);
		DBExecuteUtil db = new DBExecuteUtil();
		return db.queryObject(sql, params, Map.class);
	}

	@Override
	public RepMessage queryMerchantList(String name, String super_id,
			int pageNum, int pageSize) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		RepMessage repMessage = new RepMessage();
		try {
			// The page of merchants is stored under the key "List"; callers read it from the
			// content map with that exact key.
			resultMap.put("List", theMerchantDao.getMerchantList(name,
					super_id, pageNum, pageSize));
			repMessage.setContent(resultMap);
			repMessage.setResponse_code("0");
		} catch (Exception e) {
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc(e.getMessage());
			logger.error("查询商户列表失败", e);
		}
		return repMessage;
	}

	@Override
	public boolean resetPwd(String merchantId, String weixinCode) {
		ServiceProxy<StaffService> proxy = new ServiceProxy<StaffService>();
		StaffService staffService = proxy
				.lookUpServiceInterface(StaffService.class);
		// The account passed to the staff service is the WeChat code joined to itself with "@",
		// for example "shop" becomes "shop@shop". The staff service is found through the ESB
		// proxy, not created locally.
		return staffService
				.resetPwd(weixinCode + "@" + weixinCode);
	}

	@Override
	public RepMessage queryMerchantOutCfg(String merchantId) {
		RepMessage repMessage = new RepMessage();
		try {
			TakeoutCfg theTakeoutCfg = theMerchantDao
					.getMerchantOutCfg(merchantId);
			Map<String, Object> content = new HashMap<String, Object>();
			// The config object goes under the key "takeoutcfg" in the content map.
			content.put("takeoutcfg", theTakeoutCfg);
			repMessage.setContent(content);
			repMessage.setResponse_code("0");
		} catch (Exception e) {
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("查询外卖配置失败");
			repMessage.setResponse_detail(e.getLocalizedMessage());
			logger.error("查询外卖配置失败", e);
		}
		return repMessage;
	}

	@Override
	public RepMessage addGoodCat(GoodCategory goodCategory) {
		RepMessage repMessage = new RepMessage();
		try {
			DBExecuteUtil db = new DBExecuteUtil();
			// Category names must be unique within a merchant; any existing row with this merchant
			// id and name rejects the insert.
			List<GoodCategory> list = theMerchantDao.getGoodCatNum(
					goodCategory.getMerchant_id(),
					goodCategory.getCategory_name());
			if (list.size() > 0) {
				throw new Exception("已存在该名称商品目录");
			}
			goodCategory.setId(IdCreateor.createId());
			// The insert's row count is not checked, so the reply is "0" whenever no exception is
			// thrown.
			db.insert(goodCategory, "wx_good_category");
			repMessage.setResponse_code("0");
		} catch (Exception e) {
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("添加商品目录失败");
			repMessage.setResponse_detail(e.getLocalizedMessage());
			logger.error("添加商品目录失败", e);
		}
		return repMessage;
	}

	@Override
	public RepMessage delGoodCatById(String catId) {
		RepMessage repMessage = new RepMessage();
		try {
			DBExecuteUtil db = new DBExecuteUtil();
			// A category that still holds goods is refused; for example, a count of 3 throws and
			// nothing is deleted.
			int i = theMerchantDao.getGoodNumByCat(catId);
			if (i > 0) {
				throw new Exception("该商品目录下存在相关商品，请先移除商品到新的目录");
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("id", catId);
			// The delete's row count is ignored, so an unknown catId still gets response code "0".
			i = db.executeSql("delete from wx_good_category where id=:id",
					params);
			repMessage.setResponse_code("0");
		} catch (Exception e) {
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("删除商品目录失败");
			repMessage.setResponse_detail(e.getLocalizedMessage());
			logger.error("删除商品目录失败", e);
		}
		return repMessage;
	}

	@Override
	public RepMessage getAllGoodCatByPage(String merchantId, String catName,
			String id, int pageNum, int pageSize) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		RepMessage repMessage = new RepMessage();
		try {
			// Results are stored under the key "result"; pageNum and pageSize are passed straight
			// to the DAO.
			resultMap.put("result", theMerchantDao.getGoodCatList(merchantId,
					catName, id, pageNum, pageSize));
			repMessage.setContent(resultMap);
			repMessage.setResponse_code("0");
		} catch (Exception e) {
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("查询商品目录列表失败");
			repMessage.setResponse_detail(e.getMessage());
			logger.error("查询商品目录列表失败", e);
		}
		return repMessage;
	}

	@Override
	public RepMessage modifyGoodCat(GoodCategory goodCategory) {
		RepMessage repMessage = new RepMessage();
		try {
			DBExecuteUtil db = new DBExecuteUtil();
			List<GoodCategory> list = theMerchantDao.getGoodCatNum(
					goodCategory.getMerchant_id(),
					goodCategory.getCategory_name());
			// A name match is allowed only when the first matching row is the category being
			// edited, so keeping the same name passes while taking another category's name fails.
			if (list.size() > 0 && !list.get(0).getId().equals(goodCategory.getId())) {
				throw new Exception("已存在该名称商品目录");
			}
			Map<String, Object> params = new HashMap<String, Object>();
			String sql = " update wx_good_category set category_name=:category_name,description=:description where id=:id";
			params.put("category_name", goodCategory.getCategory_name());
			params.put("description", goodCategory.getDescription());
			params.put("id", goodCategory.getId());
			// No row count check is made, so editing a missing id still reports success.
			db.executeSql(sql, params);
			repMessage.setResponse_code("0");
		} catch (Exception e) {
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("修改商品目录失败");
			repMessage.setResponse_detail(e.getLocalizedMessage());
			logger.error("修改商品目录失败", e);
		}
		return repMessage;
	}

	@Override
	public RepMessage getAllGoodByPage(String merchantid, String catId,
			String id, String is_out, int pageNum, int pageSize) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		RepMessage repMessage = new RepMessage();
		try {
			// The goods page goes under "result", filtered by merchant, category, id and is_out as
			// given.
			resultMap.put("result", theMerchantDao.getGoodList(merchantid,
					catId, id, is_out, pageNum, pageSize));
			repMessage.setContent(resultMap);
			repMessage.setResponse_code("0");
		} catch (Exception e) {
			repMessage.setResponse_code("-1");
			repMessage.setResponse_detail(e.getMessage());
			repMessage.setResponse_desc("查询商品列表失败");
			logger.error("查询商品列表失败", e);
		}
		return repMessage;
	}

	@Override
	public RepMessage updateGoodInfo(GoodInfo goodInfo) {
		RepMessage repMessage = new RepMessage();
		try {
			DBExecuteUtil db = new DBExecuteUtil();
			// The fee is multiplied by 100 before it is stored, for example 12 becomes 1200. The
			// caller's GoodInfo object is changed too.
			goodInfo.setGood_fee(goodInfo.getGood_fee() * 100);
			String sql = "";
			// With super_id "0" every row that shares out_id is updated; otherwise only the row
			// with this id is. Both keys are put in the map, and each statement uses only the one
			// it needs.
			if(goodInfo.getSuper_id().equals("0")){
				sql = " update wx_good set category_id=:category_id,good_desc=:good_desc,pic_url=:pic_url,"
						+ "good_unit=:good_unit,good_num=:good_num,"
						+ "good_fee=:good_fee,is_out=:is_out,update_time=:update_time where out_id=:out_id";
			}else{
				sql = " update wx_good set category_id=:category_id,good_desc=:good_desc,pic_url=:pic_url,"
						+ "good_unit=:good_unit,good_num=:good_num,"
						+ "good_fee=:good_fee,is_out=:is_out,update_time=:update_time where id=:id";
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("category_id", goodInfo.getCategory_id());
			params.put("good_desc", goodInfo.getGood_desc());
			params.put("pic_url", goodInfo.getPic_url());
			params.put("good_unit", goodInfo.getGood_unit());
			params.put("good_num", goodInfo.getGood_num());
			params.put("good_fee", goodInfo.getGood_fee());
			params.put("is_out", goodInfo.getIs_out());
			params.put("out_id", goodInfo.getOut_id());
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS");
			params.put("update_time", sdf.format(new Date()));
			params.put("id", goodInfo.getId());
			db.executeSql(sql, params);
			repMessage.setResponse_code("0");
		} catch (Exception e) {
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("编辑商品信息失败");
			repMessage.setResponse_detail(e.getLocalizedMessage());
			logger.error("编辑商品信息失败", e);
		}
		return repMessage;
	}

	@Override
	public RepMessage changeOrderSts(String orderId, int sts) {
		RepMessage repMessage = new RepMessage();
		try {
			DBExecuteUtil db = new DBExecuteUtil();
			// The status is written as given, with no check on its value and no check that the
			// order exists.
			String sql = " update wx_order set sts=:sts where id=:id";
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sts", sts);
			params.put("id", orderId);
			db.executeSql(sql, params);
			repMessage.setResponse_code("0");
		} catch (Exception e) {
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("变更订单状态失败");
			repMessage.setResponse_detail(e.getLocalizedMessage());
			logger.error("变更订单状态失败", e);
		}
		return repMessage;
	}

	@Override
	public RepMessage getAllMealOrderByPage(String merchantId, String orderType,
			String tableNo, String tel, String sts, String open_id,
			int pageNum, int pageSize) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		RepMessage repMessage = new RepMessage();
		try {
			// All filters and paging values go unchanged to the DAO, and the page is stored under
			// "result".
			resultMap.put("result", theMerchantDao.getOrderList(merchantId,
					orderType, tableNo, tel, sts, open_id, pageNum, pageSize));
			repMessage.setContent(resultMap);
			repMessage.setResponse_code("0");
		} catch (Exception e) {
			repMessage.setResponse_code("-1");
			repMessage.setResponse_detail(e.getMessage());
			repMessage.setResponse_desc("查询点餐订单列表失败");
			logger.error("查询点餐订单列表失败", e);
		}
		return repMessage;
	}

	@Override
	public RepMessage getOrderDetailByPage(String id, int pageNum, int pageSize) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		RepMessage repMessage = new RepMessage();
		try {
			// Details of one order are paged by the DAO and stored under "result".
			resultMap.put("result",
					theMerchantDao.getOrderDetailList(id, pageNum, pageSize));
			repMessage.setContent(resultMap);
			repMessage.setResponse_code("0");
		} catch (Exception e) {
			repMessage.setResponse_code("-1");
			repMessage.setResponse_detail(e.getMessage());
			repMessage.setResponse_desc("查询点餐订单列表失败");
			logger.error("查询点餐订单列表失败", e);
		}
		return repMessage;
	}

	@Override
	public RepMessage getAllGoodCatByMerchantId(String merchantId) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		RepMessage repMessage = new RepMessage();
		try {
			// Empty filters and zero page values are passed to the same DAO query that
			// getAllGoodCatByPage uses, and the result goes under "result".
			resultMap.put("result", theMerchantDao.getGoodCatList(merchantId,
					"", "", 0, 0));
			repMessage.setContent(resultMap);
			repMessage.setResponse_code("0");
		} catch (Exception e) {
			repMessage.setResponse_code("-1");
			repMessage.setResponse_detail(e.getMessage());
			repMessage.setResponse_desc("查询商品目录列表失败");
			logger.error("查询商品目录列表失败", e);
		}
		return repMessage;
	}

	@Override
	public RepMessage saveOrder(GoodOrder goodOrder,
			List<Map<String, String>> detailList) {
		RepMessage repMessage = new RepMessage();
		DBExecuteUtil db = new DBExecuteUtil();
		// 开启事务
		db.startSession();
		int count = 0;
		try {
			// totalfee is the sum of the detail "fee" strings parsed as int. For example, "1200"
			// and "800" give 2000, which becomes the order fee.
			int totalfee = 0;
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			goodOrder.setUpdate_time(sdf.format(new Date()));
			goodOrder.setOrder_time(sdf.format(new Date()));
			// For order type 1 with a send time, "HH:mm" loses its colon, for example "11:30"
			// becomes 1130. The DAO count for this merchant at that time must be above zero, or
			// the order is refused.
			if (goodOrder.getOrder_type() == 1) {
				if (!goodOrder.getSend_time().equals("")) {
					count = theMerchantDao.getMerchantCountBySendtime(
							goodOrder.getMerchant_id(),
							Integer.parseInt(goodOrder.getSend_time().replace(
									":", "")));
					if (count == 0) {
						throw new Exception("送达时间超出外卖时间段，请重新选择时间");
					}
				}
			}
			if (!goodOrder.getSend_time().equals("")) {
				// The first 11 characters of "yyyy-MM-dd HH:mm:ss" are the date and the space, so
				// "11:30" becomes today's date followed by " 11:30". An empty send time is
				// replaced by the current time.
				goodOrder.setSend_time(sdf.format(new Date()).substring(0, 11)
						+ goodOrder.getSend_time());
			}else{
				goodOrder.setSend_time(sdf.format(new Date()));
			}
			// One order id is created up front so that every detail row can point to it before the
			// order row itself is inserted.
			String orderId = IdCreateor.createId();
			String merchantId = goodOrder.getMerchant_id();
			for (int i = 0; i < detailList.size(); i++) {
				Map<String, String> map = detailList.get(i);
				// A missing or non-numeric fee or good_num throws, and the catch rolls back every
				// detail already inserted.
				totalfee += Integer.parseInt(map.get("fee"));
				GoodOrderDetail aGoodOrderDetail = new GoodOrderDetail();
				aGoodOrderDetail.setId(IdCreateor.createId());
				aGoodOrderDetail.setFee(Integer
						.parseInt(map.get("fee")));
				aGoodOrderDetail.setGood_id(map.get("good_id"));
				aGoodOrderDetail.setGood_name(map.get("good_name"));
				aGoodOrderDetail.setNum(Integer
						.parseInt(map.get("good_num")));
				aGoodOrderDetail.setOrder_id(orderId);
				aGoodOrderDetail.setDescription("");
				// Detail inserts do not check their row count; all of them and the order row are
				// committed together below.
				db.insert(aGoodOrderDetail, "wx_order_detail");
			}
			goodOrder.setFee(totalfee);
			goodOrder.setId(orderId);
			// The merchant id read before the loop is set on the order again just before the
			// insert.
			goodOrder.setMerchant_id(merchantId);
			db.insert(goodOrder, "wx_order");
			db.commit();
			repMessage.setResponse_code("0");
		} catch (Throwable e) {
			repMessage.setResponse_code("-1");
			repMessage.setResponse_detail(e.getMessage());
			repMessage.setResponse_desc("新增订餐订单失败");
			logger.error("新增订餐订单失败", e);
			db.rollback();
		}

		return repMessage;
	}

	@Override
	public RepMessage queryMerchantByAppid(String app_id, String is_out) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		RepMessage repMessage = new RepMessage();
		try {
			// appId and is_out filter the DAO lookup; the other three filters are left empty, and
			// the list goes under "list".
			resultMap.put("list",
					theMerchantDao.getMerchantListByAppid(app_id, is_out, "",
							"", ""));
			repMessage.setContent(resultMap);
			repMessage.setResponse_code("0");
		} catch (Exception e) {
			repMessage.setResponse_code("-1");
			repMessage.setResponse_detail(e.getMessage());
			repMessage.setResponse_desc("查询商户列表失败");
			logger.error("查询商户列表失败", e);
		}
		return repMessage;
	}

	@Override
	public RepMessage changeGoodSts(String id, String outId, String superId, String sts) {
		RepMessage repMessage = new RepMessage();
		try {
			DBExecuteUtil db = new DBExecuteUtil();
			String sql = "";
			// A superId of "0" changes the status of every good that shares outId; any other value
			// changes only the good with this id.
			if(superId.equals("0")){
				sql = " update wx_good set sts=:sts where out_id=:out_id";
			}else{
				sql = " update wx_good set sts=:sts where id=:id";
			}
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("sts", sts);
			params.put("id", id);
			params.put("out_id", outId);
			// The row count is ignored, so the reply is "0" even when no good matches.
			db.executeSql(sql, params);
			repMessage.setResponse_code("0");
		} catch (Exception e) {
			repMessage.setResponse_code("-1");
			repMessage.setResponse_desc("变更商品销售状态失败");
			repMessage.setResponse_detail(e.getLocalizedMessage());
			logger.error("变更商品销售状态失败", e);
		}
		return repMessage;
	}
}
