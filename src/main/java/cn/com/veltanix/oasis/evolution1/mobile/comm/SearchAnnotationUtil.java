/*
 * Lists the manifest-declared activity classes that carry a given annotation, loading each class
 * without running its static initializers. The annotation needs runtime retention to be seen.
 */
package cn.com.veltanix.oasis.evolution1.mobile.comm;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

/**
 * 查找带有指定注解的类：在清单声明的Activity中查找
 */
public class SearchAnnotationUtil {

	public static List<Class<?>> classList(Context context, Class<? extends Annotation> annotation) {
		List<Class<?>> result = new ArrayList<Class<?>>();
		try {
			ActivityInfo[] activities = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
			if (activities == null) {
				return result;
			}
			for (ActivityInfo info : activities) {
				// One activity name that fails to load ends the whole scan, and the classes found
				// before it are returned.
				Class<?> cls = Class.forName(info.name, false, context.getClassLoader());
				if (cls.isAnnotationPresent(annotation)) {
					result.add(cls);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}
}
