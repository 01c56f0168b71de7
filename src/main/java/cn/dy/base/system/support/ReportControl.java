/*
 * Builds count reports as lists of text rows. Each public method writes the select list and joins
 * without the word "select", then adds optional IN filters taken from comma-separated ids. report
 * then adds the time window, an optional day column, grouping and ordering, and finally the
 * leading "select". It runs the query through DBExecuteUtil as maps and turns every value into a
 * string.
 */
package cn.dy.base.system.support;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.system.service.ReportService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 统计报表：时段内（含起止时间）的次数，首行为列标题；show_time为1时按天分行，日期在第一列
 */
public class ReportControl implements ReportService {

	/**
	 * 帐号登录次数（在线及历史会话），orgs企业标识、staffs操作员标识，逗号分隔，为空时不作过滤
	 */
	@Override
	public List<List<String>> accountReport(String orgs, String staffs, int show_time, Date beginTime, Date endTime) {
		// "union all" keeps every row from both tables, so each login in either the online or the
		// history table counts once.
		StringBuilder sql = new StringBuilder("c.name corp_name, s.account staff_account, count(*) num"
				+ " from (select staff_id, corp_id, login_time from sm_login_info union all select staff_id, corp_id, login_time from sm_login_his) l,"
				+ " sm_staff_info s, sm_corporation_info c where l.staff_id = s.id and l.corp_id = c.id");
		Map<String, Object> params = new HashMap<String, Object>();
		filter(sql, params, "l.corp_id", "orgs", orgs);
		filter(sql, params, "l.staff_id", "staffs", staffs);
		// The grouping uses ids as well as names, so two enterprises with the same name still get
		// separate rows.
		return report(sql, params, "l.login_time", "c.id, c.name, s.id, s.account", show_time, beginTime, endTime, "企业名称", "帐号", "登录次数");
	}

	/**
	 * 功能访问次数，按访问者的角色分行，apps功能标识、roles角色标识，逗号分隔，为空时不作过滤
	 */
	@Override
	public List<List<String>> appReport(String apps, String roles, int show_time, Date beginTime, Date endTime) {
		// The left joins keep visits by staff who have no role, and their role_name becomes "". A
		// staff member with two roles counts each visit once per role. "where 1 = 1" lets every
		// filter start with " and".
		StringBuilder sql = new StringBuilder("f.name fun_name, r.name role_name, count(*) num from sm_fun_visit v"
				+ " join sm_function_info f on f.id = v.fun_id left join sm_staff_role sr on sr.staff_id = v.staff_id"
				+ " left join sm_role_info r on r.id = sr.role_id where 1 = 1");
		Map<String, Object> params = new HashMap<String, Object>();
		filter(sql, params, "v.fun_id", "apps", apps);
		// When roles is given, the condition on sr.role_id also drops visits that have no role.
		filter(sql, params, "sr.role_id", "roles", roles);
		return report(sql, params, "v.visit_time", "f.id, f.name, r.id, r.name", show_time, beginTime, endTime, "功能名称", "角色名称", "访问次数");
	}

	/**
	 * For example, "3,5" appends " and l.corp_id in (:orgs)" and binds ["3","5"].
	 * StringUtils.split merges adjacent commas, so "3,,5" still gives two strings.
	 */
	private static void filter(StringBuilder sql, Map<String, Object> params, String column, String name, String values) {
		if (StringUtils.isNotEmpty(values)) {
			sql.append(" and ").append(column).append(" in (:").append(name).append(")");
			params.put(name, Arrays.asList(StringUtils.split(values, ",")));
		}
	}

	/**
	 * 补全select（按天时加日期列）、时段条件及分组，结果转为文本行
	 */
	@SuppressWarnings("rawtypes")
	private static List<List<String>> report(StringBuilder sql, Map<String, Object> params, String time, String group, int show_time,
			Date beginTime, Date endTime, String... titles) {
		// Both bounds are inclusive, and a null date matches no rows.
		sql.append(" and ").append(time).append(" >= :begin_time and ").append(time).append(" <= :end_time");
		params.put("begin_time", beginTime);
		params.put("end_time", endTime);
		List<String> title = new ArrayList<String>(Arrays.asList(titles));
		if (show_time == 1) {
			// This is MySQL-style date_format, which cuts each timestamp down to its day.
			String day = "date_format(" + time + ", '%Y-%m-%d')";
			// The day column is inserted before "select" is prepended, so the query begins "select
			// date_format(...) day, ...".
			sql.insert(0, day + " day, ");
			// The day leads the grouping, so rows sort by date first and then by ids.
			group = day + ", " + group;
			title.add(0, "日期");
		}
		// ORDER BY reuses the GROUP BY list unchanged.
		sql.insert(0, "select ").append(" group by ").append(group).append(" order by ").append(group);
		List<List<String>> rows = new ArrayList<List<String>>();
		rows.add(title);
		// A query that matches nothing still returns the title row.
		for (Map row : new DBExecuteUtil().queryList(sql.toString(), params, Map.class)) {
			List<String> cells = new ArrayList<String>();
			// Cells line up with the titles only if the returned map keeps the select order. For
			// example, with show_time 1 the titles read 日期, 企业名称, 帐号, 登录次数.
			for (Object value : row.values()) {
				cells.add(value == null ? "" : value.toString());
			}
			rows.add(cells);
		}
		return rows;
	}
}
