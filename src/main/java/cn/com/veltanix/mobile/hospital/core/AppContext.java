/*
 * Creates the shared settings once at process start and exposes them, with the current login,
 * through static fields that every screen reads. loginstate starts equal to the saved auto-login
 * flag, so screens can show an auto-login as in progress before it has run.
 */
package cn.com.veltanix.mobile.hospital.core;

import android.app.Application;
import android.content.Context;

/**
 * 应用程序：保存登录会话与设置信息
 */
public class AppContext extends Application {
	// 当前登录用户，未登录时为null
	public static UserSession userSession;
	// 设置信息，程序启动时加载
	public static ConfigsParam configs;

	private static AppContext instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		configs = new ConfigsParam(this);
		configs.loadConfig();
		// 有自动登录时，启动即进入自动登录状态，直到MainActivity的自动登录结束
		configs.setLoginstate(configs.isIfAutoLogin());
	}

	/**
	 * 取得应用程序对象；context可为null
	 */
	public static AppContext getAppContext(Context context) {
		if (context != null && context.getApplicationContext() instanceof AppContext) {
			return (AppContext) context.getApplicationContext();
		}
		// This is the instance stored in onCreate; it is used when context is null or its
		// application is some other class, and it stays null until onCreate has run.
		return instance;
	}
}
