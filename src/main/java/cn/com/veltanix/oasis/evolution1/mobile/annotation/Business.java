/*
 * Defines a runtime-retained annotation for types that carries an icon int, a title, an optional
 * description and a sort key.
 */
package cn.com.veltanix.oasis.evolution1.mobile.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 功能描述：业务注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Business {
	
	int icon();
	
	String title();
	
	String desc() default "";

	int sort();

}
