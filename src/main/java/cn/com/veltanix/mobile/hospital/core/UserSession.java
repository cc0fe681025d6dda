/*
 * Plain holder for the logged-in user's profile, password and two login-option flags, with no
 * logic of its own. Every field starts null or false until the code that builds the session fills
 * it. ConfigsParam.updateConfig reads its name, password and flags to decide what is saved.
 */
package cn.com.veltanix.mobile.hospital.core;

/**
 * 登录用户的会话信息
 */
public class UserSession {
	// 用户ID
	private String userId;
	// 密码
	private String pwd;
	// 用户名
	private String userName;
	// 真实姓名
	private String userRealName;
	// 身份证号
	private String idCard;
	// 性别
	private String sex;
	// 出生年月
	private String birthTime;
	// 手机号码
	private String mobilePhone;
	// 地址
	private String address;
	// 工作密钥（gzmy），用于C类报文加解密
	private String wKey;
	// 是否自动登录
	private boolean ifAutoLogin;
	// 是否记住密码
	private boolean ifRememberPwd;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Whatever setPwd stored is what ConfigsParam.updateConfig saves when remember or auto-login
	 * is on.
	 */
	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserRealName() {
		return userRealName;
	}

	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthTime() {
		return birthTime;
	}

	public void setBirthTime(String birthTime) {
		this.birthTime = birthTime;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getwKey() {
		return wKey;
	}

	public void setwKey(String wKey) {
		this.wKey = wKey;
	}

	/**
	 * Both flags hold the choices of the current login; ConfigsParam copies them only when
	 * updateConfig runs, not on every set.
	 */
	public boolean isIfAutoLogin() {
		return ifAutoLogin;
	}

	public void setIfAutoLogin(boolean ifAutoLogin) {
		this.ifAutoLogin = ifAutoLogin;
	}

	public boolean isIfRememberPwd() {
		return ifRememberPwd;
	}

	public void setIfRememberPwd(boolean ifRememberPwd) {
		this.ifRememberPwd = ifRememberPwd;
	}
}
