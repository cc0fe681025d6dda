/*
 * Hosts the sliding MoveView that holds the home view and the left menu, and starts an optional
 * auto-login on launch. Auto-login builds a JSON request, encrypts it, sends it on a worker thread
 * and decodes the reply. That thread reports back through mHandler with message 1 for success or 2
 * for failure, so the home view is refreshed on the UI thread. A successful reply is stored as the
 * static AppContext.userSession. The activity also provides the options menu, the about and exit
 * dialogs, and the back-key handling, and it checks for updates on resume.
 */
package cn.com.veltanix.mobile.hospital.moveView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.core.UserSession;
import cn.com.veltanix.mobile.hospital.ui.HomeActivity;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;
import cn.com.veltanix.mobile.hospital.ui.sys.ConfigsActivity;
import cn.com.veltanix.oasis.evolution1.mobile.comm.JsonParser;
import cn.com.veltanix.oasis.evolution1.mobile.comm.NetTool;
import cn.com.veltanix.oasis.evolution1.mobile.comm.UpdateManager;

import com.veltanix.common.Security;

import java.io.Serializable;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements Serializable {
	private Context context;
	private MoveView moveView;
	public HomeActivity homeView;
	private LeftMenuView leftMenuView;
	private AppContext appContext;
	private Handler mHandler = null;
	/**
	 * Only assigned when auto-login runs, and only used by the message-1 branch, which is reached
	 * only after that assignment.
	 */
	ProgressBar autoloading;
	private String password;
	private String userName;
	/**
	 * url and resultStr are written on the main thread and the worker thread and then read by the
	 * other step of the login chain.
	 */
	private String url;
	private String resultStr;
	// 版本更新
	UpdateManager manager = new UpdateManager(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The views are built and wired before setContentView, because the home view needs
		// moveView, and moveView needs both child views before it becomes the content.
		moveView = new MoveView(context);
		leftMenuView = new LeftMenuView(this, moveView);
		homeView = new HomeActivity(context);
		homeView.setmoveView(moveView);
		homeView.init();
		moveView.setHomeView(homeView);
		moveView.setMainView(homeView, leftMenuView, 1);
		moveView.getLeft_show_view().setCurrentTab(1);
		setContentView(moveView);
		// The handler is created on the main thread, so messages sent from the login thread run
		// their UI work there.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Sent by autologining after the session is stored; this branch also hides the
				// progress bar made visible in onCreate.
				case 1:
					//如果自动登录成功，则进入首页
					autoloading.setVisibility(View.GONE);
					AppContext.configs.setLoginstate(false);
					homeView.onResume();
					homeView.initMore();
					break;
				case 2:
					//如果自动登录失败，则设置loginstate为false并进入首页
					Toast.makeText(MainActivity.this, "自动登录失败，请手动登陆",
							Toast.LENGTH_SHORT).show();
					AppContext.configs.setLoginstate(false);
					homeView.onResume();
					homeView.initMore();
					break;
				}
				super.handleMessage(msg);
			}
		};

		//如果自动登录状态为true,则自动登录
		if (AppContext.configs.isIfAutoLogin()) {
			// These lookups only work after setContentView above. The login button is turned into
			// a non-clickable status label so that a second login cannot start while this one
			// runs.
			autoloading = (ProgressBar) findViewById(R.id.autologin_probar_pro);
			autoloading.setVisibility(View.VISIBLE);
			Button btn_login = (Button) findViewById(R.id.user_login);
			btn_login.setBackgroundResource(0);
			btn_login.setTextColor(getResources().getColor(
					R.color.user_login_textcolor));
			btn_login.setTextSize(16);
			btn_login.setOnClickListener(null);
			btn_login.setText("自动登录中...");
			autologin();
		} else {
			//否则将loginstate设为false,初始化更多页面
			AppContext.configs.setLoginstate(false);
			homeView.onResume();
		}
	}

	private void autologin() {
		//获取密码和用户名
		password = AppContext.configs.getPassword();
		userName = AppContext.configs.getUserName();
		//初始化请求字符串
		HashMap<String, Object> request = new HashMap<String, Object>();
		// The formatted time is 17 characters: substring(0, 8) is the yyyyMMdd part, index 8 is
		// the space, and substring(9, 17) is HH:mm:ss.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date nowDate = new Date();
		String curTime = formatter.format(nowDate);

		HashMap<String, Object> head = new HashMap<String, Object>();
		// 添加请求时间 yyyyMMdd
		head.put("trdate", curTime.substring(0, 8));
		// 添加请求时间 HH:mm:ss
		head.put("trtime", curTime.substring(9, 17));
		// A002登陆接口
		head.put("trcode", "A002");
		// 请求体 body
		HashMap<String, Object> body = new HashMap<String, Object>();
		// 用户名
		body.put("yhm", userName);
		// 密码
		body.put("mm", password);
		// 系统名称
		body.put("xtmc", "Android");
		// 版本号
		body.put("bbh", android.os.Build.VERSION.RELEASE);

		// The result is nested JSON of the form
		// {"head":{trdate,trtime,trcode},"body":{yhm,mm,xtmc,bbh}}.
		request.put("head", new JSONObject(head));
		request.put("body", new JSONObject(body));
		JSONObject obj = new JSONObject(request);
		String send = null;
		// If encryption throws, the stack trace is printed and the URL is still built from
		// whatever send holds.
		try {
			//加密请求报文
			send = Security.encryptionDes(obj.toString(),
					"DES_KEY_PLACEHOLDER");

		} catch (Exception e) {
			e.printStackTrace();
		}
		String yhm = userName;
		// Query fields: yhm is the URL-encoded user name, jym repeats the A002 code, bwnr carries
		// the DES ciphertext, and zy is the MD5 of that ciphertext.
		url = "http://" + ConfigsParam.IP + ":8080/wsyy/ComService?yhm=" + URLEncoder.encode(yhm)
				+ "&jym=A002&bwnr=" + send + "&zy="
				+ Security.encryptionMd5(send);

		// The network call runs off the main thread, because Android does not allow network I/O on
		// the UI thread.
		new Thread() {
			public void run() {
				try {
					//发送请求字符串到服务器
					resultStr = NetTool.sendTxt(url);
					// NetTool signals failure by returning this exact string, so it is compared
					// before any decryption.
					if ("sendText error!".equals(resultStr)) {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg);
					} else {
						//请求成功，解析返回结果
						autologining();
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Runs on the login thread. The reply is decrypted with the same key used for the request and
	 * parsed into a map from section name to field map.
	 */
	private void autologining() {
		// 对返回的数据进行解析
		String decrypted = Security
				.decryptionDes(resultStr,
						"DES_KEY_PLACEHOLDER");

		try {
			Map<String, Map<String, String>> resultMap = JsonParser
					.parserToMap(decrypted);
			// succflag "0" means success, and the user fields are then copied from the body
			// section.
			if (resultMap.get("head").get("succflag").equals("0")) {
				// 登录成功，保存用户会话

				UserSession user = new UserSession();
				user.setUserId(resultMap.get("body").get("yhid"));
				// The password comes from the local config, not from the reply.
				user.setPwd(password);
				user.setUserName(resultMap.get("body").get("yhm"));
				user.setUserRealName(resultMap.get("body").get("xm"));
				user.setIdCard(resultMap.get("body").get("sfzhm"));
				user.setSex(resultMap.get("body").get("xb"));
				user.setBirthTime(resultMap.get("body").get("csny"));
				user.setMobilePhone(resultMap.get("body").get("sjhm"));
				user.setAddress(resultMap.get("body").get("dz"));
				user.setwKey(resultMap.get("body").get("gzmy"));
				user.setIfAutoLogin(true);
				user.setIfRememberPwd(true);
				// The session is published before updateConfig and before message 1, so the
				// handler and other screens already see the logged-in user.
				AppContext.userSession = user;
				AppContext.configs.updateConfig();
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);

			} else {
				//如果自动登录失败
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Forwards destruction to the home view, which is not an Activity and gets no lifecycle calls
	 * of its own.
	 */
	protected void onDestroy() {
		super.onDestroy();
		homeView.onDestroy();
	}

	protected void onPause() {
		super.onPause();
	}

	/**
	 * The default "" does not end with "0", so without a stored preference no update check runs.
	 * When an update check does run, the home view is not refreshed here.
	 */
	protected void onResume() {
		super.onResume();
		// 加载设置信息
		SharedPreferences sp = getSharedPreferences("checkvalue",
				Context.MODE_APPEND);
		String ischeck = sp.getString("ischeck", "");
		if (ischeck.endsWith("0")) { // 如果勾选自动更新，则检测更新
			// 检查版本更新
			manager.checkUpdate();
		} else {
			if (!AppContext.configs.isLoginstate())
			{
				homeView.onResume();
			}
		}

	}

	/* Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Three entries in group 0, all with order 0, so they keep the order in which they are
		// added.
		super.onCreateOptionsMenu(menu);
		menu
				.add(0, ITEM0, 0,
						getResources().getString(R.string.configs_title))
				.setIcon(R.drawable.menu_icon_config);
		menu
				.add(0, ITEM1, 0,
						getResources().getString(R.string.configs_aboutus))
				.setIcon(R.drawable.menu_icon_aboutus);
		menu.add(0, ITEM2, 0,
				getResources().getString(R.string.configs_exitsystem))
				.setIcon(R.drawable.menu_icon_exit);
		return true;
	}

	/* Handles item selections */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM0:
			actionClickMenuItem0();
			break;
		case ITEM1:
			actionClickMenuItem1();
			break;
		case ITEM2:
			actionClickMenuItem2();
			break;
		}
		// Each handled item still falls through to the superclass, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	private void actionClickMenuItem0() {
		Intent intent = new Intent(context, ConfigsActivity.class);
		startActivity(intent);
	}

	private void actionClickMenuItem1() {
		showDialog(MainDialog.DIALOG_ABOUTUS);
	}

	private void actionClickMenuItem2() {
		showDialog(MainDialog.DIALOG_EXIT);
	}

	/**
	 * Menu.FIRST is 1, so the ids are 1, 2 and 3; they must stay distinct for the switch in
	 * onOptionsItemSelected.
	 */
	public final static int ITEM0 = Menu.FIRST;
	public final static int ITEM1 = Menu.FIRST + 1;
	public final static int ITEM2 = Menu.FIRST + 2;

	/**
	 * All dialogs come from MainDialog; showDialog calls this once per id and reuses the dialog
	 * after that.
	 */
	protected Dialog onCreateDialog(int id) {
		return MainDialog.onCreateDialog(id, context, getResources(),
				AppContext.configs, null);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed for both down and up, so the activity never closes on its own through
		// the back key. Only the first down event, with repeat count 0, opens the exit dialog, so
		// holding the key does not reopen it.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				showDialog(MainDialog.DIALOG_EXIT);
			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}
}
