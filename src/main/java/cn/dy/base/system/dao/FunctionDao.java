package cn.dy.base.system.dao;

import cn.dy.base.framework.db.DBUtil;
import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.system.domain.Function;
import cn.dy.base.system.util.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 *
 * 功能模块数据库操作类，包括：<br/>
 * 查询功能模块信息列表<br/>
 * 查询功能模块信息数目<br/>
 * 查询功能模块信息<br/>
 * 增加功能模块信息<br/>
 * 更新功相模块信息<br/>
 * 删除功能模块信息<br/>
 *
 */
public class FunctionDao {
	private DataSource dataSource;

	private NamedParameterJdbcTemplate jdbcTemplate;

	private final static String INSERT_FUNCTION = "insert into sm_function_info\n" + "  (id, name, style, parent_id, "
			+ "content, target, width, height, image, description, order_index)\n" + "values\n"
			+ "  (:id, :name, :style, " + ":parent_id, :content, "
			+ ":target, :width, :height, :image, :description, :order_index)";

	private final static String UPDATE_FUNCTION = "update sm_function_info\n" + "   set name = :name, style = :style, "
			+ "parent_id = :parent_id,\n" + "       content = :content, "
			+ "target = :target, width = :width, height = :height, image = :image," + " description = :description, order_index = :order_index\n"
			+ " where id = :id";

	private final static String DELETE_FUNCTION = "delete from sm_function_info where id = :id";

	/**
	 * The always-true condition lets every filter start with " and".
	 */
	private final static String QUERY_FUNCTION = "select a.* from sm_function_info a where 1=1 ";

	public FunctionDao(DataSource ds) {
		this.dataSource = ds;
		this.jdbcTemplate = new NamedParameterJdbcTemplate(ds);
	}

	public void setDataSource(DataSource ds) {
		this.dataSource = ds;
		this.jdbcTemplate = new NamedParameterJdbcTemplate(ds);
	}

	/**
	 * 获取数据源。
	 *
	 * @return javax.sql.DataSource 返回的参数
	 *
	 */
	public DataSource getDataSource() {
		return dataSource;
	}

	public long getUniqueId() {
		return Tools.getSequesce("seq_sm_function_info", dataSource);
	}

	/**
	 *
	 * 增加新增功能模块信息
	 *
	 * @param function
	 *            功能模块信息实体
	 */
	public void addFunction(Function function) {
		Map<String, Object> parameters = DBUtil.getMapObj(function);

		jdbcTemplate.update(INSERT_FUNCTION, parameters);
	}

	/**
	 *
	 * 删除功能模块信息
	 *
	 * @param func_id
	 *            功能模块ID
	 */
	public void deleteFunction(String func_id) {
		Map<String, Object> parameters = new HashMap<String, Object>();

		parameters.put("id", func_id);

		jdbcTemplate.update(DELETE_FUNCTION, parameters);
	}

	/**
	 *
	 * 获取功能模块信息
	 *
	 * @param func_id
	 *            功能模块ID
	 * @return 符合条件的功能信息
	 */
	public Function getFunction(String func_id) {
		Map<String, String> fields = new HashMap<String, String>();

		// A null id becomes the text "null" and is still applied as a filter. The result goes
		// through sortFuns, so a row with sts 0 gives null.
		fields.put("func_id", String.valueOf(func_id));
		List<Function> list = queryFunction(fields);
		if (list != null && list.size() > 0) {
			return list.get(0);
		} else {
			return null;
		}

	}

	/**
	 *
	 * 获取符合fields中功能信息的数量
	 *
	 * @param fields
	 *            功能模块信息字段值
	 * @return 符合条件的功能信息数
	 */
	public long countOfFunction(Map<String, String> fields) {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
			String sSql = this.createParameters(fields, params);

		return jdbcTemplate.queryForLong(DBUtil.getCountSql(sSql), params);
	}

	/**
	 *
	 * 查询功能模块信息列表（递归调用，必须专用此方法）
	 *
	 * @param parentFunctionMap
	 *            父功能
	 */
	private static void sortFunctions(Map<String, List<Function>> parentFunctionMap, List<Function> menus,
			String parentId) {
		// Pre-order walk: each function is followed by its whole subtree before its next sibling.
		// Example: ROOT has A (order 1) and B (order 2), and A has A1; the output is A, A1, B.
		List<Function> lists = parentFunctionMap.get(parentId);
		if (lists != null && lists.size() > 0) {
			for (Function function : lists) {
				menus.add(function);
				sortFunctions(parentFunctionMap, menus, function.getId());
			}
		} else {
			return;
		}
	}

	/**
	 * 功能模块顺序排序
	 *
	 * @param lists
	 *            功能
	 */
	private static void sortList(List<Function> lists) {
		Collections.sort(lists, new Comparator<Function>() {
			public int compare(Function f1, Function f2) {
				if (f1.getOrder_index() < f2.getOrder_index()) {
					return -1;
				} else if (f1.getOrder_index() > f2.getOrder_index()) {
					return 1;
				} else {
					return 0;
				}
			}
		});
	}

