/*
 * Lets a logged-in user change their password. The button handler checks the inputs and builds a
 * C006 request from head and body JSON. It DES-encrypts the request with the session's wKey and
 * sends it on a background thread. success() decodes the reply, stores the server message in
 * resultMsg and posts a code from 1 to 4 to mHandler. The handler then closes the progress dialog
 * and reacts on the UI thread. paused, set in onPause and cleared in onResume, is read once when
 * the request thread starts.
 */
package cn.com.veltanix.mobile.hospital.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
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

public class AlertPasswordActivity extends BaseActivity {
	private TextView oldPass, newPass, confPass;
	/**
	 * paused is written on the UI thread but read by the request thread only at its start, so a
	 * pause after that does not stop the request or its reply.
	 */
	private boolean paused = false;
	/**
	 * resultStr, wkey and resultMsg are filled before a message is posted, so the handler reads
	 * values that belong to the reply it is handling.
	 */
	private String resultStr = null;
	private String url;
	private String wkey;
	private String resultMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_alterpassword);
		initTbar(R.string.user_alertPassword);

		oldPass = (TextView) findViewById(R.id.old_password);
		newPass = (TextView) findViewById(R.id.set_password);
		confPass = (TextView) findViewById(R.id.confirm_password);
		Button change = (Button) findViewById(R.id.bottom_button2);
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldpass = oldPass.getText().toString();
				String confpass = confPass.getText().toString();
				String newpass = newPass.getText().toString();
				// The checks run in order and stop at the first failure. An empty entry is already
				// shorter than six characters, so it gets the length message.
				if (newpass.length() < 6) {
					Toast.makeText(AlertPasswordActivity.this, "密码长度不得少于6位", Toast.LENGTH_SHORT).show();
				} else if(newpass.isEmpty()){
					Toast.makeText(AlertPasswordActivity.this, "新密码输入不能为空!", Toast.LENGTH_SHORT).show();
				} else if(!confpass.equals(newpass)){
					Toast.makeText(AlertPasswordActivity.this, "两次密码输入不一致，请重新输入!", Toast.LENGTH_SHORT).show();
				} else {
					// Cancelling the progress dialog finishes the activity, but a request thread
					// that has started keeps running and still posts its code to mHandler.
					MainDialog
					.showProgressDialog(
							AlertPasswordActivity.this,
							"正在处理，请稍候...")
					.setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								public void onCancel(
										DialogInterface dialog) {
									AlertPasswordActivity.this
											.finish();

								}

							});
					HashMap<String, Object> root = new HashMap<String, Object>();
					// In the formatted time, the date is in characters 0-7 and the time in 9-16,
					// skipping the space at index 8. So "yyyyMMdd HH:mm:ss" splits into "yyyyMMdd"
					// and "HH:mm:ss".
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyyMMdd HH:mm:ss");
					Date nowDate = new Date();
					String curTime = formatter.format(nowDate);
					HashMap<String, Object> head = new HashMap<String, Object>();
					head.put("trdate", curTime.substring(0, 8));
					head.put("trtime", curTime.substring(9, 17));
					head.put("trcode", "C006");
					HashMap<String, Object> body = new HashMap<String, Object>();
					body.put("yhid", AppContext.userSession.getUserId());
					// The old password goes under yymm and the confirmed new password under mm;
					// confpass equals newpass by this point.
					body.put("yymm", oldpass);
					body.put("mm", confpass);
					root.put("head", new JSONObject(head));
					root.put("body", new JSONObject(body));
					JSONObject obj = new JSONObject(root);
					String send = null;
					// wkey is kept in a field because success() needs the same key to decrypt an
					// encrypted reply.
					wkey = AppContext.userSession.getwKey().toString();
					try {
						send = Security.encryptionDes(obj.toString(), wkey);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String yhm = AppContext.userSession.getUserName();
					// The user name is URL-encoded. The encrypted payload goes in bwnr, its MD5
					// digest in zy, and the transaction code C006 is repeated as jym.
					url = "http://" + ConfigsParam.IP
							+ ":8080/wsyy/ComService?yhm=" + URLEncoder.encode(yhm) + "&jym=C006&bwnr=" + send + "&zy=" + Security.encryptionMd5(send);
					Thread h = new Thread() {
						@Override
						public void run() {

							if (!paused) {
								try {
									// Any exception from the send or from success() ends in the
									// catch below and posts code 4, the same as a failed send. One
									// example is a reply without a head entry.
									resultStr = NetTool.sendTxt(url);
									if(resultStr == "sendText error!"){
										Message msgInfo = new Message();
										msgInfo.what = 4;
										mHandler.sendMessage(msgInfo);
									} else{
										success();
									}
									
								} catch (Exception e) {
									e.printStackTrace();
									mHandler.sendEmptyMessage(4);
								}

							}
						}
					};
					h.start();
				}
			}
		});
		// Code 1 means success and code 2 means succflag was -2. Code 3 is any other server
		// failure, shown as its retmsg. Code 4 is a network or parse failure. Every message first
		// closes the progress dialog.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MainDialog.closeProgressDialog();
				switch (msg.what) {
				case 1:
					new AlertDialog.Builder(AlertPasswordActivity.this)
					.setTitle("提示").setMessage("密码修改成功，请重新登陆")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								final DialogInterface dialog,
								int which) {
							// After a successful change, the session is dropped and the auto-login
							// and remember flags are cleared. MainActivity is then started without
							// finishing this screen.
							AppContext.userSession = null;
							AppContext.configs.setIfAutoLogin(false);
							AppContext.configs.setIfRemember(false);
							Intent intent = new Intent();
							intent.setClass(
									AlertPasswordActivity.this,
									MainActivity.class);
							startActivity(intent);
							dialog.dismiss();
						}
					}).create().show();
					break;
				case 2:
					new AlertDialog.Builder(AlertPasswordActivity.this)
					.setTitle("提示")
					.setMessage(resultMsg)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										int which) {
									// Auto-login is turned off and updateConfig is called while
									// userSession still refers to the session. Only then is it set
									// to null and the login screen opened.
									AppContext.userSession
									.setIfAutoLogin(false);
									AppContext.configs
									.updateConfig();
									AppContext.userSession = null;
									Intent intent = new Intent();
									intent.setClass(
											AlertPasswordActivity.this,
											LoginActivity.class);
									AlertPasswordActivity.this
									.startActivity(intent);
									finish();
								}
							}).show();
					break;
				case 3:
					Toast.makeText(AlertPasswordActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(AlertPasswordActivity.this, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;

				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void onPause() {
		// paused only affects a request thread whose run begins after this point. Closing the
		// dialog here keeps it from staying up over a hidden screen.
		paused = true;
		MainDialog.closeProgressDialog();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	public void success() {
		Map<String, Map<String, String>> resultMap;
		try {
			// A reply starting with "{" is taken as plain JSON; anything else is DES-decrypted
			// with wkey first. Both paths yield a map of head and body entries.
			if (resultStr.startsWith("{")) {
				resultMap = JsonParser.parserToMap(resultStr);
			} else {
				String resultStr2 = Security.decryptionDes(resultStr, wkey);
				resultMap = JsonParser.parserToMap(resultStr2);
			}
			Message msgInfo = new Message();
			resultMsg = resultMap.get("head").get("retmsg");
			// succflag is compared as a string. "0" gives code 1, "-2" gives code 2, and any other
			// value, such as "-1", gives code 3.
			if (resultMap.get("head").get("succflag").equals("0")) {
				msgInfo.what = 1;
			} else if(resultMap.get("head").get("succflag").equals("-2")){
				msgInfo.what = 2;
			} else {
				msgInfo.what = 3;
			}
			mHandler.sendMessage(msgInfo);
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(4);
		}
	}
}
