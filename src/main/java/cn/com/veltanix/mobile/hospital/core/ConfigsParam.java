/*
 * Mirrors the login settings kept in the private "configs" preferences: loadConfig copies them
 * into fields, and updateConfig or either flag setter writes the login fields back at once. IP is
 * static and is overwritten by loadConfig, so code that builds server URLs sees the saved address
 * only after AppContext.onCreate has run. loginstate is never stored and lasts only for the
 * process.
 */
package cn.com.veltanix.mobile.hospital.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置信息，保存在SharedPreferences中
 */
public class ConfigsParam {
	// 服务器地址，默认指向本机
	public static String IP = "127.0.0.1";

	private static final String PREFS = "configs";
	private static final String DEFAULT_TELEPHONE = "020-12345678";

	private final SharedPreferences sp;
	private String userName;
	private String password;
	private boolean ifRemember;
	private boolean ifAutoLogin;
	// 自动登录进行中为true
	private boolean loginstate;
	// 技术支持电话
	private String telephone;

	public ConfigsParam(Context context) {
		sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 读取保存的设置
	 */
	public void loadConfig() {
		// The current static IP is the fallback, so with nothing saved the built-in value stays.
		IP = sp.getString("ip", IP);
		userName = sp.getString("userName", "");
		password = sp.getString("password", "");
		ifRemember = sp.getBoolean("ifRemember", false);
		ifAutoLogin = sp.getBoolean("ifAutoLogin", false);
		telephone = sp.getString("telephone", DEFAULT_TELEPHONE);
	}

	/**
	 * 从当前登录用户更新设置并保存
	 */
	public void updateConfig() {
		UserSession user = AppContext.userSession;
		if (user != null) {
			userName = user.getUserName();
			ifRemember = user.isIfRememberPwd();
			ifAutoLogin = user.isIfAutoLogin();
			// The password is kept only when remember or auto-login is on; with both off, an empty
			// string replaces any older stored password.
			password = (ifRemember || ifAutoLogin) ? user.getPwd() : "";
		}
		// This runs even with no session, rewriting the stored values from the fields as they are.
		save();
	}

	private void save() {
		// Only the four login keys are written; ip and telephone are read by loadConfig but never
		// written here, and commit blocks until the write finishes.
		sp.edit().putString("userName", userName).putString("password", password)
				.putBoolean("ifRemember", ifRemember)
				.putBoolean("ifAutoLogin", ifAutoLogin).commit();
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public boolean isIfRemember() {
		return ifRemember;
	}

	public void setIfRemember(boolean ifRemember) {
		this.ifRemember = ifRemember;
		save();
	}

	public boolean isIfAutoLogin() {
		return ifAutoLogin;
	}

	public void setIfAutoLogin(boolean ifAutoLogin) {
		this.ifAutoLogin = ifAutoLogin;
		save();
	}

	public boolean isLoginstate() {
		return loginstate;
	}

	public void setLoginstate(boolean loginstate) {
		this.loginstate = loginstate;
	}

	public String getTelephone() {
		return telephone;
	}
}
