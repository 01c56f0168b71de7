// Stand-in for the service-bus framework (written from its callers).
package cn.dy.base.framework.esb.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class ClassUtil {
	/** every instance field by name (static and synthetic ones left out, and filterNames); with withSuper those of the superclasses too */
	public static void getAllFields(Map<String, Field> out, Class<?> c, boolean withSuper, boolean b1, boolean b2, String[] filterNames) {
		for (Class<?> k = c; k != null && k != Object.class; k = withSuper ? k.getSuperclass() : null) {
			for (Field f : k.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic() && !ArrayUtils.contains(filterNames, f.getName())) {
					out.putIfAbsent(f.getName(), f);
				}
			}
		}
	}
}
