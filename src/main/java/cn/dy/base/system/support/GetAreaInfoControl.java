/*
 * Serves lookup lists of provinces, cities and counties from the bc_*_info tables, each sorted by
 * order_index. Cities are selected by province_code and counties by city_code, so the code chosen
 * at one level selects the next level's list. Each call opens its own DBExecuteUtil.
 */
package cn.dy.base.system.support;

import cn.dy.base.framework.db.util.DBExecuteUtil;
import cn.dy.base.system.domain.CityInfo;
import cn.dy.base.system.domain.CountyInfo;
import cn.dy.base.system.domain.ProvinceInfo;
import cn.dy.base.system.service.GetAreaInfoServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetAreaInfoControl implements GetAreaInfoServer{

	@Override
	public List<ProvinceInfo> getProvinceInfo(){
		// Only the code and name columns are selected, so the other fields of each returned object
		// stay at their defaults.
		String sql = "select province_code,province_name from bc_province_info order by order_index";
		DBExecuteUtil db = new DBExecuteUtil();
		return db.queryList(sql, ProvinceInfo.class); 
	}

	@Override
	public List<CityInfo> getCityInfo(String province_code){
		String sql = "select city_code,city_name from bc_city_info where province_code=:province_code order by order_index";
		Map<String,Object> queryMap = new HashMap<String,Object>();
		queryMap.put("province_code", province_code);
		DBExecuteUtil db = new DBExecuteUtil();
		return db.queryList(sql, queryMap,CityInfo.class); 
	}

	@Override
	public List<CountyInfo> getCountyInfo(String city_code){
		String sql = "select county_code,county_name from bc_county_info where city_code=:city_code order by order_index";
		Map<String,Object> queryMap = new HashMap<String,Object>();
		queryMap.put("city_code", city_code);
		DBExecuteUtil db = new DBExecuteUtil();
		return db.queryList(sql, queryMap,CountyInfo.class); 
	}

}
