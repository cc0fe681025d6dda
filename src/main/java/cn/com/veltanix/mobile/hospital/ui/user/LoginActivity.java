/*
 * Signs a user in and opens the screen that asked for login. onCreate fills the form from
 * AppContext.configs, wires the buttons and sets up mHandler. login builds a head/body JSON
 * request with transaction code A002, DES-encrypts it, puts it with its MD5 digest into a GET URL
 * and sends it on a worker thread. logining decrypts and parses the reply, stores a UserSession in
 * AppContext on success, and answers through mHandler: 1 shows the server's error text, 2
 * navigates and 3 reports a network failure.
 */
package cn.com.veltanix.mobile.hospital.ui.user;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.core.UserSession;
import cn.com.veltanix.mobile.hospital.moveView.MainActivity;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;
import cn.com.veltanix.oasis.evolution1.mobile.comm.JsonParser;
import cn.com.veltanix.oasis.evolution1.mobile.comm.NetTool;

import com.veltanix.common.Security;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 * 
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Filled only from the optional "nextactivity" extra; when it is null, a successful login goes
	 * to MainActivity instead.
	 */
	private Class<?> nextActivity;// 普通页面跳转时用的页面
	private String url;// 请求地址、参数
	private CheckBox ifAutoLogin, ifRememberPwd;// 是否自动登录、是否记住密码
	/**
	 * Written by the worker thread in login and read by logining on that same thread.
	 */
	private String resultStr = null;// 请求返回数据字符串
	private Thread mThread;
	private String resultStr2 = null;// 返回字符串解密
	private TextView password, userName;// 密码、用户名
	/**
	 * Set in onPause and cleared in onResume; the worker thread reads it once, before it sends the
	 * request.
	 */
	private boolean paused = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_login);

		initTbar(R.string.user_usersLogin);

		// 获取进入登录页面时使用的Intent对象
		Intent intent2 = this.getIntent();

		if ((intent2.getExtras() != null)
				&& intent2.getExtras().containsKey("nextactivity")) {
			nextActivity = (Class<?>) intent2.getExtras().get("nextactivity");
		}

		userName = (TextView) findViewById(R.id.userName);
		password = (TextView) findViewById(R.id.password);
		ifRememberPwd = (CheckBox) findViewById(R.id.rememberPD);
		ifAutoLogin = (CheckBox) findViewById(R.id.automaticLogin);
		// With remember-password on, both name and password are restored; otherwise only a saved
		// user name that is neither null nor empty is shown.
		if (AppContext.configs.isIfRemember()) {
			userName.setText(AppContext.configs.getUserName());
			password.setText(AppContext.configs.getPassword());
			ifRememberPwd.setChecked(AppContext.configs.isIfRemember());
		} else if (!"".equals(AppContext.configs.getUserName())
				&& AppContext.configs.getUserName() != null) {
			userName.setText(AppContext.configs.getUserName());
		}
		Button loginBtn = (Button) findViewById(R.id.sign_in);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});

		Button registerBtn = (Button) findViewById(R.id.registration);
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegActivity.class);
				startActivity(intent);
			}
		});

		TextView resetPassword = (TextView) findViewById(R.id.password_reset);
		resetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
				startActivity(intent);
			}
		});

		// Receives the codes that the worker thread in login and logining sends, and runs the UI
		// work on the thread that created the Handler.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					String errorMsg = msg.getData().getString("errorMsg");
					MainDialog.showError(LoginActivity.this, errorMsg);
					MainDialog.closeProgressDialog();
					break;
				case 2:
					// logining has already closed the progress dialog before it sends code 2.
					if (nextActivity != null) {
						// 跳转到登录前要进入的页面
						Intent intent = new Intent(LoginActivity.this,
								nextActivity);
						intent.putExtra("nextActivity", nextActivity);
						// If the target activity is already in the task, the activities above it
						// are removed and the existing instance gets this intent instead of a new
						// copy.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} else {
						// PersonalInformationActivity.init finishes itself while loginstate is
						// true, so the flag is cleared here before the main screen opens.
						AppContext.configs.setLoginstate(false);
						Intent intent = new Intent(LoginActivity.this,
								MainActivity.class);
						// 启动Acitvity
						startActivity(intent);
					}
					break;
				case 3:
					MainDialog.closeProgressDialog();
					Toast.makeText(LoginActivity.this, "网络连接异常，请稍后再试",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * 登录
	 */
	public void login() {
		password = (TextView) findViewById(R.id.password);
		userName = (TextView) findViewById(R.id.userName);
		// TextUtils.isEmpty also treats null text as empty, so both fields must hold at least one
		// character.
		if (TextUtils.isEmpty(userName.getText())
				|| TextUtils.isEmpty(password.getText())) {
			Toast.makeText(this, "用户名或密码不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			MainDialog.showProgressDialog(this, "登录中，请稍候...")
					.setCancelable(false);
			Map<String, Object> root = new HashMap<String, Object>();
			// This pattern yields 17 characters: the date is at indices 0 to 7 and a space at 8,
			// so substring(9, 17) takes exactly HH:mm:ss.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyyMMdd HH:mm:ss");
			Date nowDate = new Date();
			String curTime = formatter.format(nowDate);
			Map<String, Object> head = new HashMap<String, Object>();
			head.put("trdate", curTime.substring(0, 8));
			head.put("trtime", curTime.substring(9, 17));
			head.put("trcode", "A002");
			Map<String, Object> body = new HashMap<String, Object>();
			body.put("yhm", userName.getText().toString().trim());
			body.put("mm", password.getText().toString().trim());
			body.put("xtmc", "Android");
			body.put("bbh", Build.VERSION.RELEASE);
			root.put("head", new JSONObject(head));
			root.put("body", new JSONObject(body));

			JSONObject obj = new JSONObject(root);
			String send = null;
			try {
				// On failure the exception is only printed and send stays null.
				send = Security.encryptionDes(obj.toString(),
						"DES_KEY_PLACEHOLDER");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String yhm = userName.getText().toString().trim();
			// The user name goes in plain text, URL-encoded with the platform default charset;
			// bwnr carries the encrypted message and zy carries the MD5 digest of that same
			// ciphertext.
			url = "http://"
					+ ConfigsParam.IP
					+ ":8080/wsyy/ComService?yhm="
					+ URLEncoder.encode(yhm)
					+ "&jym=A002"
					+ "&bwnr="
					+ send
					+ "&zy="
					+ Security.encryptionMd5(send);
			mThread = new Thread() {
				@Override
				public void run() {
					// paused is checked only once here, so pausing after this point does not stop
					// the request or the call to logining.
					if (!paused) {
						try {
							resultStr = NetTool.sendTxt(url);
							// NetTool reports a failed send with this reply text, which maps to
							// code 3.
							if (resultStr == "sendText error!") {
								Message msgInfo = new Message();
								msgInfo.what = 3;
								mHandler.sendMessage(msgInfo);
							} else {
								logining();
							}
						} catch (Exception e) {
							Message msgInfo = new Message();
							msgInfo.what = 3;
							mHandler.sendMessage(msgInfo);
							e.printStackTrace();
						}
					}
				}
			};
			mThread.start();
		}
	}

	/**
	 * 处理登录返回结果
	 */
	public void logining() {

		// Uses the same key that login used to encrypt the request.
		resultStr2 = Security.decryptionDes(resultStr, "DES_KEY_PLACEHOLDER");
		try {
			Map<String, Map<String, String>> resultMap = JsonParser
					.parserToMap(resultStr2);
			// A succflag of "0" means success; any other value shows head.retmsg through code 1. A
			// missing head or succflag throws NullPointerException, which the catch block in login
			// turns into code 3.
			if (resultMap.get("head").get("succflag").equals("0")) {
				MainDialog.closeProgressDialog();
				UserSession user = new UserSession();
				user.setUserId(resultMap.get("body").get("yhid"));
				// The password comes from the input field, not from the reply.
				user.setPwd(password.getText().toString().trim());
				user.setUserName((resultMap.get("body").get("yhm")));
				user.setUserRealName(resultMap.get("body").get("xm"));
				user.setIdCard(resultMap.get("body").get("sfzhm"));
				user.setSex(resultMap.get("body").get("xb"));
				user.setBirthTime(resultMap.get("body").get("csny"));
				user.setMobilePhone(resultMap.get("body").get("sjhm"));
				user.setAddress(resultMap.get("body").get("dz"));
				user.setwKey(resultMap.get("body").get("gzmy"));
				user.setIfAutoLogin(ifAutoLogin.isChecked());
				user.setIfRememberPwd(ifRememberPwd.isChecked());
				// The session is stored and the config calls return before code 2 is sent, so
				// navigation always follows them.
				AppContext.userSession = user;
				AppContext.configs.updateConfig();
				AppContext.configs.loadConfig();
				Message msgInfo = new Message();
				msgInfo.what = 2;
				mHandler.sendMessage(msgInfo);
			} else {
				Bundle params = new Bundle();
				params.putString("errorMsg", resultMap.get("head")
						.get("retmsg"));
				Message msgInfo = new Message();
				msgInfo.what = 1;
				msgInfo.setData(params);
				mHandler.sendMessage(msgInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(3);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// Only the first ACTION_DOWN (repeat count 0) triggers the home listener, but every Back
		// event, up or down, is consumed, so the default back action never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 返回到主页面
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				new HomeButtonOnclickListener().onClick(null);
			}
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

}
