/*
 * Orders Class objects in ascending order by the sort value of their Business annotation.
 */
package cn.com.veltanix.oasis.evolution1.mobile.comm;

import cn.com.veltanix.oasis.evolution1.mobile.annotation.Business;

import java.util.Comparator;

/**
 * 工作台业务排序类
 */
public class ComparatorBusiness implements Comparator<Object> {

	/**
	 * Both arguments must be Class objects annotated with Business. Equal sort values compare as
	 * 0.
	 */
	public int compare(Object arg0, Object arg1) {
		Class<?> clsObj1 = (Class<?>) arg0;
		Class<?> clsObj2 = (Class<?>) arg1;
		return (clsObj1.getAnnotation(Business.class).sort() > clsObj2.getAnnotation(Business.class).sort()) ? 1
				: ((clsObj1.getAnnotation(Business.class).sort() < clsObj2.getAnnotation(Business.class).sort()) ? -1
						: 0);
	}

}
