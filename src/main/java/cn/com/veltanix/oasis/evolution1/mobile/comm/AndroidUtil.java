/*
 * Both sizes come from the resources' display metrics, in pixels, for whatever orientation is
 * current at the call.
 */
package cn.com.veltanix.oasis.evolution1.mobile.comm;

import android.content.Context;

/**
 * 设备信息工具类
 */
public class AndroidUtil {

	/**
	 * 窗口宽度（像素）
	 */
	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 窗口高度（像素）
	 */
	public static int getWindowHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
