/*
 * Static helpers for passport code: building named-parameter SQL filters, reading settings from
 * the database dictionary, and copying or printing an object's fields by reflection. All methods
 * share one dictionary instance and one logger.
 */
package cn.dy.base.passport.util;

import cn.dy.base.framework.dict.DataDictFactory;
import cn.dy.base.framework.dict.DictItem;
import cn.dy.base.framework.dict.IDataDict;
import cn.dy.base.framework.esb.util.ClassUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.cxf.common.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ToolUtil {
	protected static Logger logger = LoggerFactory.getLogger(ToolUtil.class);
	
	private static final IDataDict dataDict = DataDictFactory.getDBFactory();

	/**
	 * Appends one clause per key, so {status} gives " and status=:status ", with clause order
	 * following the key set's iteration order; an empty map gives "".
	 */
	public static String getWhere(Map<String, Object> params) {
		StringBuffer sbResult = new StringBuffer();
		if (!params.isEmpty()) {
			Set<String> names = params.keySet();
			for (String name : names) {
				sbResult.append(" and " + name + "=:" + name + " ");
			}
		}
		return sbResult.toString();
	}
	
		
	/**
	 * Returns the value of the first item in the group whose param_code matches, or the default
	 * when the group is missing, no item matches, or the value is empty.
	 */
	public static String getConfigValue(String groupCode, String paramCode,String defaultString) {
		DictItem[] items = dataDict.findItem(groupCode);
		if(items != null){
			for(DictItem item:items){
				if(item.param_code.equals(paramCode)){
					return StringUtils.isEmpty(item.param_value)? defaultString:item.param_value;
				}
			}
			return defaultString;
		}else{
			return defaultString;
		}
	}
  	
	@SuppressWarnings("unused")
	public static Object copy(Object src, Object dest){
		Object newObj = null;
		try {
			if(dest == null){
				newObj = src.getClass().newInstance();
			}else{
				newObj = dest;
			}
			Map<String, Field> srcMap = new HashMap<String, Field>();
			ClassUtil.getAllFields(srcMap, src.getClass(),true,false,false,null);
			Map<String, Field> destMap = srcMap;
			// Field lookup for the target runs only when its class differs from src, otherwise the
			// source map is reused.
			if(!newObj.getClass().equals(src.getClass())){
				destMap = new HashMap<String, Field>();
				ClassUtil.getAllFields(destMap, newObj.getClass(),true,false,false,null);
			}
			Set<String> fieldNames = srcMap.keySet();
			for(String fieldName : fieldNames){
				Field field = srcMap.get(fieldName);
				field.setAccessible(true);
				if(Modifier.isStatic(field.getModifiers()))continue;
				try {
					Object value = field.get(src);
					if(!destMap.equals(srcMap)){
						field = destMap.get(fieldName);
						if(field == null)continue;
						field.setAccessible(true);
					}				
					field.set(newObj, value);
				} catch (Exception e) {
					continue;
				}
			}		
		} catch (Exception e) {
			logger.warn("", e);
		}
		return newObj;
	}
	
	/**
	 * Builds "class@hash values:{" followed by one "name=[value]" line per non-static field, in
	 * HashMap order; an exception returns the text built so far.
	 */
	public static String getObjValues(Object obj){
		StringBuffer sbResult = new StringBuffer();
		try{
			Map<String, Field> map = new HashMap<String, Field>();
			ClassUtil.getAllFields(map, obj.getClass(),true,false,false,null);
			sbResult.append(obj.getClass().getName() + "@" + obj.hashCode() + " values:{\r\n");
			Collection<Field> fields = map.values();
			for(Field field : fields){
				field.setAccessible(true);
				if(Modifier.isStatic(field.getModifiers()))continue;
				try {
					Object value = field.get(obj);
					sbResult.append(field.getName() + "=[");
					sbResult.append(value + "]\r\n");
				} catch (Exception e) {
					continue;
				}
			}
			sbResult.append("\r\n}");
		}catch(Exception ex){	
		}
		return sbResult.toString();
	}
	
}
