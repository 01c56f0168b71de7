// Stand-in for the service-bus framework (written from its callers).
package cn.dy.base.framework.esb.util;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.util.ReflectionUtils;

public class DBOpe {
	/** a mutable map of every instance field (nulls included) but filterNames */
	public static Map<String, Object> ObjectToMap(Object bean, boolean b1, boolean b2, String[] filterNames) {
		Map<String, Field> fields = new LinkedHashMap<String, Field>();
		ClassUtil.getAllFields(fields, bean.getClass(), true, false, false, filterNames);
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (Field f : fields.values()) {
			f.setAccessible(true);
			result.put(f.getName(), ReflectionUtils.getField(f, bean));
		}
		return result;
	}
}