	/**
	 *
	 * 查询功能模块信息列表
	 *
	 * @param fields
	 *            功能模块信息字段值
	 * @return 功能模块信息列表
	 */
	public List<Function> queryFunction(Map<String, String> fields) {
		List<Function> result = null;
		Map<String, Object> params = new LinkedHashMap<String, Object>();

		String sSql = this.createParameters(fields, params);
		DBExecuteUtil db = new DBExecuteUtil();
		// Paging needs both values to be non-zero. A missing or non-numeric value becomes 0, and
		// the whole list is read.
		int iPageNum = fields == null ? 0 : NumberUtils.toInt(fields.get("pageNum"), 0);
		int iPerPageSize = fields == null ? 0 : NumberUtils.toInt(fields.get("perPageSize"), 0);
		
		// 读取分页信息
		if (iPageNum == 0 || iPerPageSize == 0) {
			result = db.queryList(sSql, params, Function.class);
		} else {
			result = db.queryList(DBUtil.getPagingSql(sSql), DBUtil.parsePagingParam(params, iPageNum, iPerPageSize),
					Function.class);

		}
		// Paging is applied before the tree is built. A child whose parent falls on another page
		// is walked as the top of its own subtree.
		return sortFuns(result);
	}

	/**
	 * Rebuilds the list in place as a depth-first tree, and returns the same list object the
	 * caller passed in. Rows whose parent is not in this list (those under "ROOT" among them) are
	 * the tops, ordered as siblings are. Rows with sts 0 are left out.
	 */
	public static List<Function> sortFuns(List<Function> result) {
		Map<String, List<Function>> parent_functionMap = new HashMap<String, List<Function>>();
		Set<String> ids = new HashSet<String>();
		for (Function func : result) {
			ids.add(func.getId());
		}
		List<Function> tops = new ArrayList<Function>();
		for (Function func : result) {
			if (func.sts == 0) {
				continue;
			}
			String parentId = func.getParent_id();
			List<Function> lists = parent_functionMap.get(parentId);
			if (lists == null) {
				lists = new ArrayList<Function>();
				parent_functionMap.put(parentId, lists);
			}
			lists.add(func);
			if (!ids.contains(parentId)) {
				tops.add(func);
			}

			// Re-sorting after each add keeps every sibling group ordered by order_index. The sort
			// is stable, so ties keep the query order.
			sortList(lists);

		}

		result.clear();

		sortList(tops);
		for (Function top : tops) {
			result.add(top);
			sortFunctions(parent_functionMap, result, top.getId());
		}

		return result;
	}

	/**
	 *
	 * 创建查询sql以及参数集
	 *
	 * @param fields
	 *            字段键值对
	 * @param params
	 *            参数集
	 * @return 查询sql
	 */
	private String createParameters(Map<String, String> fields, Map<String, Object> params) {
		StringBuffer sbSql = new StringBuffer(QUERY_FUNCTION);

		if (fields != null && fields.size() > 0) {
			String id = fields.get("func_id");
			if (StringUtils.isNotEmpty(id)) {
				sbSql.append(" and a.id = :func_id");
				params.put("func_id", id);
			}
			
			String parent_id = fields.get("par_func_id");
			if (StringUtils.isNotEmpty(parent_id)) {
				sbSql.append(" and a.parent_id = :par_func_id");
				params.put("par_func_id", parent_id);
			}

			String styles = fields.get("styles");
			if (StringUtils.isNotEmpty(styles)) {
				String[] aStyle = StringUtils.split(styles, ",");
				
				// Several comma-separated styles bind one parameter each; for example, "1,2" gives
				// "a.style in (:style0, :style1)". A single style uses plain equality.
				if (aStyle.length != 1) {
					sbSql.append(" and a.style in (");
					
					
					for (int i=0; i<aStyle.length; i++){
						sbSql.append(":style").append(i);
						if (i < aStyle.length-1) sbSql.append(", ");
						params.put("style" + i, aStyle[i]);
					}
					
					sbSql.append(")");
				} else {
					sbSql.append(" and a.style = :style");
					params.put("style", aStyle[0]);
				}
			}
			
			String nobutton = fields.get("nobutton");
			// Any non-empty value, whatever its text, adds this condition.
			if (StringUtils.isNotEmpty(nobutton)) {
				sbSql.append(" and a.style <> 9");//不要button
			}
			String filter= fields.get("filter");
			if(StringUtils.isNotEmpty(filter)){				
				sbSql.append(" and a.id<>'CORP_LIST_MANAGE' ");
			}
		}

		sbSql.append(" order by a.style, a.parent_id, a.order_index");

		return sbSql.toString();
	}

	/**
	 *
	 * 更新功能模块信息
	 *
	 * @param function
	 *            功能模块实体
	 */
	public void updateFunction(Function function) {
		Map<String, Object> parameters = DBUtil.getMapObj(function);

		jdbcTemplate.update(UPDATE_FUNCTION, parameters);
	}
}
