/*
 * Data access for a merchant-ordering schema. It assigns functions to merchants and reads
 * merchants, goods categories, goods, orders, order details and takeout configuration. Every query
 * goes through the NamedParameterJdbcTemplate built over the pooled default DataSource, and
 * BeanPropertyRowMapper maps each row to a pojo by matching column names to bean properties. Most
 * list methods follow one pattern: start from a "where 1=1" base and append a filter for each
 * non-blank argument, put every argument in the parameter map, count matches through
 * DBUtil.getCountSql, then fetch all rows or one page. They return a map with keys "totalCount"
 * and "List".
 */
package cn.dy.base.pcweb.system.dao;

import cn.dy.base.framework.db.DBConnectPool;
import cn.dy.base.framework.db.DBUtil;
import cn.dy.base.pcweb.system.pojo.GoodCategory;
import cn.dy.base.pcweb.system.pojo.GoodInfo;
import cn.dy.base.pcweb.system.pojo.GoodOrder;
import cn.dy.base.pcweb.system.pojo.GoodOrderDetail;
import cn.dy.base.pcweb.system.pojo.MerchantInfo;
import cn.dy.base.pcweb.system.pojo.TakeoutCfg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class MerchantDao {

	// 获取默认数据源
	private DataSource dataSource = DBConnectPool.create().getDataSource();

	private JdbcTemplate jdbcTemplate;

	private NamedParameterJdbcTemplate namedJdbcTemplate;

	/**
	 * The dataSource field initializer runs before this body, so both templates wrap the pool
	 * already obtained. Both fields are null on every new instance, so each construction creates
	 * fresh templates.
	 */
	public MerchantDao() {
		if (jdbcTemplate == null) {
			jdbcTemplate = new JdbcTemplate(dataSource);
		}
		if (namedJdbcTemplate == null) {
			namedJdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
		}
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	// 分配商家功能
	public boolean addMerchantFun(String merchantId, List<String> funList) {
		// This becomes true once any insert reports an affected row. An empty funList returns
		// false, and a list where only some rows insert still returns true.
		boolean added = false;

		// Each entry gets its own insert, in list order. Duplicate fun ids in the list are each
		// sent as a separate insert.
		for (int i = 0; i < funList.size(); i++) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("merchant_id", merchantId);
			params.put("fun_id", funList.get(i));
			String sql = "insert sm_merchant_fun(merchant_id,fun_id) values (:merchant_id,:fun_id)";
			int rows = namedJdbcTemplate.update(sql, params);
			if (rows > 0) {
				added = true;
			}
		}

		return added;
	}

	/**
	 * @Title: getMerchantList
	 * @Description: 取商家列表
	 * @return Map<String,Object> 返回类型
	 * @throws Exception
	 */
	public Map<String, Object> getMerchantList(String name, String super_id, int pageNum, int pageSize) throws Exception {
		Map<String, Object> resultMap = new HashMap<String, Object>();

		// Excluding id '0' keeps that row out of both the listing and the count.
		String sql = "select a.* from wx_merchant a where a.id<>'0'";
		// A non-blank super_id takes precedence, and the name filter is then dropped. For super_id
		// "5" the result is merchant 5 itself plus every merchant whose super_id is 5.
		if (super_id != null && !"".equals(super_id.trim())) {
			sql += " and (a.id=:super_id or a.super_id=:super_id) ";
		} else {
			if (name != null && !"".equals(name.trim())) {
				sql += " and a.shopName like :name ";
			}
		}
		Map<String, Object> params = new HashMap<String, Object>();
		// The name is trimmed even when no name filter was added, so name must not be null. For
		// "tea" the bound pattern becomes "%tea%".
		params.put("name", "%" + name.trim() + "%");
		params.put("super_id", super_id);
		int totalCount = 0;
		// The count runs on the unpaged SQL, so totalCount is the full match count whatever page
		// is requested.
		totalCount = namedJdbcTemplate.queryForInt(DBUtil.getCountSql(sql), params);

		resultMap.put("totalCount", totalCount);

		List<MerchantInfo> list = new ArrayList<MerchantInfo>();
		// A pageSize of 0 means no paging: every matching row is returned and pageNum is ignored.
		if (pageSize == 0) {
			list = namedJdbcTemplate.query(sql, params,
					new BeanPropertyRowMapper<MerchantInfo>(MerchantInfo.class));
		} else {
			list = namedJdbcTemplate.query(DBUtil.getPagingSql(sql),
					DBUtil.parsePagingParam(params, pageNum, pageSize),
					new BeanPropertyRowMapper<MerchantInfo>(MerchantInfo.class));
		}

		resultMap.put("List", list);

		return resultMap;
	}

	/**
	 * @Title: getGoodCatNum
	 * @Description: 商家商品类别
	 * @param merchant_id
	 * @param category_name
	 * @return List<GoodCategory> 返回类型
	 * @throws Exception
	 */
	public List<GoodCategory> getGoodCatNum(String merchant_id, String category_name) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append(" select * from wx_good_category where 1=1 ");
		if (merchant_id != null && !"".equals(merchant_id.trim())) {
			// This matches categories owned by the merchant or by its super merchant, found
			// through wx_merchant.super_id, so a child store also sees its parent's categories.
			sql.append(" and (merchant_id=:merchant_id or merchant_id in (select super_id from wx_merchant where id=:merchant_id))");
		}
		if (category_name != null && !"".equals(category_name.trim())) {
			// The name must match exactly, unlike the like match in getGoodCatList, and the
			// untrimmed category_name is what gets bound.
			sql.append("  and category_name=:category_name");
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("merchant_id", merchant_id);
		params.put("category_name", category_name);

		return namedJdbcTemplate.query(sql.toString(), params,
				new BeanPropertyRowMapper<GoodCategory>(GoodCategory.class));
	}

	/**
	 * @Title: getGoodNumByCat
	 * @Description: 请求商品数量
	 * @param cat_id
	 * @throws Exception
	 * @return int 返回类型
	 */
	public int getGoodNumByCat(String cat_id) throws Exception {
		StringBuffer sql = new StringBuffer();
		// This counts the goods in one category. A null cat_id binds null, and in SQL category_id
		// = null matches no row, so the result is 0.
		sql.append(" select count(*) from wx_good where category_id=:category_id ");

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("category_id", cat_id);

		return namedJdbcTemplate.queryForInt(sql.toString(), params);
	}

	/**
	 * @Title: getGoodCatList
	 * @Description: 商家商品类型
	 * @param merchantId
	 * @param catName
	 * @param id
	 * @param pageNum
	 * @param pageSize
	 * @return Object 返回类型
	 */
	public Object getGoodCatList(String merchantId, String catName, String id, int pageNum, int pageSize) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		StringBuffer sql = new StringBuffer();
		sql.append("select a.* from  wx_good_category a where 1=1 ");
		if (merchantId != null && !"".equals(merchantId.trim())) {
			// The same own-or-super-merchant rule as getGoodCatNum applies here, bound under the
			// key merchantId.
			sql.append(" and (a.merchant_id=:merchantId or a.merchant_id in(select super_id from wx_merchant where id=:merchantId)) ");
		}
		if (catName != null && !"".equals(catName.trim())) {
			// Unlike getGoodCatNum, the category name here is a substring match.
			sql.append(" and a.category_name like :category_name ");
		}
		if (id != null && !"".equals(id.trim())) {
			sql.append(" and a.id =:id ");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("merchantId", merchantId);
		// catName is trimmed unconditionally, so it must not be null even when no name filter is
		// wanted. A blank catName yields the pattern "%%".
		params.put("category_name", "%" + catName.trim() + "%");
		params.put("id", id);
		int totalCount = 0;
		totalCount = namedJdbcTemplate.queryForInt(DBUtil.getCountSql(sql.toString()), params);
		resultMap.put("totalCount", totalCount);
		List<GoodCategory> list = new ArrayList<GoodCategory>();
		if (pageSize == 0) {
			list = namedJdbcTemplate.query(sql.toString(), params,
					new BeanPropertyRowMapper<GoodCategory>(GoodCategory.class));

		} else {
			list = namedJdbcTemplate.query(DBUtil.getPagingSql(sql.toString()),
					DBUtil.parsePagingParam(params, pageNum, pageSize),
					new BeanPropertyRowMapper<GoodCategory>(GoodCategory.class));
		}

		resultMap.put("List", list);

		return resultMap;
	}

	/**
	 * @Title: getGoodList
	 * @Description: 商品列表
	 * @param merchantid
	 * @param catId
	 * @param id
	 * @param is_out
	 * @param pageNum
	 * @param pageSize
	 * @return Object 返回类型
	 */
	public Object getGoodList(String merchantid, String catId, String id, String is_out, int pageNum, int pageSize) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		StringBuffer sql = new StringBuffer();
		// The left joins keep goods that have no category or no merchant row; category_name,
		// managemode and super_id then come back null.
		sql.append("select a.*,b.category_name,c.managemode,c.super_id from  wx_good a left join wx_good_category b on b.id=a.category_id ");
		sql.append(" left join wx_merchant c on a.merchant_id=c.id where 1=1 ");
		if (merchantid != null && !"".equals(merchantid.trim())) {
			sql.append(" and a.merchant_id = :merchantid ");
		}
		// Rules for catId: blank or "0" adds no category filter, "-1" selects goods without a
		// category (empty or null category_id), and any other value is an exact match. For
		// example, " -1 " trims to "-1" and takes the uncategorized branch, while "12" binds
		// category_id 12. A null catId passes the first test but is trimmed on the next line, so
		// callers must pass a non-null value.
		if (!(catId != null && !"".equals(catId.trim())) || "0".equals(catId.trim()) || "-1".equals(catId.trim())) {
			if ("-1".equals(catId.trim())) {
				sql.append(" and (a.category_id = '' or  a.category_id is null) ");
			}
		} else {
			sql.append(" and a.category_id = :category_id ");
		}
		if (id != null && !"".equals(id.trim())) {
			sql.append(" and a.id =:id ");
		}
		// Only "1" limits the list to goods with is_out = 1. Any other value, including "0" or
		// null, leaves the goods unfiltered on this column.
		if (is_out != null && "1".equals(is_out.trim())) {
			sql.append(" and a.is_out =1 ");
		}

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("merchantid", merchantid);
		params.put("category_id", catId);
		params.put("id", id);
		params.put("is_out", is_out);
		int totalCount = 0;
		totalCount = namedJdbcTemplate.queryForInt(DBUtil.getCountSql(sql.toString()), params);
		resultMap.put("totalCount", totalCount);
		List<GoodInfo> list = new ArrayList<GoodInfo>();
		if (pageSize == 0) {
			list = namedJdbcTemplate.query(sql.toString(), params,
					new BeanPropertyRowMapper<GoodInfo>(GoodInfo.class));

		} else {
			list = namedJdbcTemplate.query(DBUtil.getPagingSql(sql.toString()),
					DBUtil.parsePagingParam(params, pageNum, pageSize),
					new BeanPropertyRowMapper<GoodInfo>(GoodInfo.class));
		}

		resultMap.put("List", list);

		return resultMap;
	}

	/**
	 * @Title: getOrderList
	 * @Description: 订单列表
	 * @param merchantId
	 * @param orderType
	 * @param tableNo
	 * @param tel
	 * @param sts
	 * @param open_id
	 * @param pageNum
	 * @param pageSize
	 * @return Object 返回类型
	 */
	public Object getOrderList(String merchantId, String orderType, String tableNo, String tel, String sts, String open_id,
			int pageNum, int pageSize) {

		Map<String, Object> resultMap = new HashMap<String, Object>();
		StringBuffer sql = new StringBuffer();
		// Each filter is an exact equality, added only when its argument is non-blank, so
		// all-blank arguments list every order.
		sql.append("select a.* from  wx_order a  where 1=1");
		if (merchantId != null && !"".equals(merchantId.trim())) {
			sql.append(" and a.merchant_id = :merchantid ");
		}
		if (orderType != null && !"".equals(orderType.trim())) {
			sql.append(" and a.order_type = :order_type ");
		}
		if (tableNo != null && !"".equals(tableNo.trim())) {
			sql.append(" and a.table_no =:table_no ");
		}
		if (tel != null && !"".equals(tel.trim())) {
			sql.append(" and a.tel =:tel ");
		}
		if (sts != null && !"".equals(sts.trim())) {
			sql.append(" and a.sts =:sts ");
		}
		if (open_id != null && !"".equals(open_id.trim())) {
			sql.append(" and a.open_id =:open_id ");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("merchantid", merchantId);
		params.put("order_type", orderType);
		params.put("table_no", tableNo);
		params.put("tel", tel);
		params.put("sts", sts);
		params.put("open_id", open_id);
		int totalCount = 0;
		// The count is taken before the ordering clause is appended, so the count SQL never
		// carries an order by.
		totalCount = namedJdbcTemplate.queryForInt(DBUtil.getCountSql(sql.toString()), params);
		resultMap.put("totalCount", totalCount);

		List<GoodOrder> list = new ArrayList<GoodOrder>();
		if (pageSize == 0) {
			// Ordering by newest order_time, then sts, is added only for the unpaged fetch; the
			// paged query gets no order by from this method.
			sql.append(" order by order_time desc,sts ");
			list = namedJdbcTemplate.query(sql.toString(), params,
					new BeanPropertyRowMapper<GoodOrder>(GoodOrder.class));

		} else {
			list = namedJdbcTemplate.query(DBUtil.getPagingSql(sql.toString()),
					DBUtil.parsePagingParam(params, pageNum, pageSize),
					new BeanPropertyRowMapper<GoodOrder>(GoodOrder.class));
		}

		resultMap.put("List", list);

		return resultMap;
	}

	/**
	 * @Title: getOrderDetailList
	 * @Description: 订单详情
	 * @param id
	 * @param pageNum
	 * @param pageSize
	 * @return Object 返回类型
	 */
	public Object getOrderDetailList(String id, int pageNum, int pageSize) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		StringBuffer sql = new StringBuffer();
		sql.append("select a.* from  wx_order_detail a  where 1=1 ");
		// With a blank id the filter is skipped, and the details of all orders are listed.
		if (id != null && !"".equals(id.trim())) {
			sql.append(" and a.order_id = :order_id  ");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("order_id", id);
		int totalCount = 0;
		totalCount = namedJdbcTemplate.queryForInt(DBUtil.getCountSql(sql.toString()), params);
		resultMap.put("totalCount", totalCount);

		List<GoodOrderDetail> list = new ArrayList<GoodOrderDetail>();
		if (pageSize == 0) {
			list = namedJdbcTemplate.query(sql.toString(), params,
					new BeanPropertyRowMapper<GoodOrderDetail>(GoodOrderDetail.class));
		} else {
			list = namedJdbcTemplate.query(DBUtil.getPagingSql(sql.toString()),
					DBUtil.parsePagingParam(params, pageNum, pageSize),
					new BeanPropertyRowMapper<GoodOrderDetail>(GoodOrderDetail.class));
		}

		resultMap.put("List", list);

		return resultMap;
	}

	/**
	 * @Title: getAllGoodCatByMerchantId
	 * @Description: 商家的所有类型
	 * @param merchantId
	 * @return Object 返回类型
	 */
	public Object getAllGoodCatByMerchantId(String merchantId) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		StringBuffer sql = new StringBuffer();
		// Only categories the merchant owns directly are returned. Unlike getGoodCatNum and
		// getGoodCatList, the super merchant's categories are left out, and the result map has no
		// "totalCount" key.
		sql.append("select a.* from  wx_good_category a  where a.merchant_id=:merchant_id ");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("merchant_id", merchantId);
		List<GoodCategory> list = new ArrayList<GoodCategory>();

		list = namedJdbcTemplate.query(sql.toString(), params,
				new BeanPropertyRowMapper<GoodCategory>(GoodCategory.class));

		resultMap.put("List", list);

		return resultMap;
	}

	/**
	 * @Title: getMerchantIdByAppId
	 * @Description: 针对某个商家
	 * @param appId
	 * @return String 返回类型
	 */
	public String getMerchantIdByAppId(String appId) {
		// The starting "" is always replaced or never returned. Spring's queryForObject returns
		// the single id, or throws EmptyResultDataAccessException when no merchant has this AppId
		// and IncorrectResultSizeDataAccessException when more than one does.
		String merchant_id = "";
		StringBuffer sql = new StringBuffer();
		sql.append("select id from  wx_merchant  where AppId=:appid ");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("appid", appId);

		merchant_id = namedJdbcTemplate.queryForObject(sql.toString(), params, String.class);

		return merchant_id;
	}

	/**
	 * @Title: getMerchantCountBySendtime
	 * @Description: 得到商家个数
	 * @param merchantid
	 * @param sendTime
	 * @return int 返回类型
	 */
	public int getMerchantCountBySendtime(String merchantid, int sendTime) {
		StringBuffer sql = new StringBuffer();
		// The merchant is counted once per takeout config row whose window contains sendTime, with
		// both bounds inclusive. With begin_time 10 and end_time 20, a sendTime of 10 or 20 counts
		// but 21 does not. A merchant with no config row gives 0.
		sql.append(
				"select count(a.id) from  wx_merchant a,wx_takeout_config b where a.id=b.merchant_id and a.id=:merchantid and b.begin_time<=:send_time and b.end_time>=:send_time ");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("merchantid", merchantid);
		params.put("send_time", sendTime);
		return namedJdbcTemplate.queryForInt(sql.toString(), params);
	}

	/**
	 * @Title: getMerchantOutCfg
	 * @Description: 得到商家外卖配置
	 * @param merchantId
	 * @return TakeoutCfg 返回类型
	 */
	public TakeoutCfg getMerchantOutCfg(String merchantId) {
		StringBuffer sql = new StringBuffer();
		sql.append("select a.* from  wx_takeout_config a where a.merchant_id=:merchantId ");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("merchantId", merchantId);
		TakeoutCfg theTakeoutCfg = null;
		List<TakeoutCfg> list = namedJdbcTemplate.query(sql.toString(), params,
				new BeanPropertyRowMapper<TakeoutCfg>(TakeoutCfg.class));
		// Only the first row is used if several configs exist for the merchant. With none, the
		// result is null, so callers must check for it.
		if (list.size() > 0) {
			theTakeoutCfg = list.get(0);
		}
		return theTakeoutCfg;
	}

	/**
	 * @Title: getMerchantListByAppid
	 * @Description: 获得商家列表
	 * @param appId
	 * @param isOut   是否外卖
	 * @param shopName 门店名称
	 * @param weixinCode 微信号
	 * @param extStr
	 * @return List<MerchantInfo> 返回类型
	 */
	public List<MerchantInfo> getMerchantListByAppid(String appId, String isOut, String shopName, String weixinCode,
			String extStr) {
		StringBuffer sql = new StringBuffer();
		// The inner join with wx_takeout_config drops merchants that have no takeout config row. A
		// merchant with several config rows appears once per row.
		sql.append("select a.* from  wx_merchant a,wx_takeout_config b where b.merchant_id=a.id ");
		if (appId != null && !"".equals(appId.trim())) {
			sql.append(" and a.AppId = :app_id  ");
		}
		// These filters are exact matches, not substring searches.
		if (extStr != null && !"".equals(extStr.trim())) {
			sql.append(" and a.extStr = :extStr  ");
		}
		if (shopName != null && !"".equals(shopName.trim())) {
			sql.append(" and a.shopName = :shopName  ");
		}
		if (weixinCode != null && !"".equals(weixinCode.trim())) {
			sql.append(" and a.weixinCode = :weixinCode  ");
		}
		// An isOut of "1" keeps rows with b.is_out = '1', and "0" keeps rows with b.is_instore =
		// '1'. Null or any other value applies neither filter.
		if (isOut != null && "1".equals(isOut.trim())) {
			sql.append(" and b.is_out = '1'  ");
		} else if (isOut != null && "0".equals(isOut.trim())) {
			sql.append(" and b.is_instore ='1'  ");
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("app_id", appId);
		params.put("shopName", shopName);
		params.put("weixinCode", weixinCode);
		params.put("extStr", extStr);
		params.put("is_out", isOut);

		List<MerchantInfo> list = new ArrayList<MerchantInfo>();
		list = namedJdbcTemplate.query(sql.toString(), params,
				new BeanPropertyRowMapper<MerchantInfo>(MerchantInfo.class));

		return list;
	}
}
