// Stand-in for the service-bus framework (written from its callers).
package cn.dy.base.framework.esb.def;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** names[i] is the wire name of parameter i; {} or {""} mean no parameters */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ESBAnnotation {
	String[] names();

	boolean req_login() default true;

	boolean req_log() default true;
}
