/*
 * Shows the appointment details handed in by the calling screen and, when the confirm button is
 * pressed, submits them as a C001 request on a background thread. The request is a head/body JSON
 * object encrypted with the session's wkey and sent with its digest in the URL. The reply is
 * parsed into a map, either as plain JSON or after decryption with the same key. The worker thread
 * stores retmsg and the map in fields and posts a code from 1 to 4 to mHandler. mHandler runs on
 * the main thread and shows a success dialog, a logout dialog or a toast; the paused flag set by
 * the lifecycle methods stops a thread that starts after onPause from sending.
 */
package cn.com.veltanix.mobile.hospital.ui.registered;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;
import cn.com.veltanix.mobile.hospital.ui.user.LoginActivity;
import cn.com.veltanix.mobile.hospital.ui.user.RegisteredHistoryActivity;
import cn.com.veltanix.oasis.evolution1.mobile.comm.JsonParser;
import cn.com.veltanix.oasis.evolution1.mobile.comm.NetTool;

import com.veltanix.common.Security;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户预约信息确认
 * 
 */
public class RegisterSureActivity extends BaseActivity {

	private Bundle bundle;
	private Button butt;
	private String send = null;
	private String url;
	private String wkey;
	/**
	 * Written on the main thread in onResume and onPause and read by the worker thread just before
	 * it sends; while true, the request is skipped.
	 */
	private boolean paused = false;
	private String resultStr = null;
	private String resultMsg;
	private Map<String, Map<String, String>> resultMap;

	@Override
	protected void onResume() {
		paused = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		paused = true;
		// Closing the progress dialog here keeps it from outliving the visible screen; a reply
		// that arrives later still reaches mHandler.
		MainDialog.closeProgressDialog();
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered_sure);
		initTbar(R.string.registered_surereginfo_title);
		init();
		// Codes posted by the worker thread are 1 for success, 2 for succflag -2, 3 for any other
		// succflag and 4 for a network or parse failure. resultMsg is set before posting, so cases
		// 2 and 3 read the reply's retmsg.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MainDialog.closeProgressDialog();
				switch (msg.what) {
				case 1:
					MainDialog.closeProgressDialog();
					new AlertDialog.Builder(RegisterSureActivity.this)
							.setTitle("提示")
							.setMessage("预约成功，点击确定前往预约信息列表!")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent intent = new Intent(
													RegisterSureActivity.this,
													RegisteredHistoryActivity.class);
											intent.putExtra("YYJL", "2");
											startActivity(intent);
										}
									}).create().show();
					break;
				// On confirm, setIfAutoLogin is called while userSession is still set and
				// updateConfig runs next. Only then is the session nulled, LoginActivity opened
				// and this screen finished.
				case 2:
					new AlertDialog.Builder(RegisterSureActivity.this)
							.setTitle("提示")
							.setMessage(resultMsg)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											AppContext.userSession
													.setIfAutoLogin(false);
											AppContext.configs.updateConfig();
											AppContext.userSession = null;
											// 跳转到登录界面
											Intent intent = new Intent();
											intent.setClass(
													RegisterSureActivity.this,
													LoginActivity.class);
											startActivity(intent);
											finish();
										}
									}).show();
					break;

				case 3:
					Toast.makeText(RegisterSureActivity.this, resultMsg,
							Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(RegisterSureActivity.this, "网络连接异常，请稍后再试",
							Toast.LENGTH_SHORT).show();
					break;

				}
				super.handleMessage(msg);
			}
		};
	}

	public void init() {
		butt = (Button) findViewById(R.id.sure);
		Intent intent = getIntent(); // 得到上一个界面传递过来的intent
		bundle = intent.getExtras(); // 得到intent中传递过来的参数集
		butt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancelling the progress dialog finishes the activity, but the worker thread
				// keeps running and may still post to mHandler.
				MainDialog.showProgressDialog(RegisterSureActivity.this,
						"正在处理，请稍候...").setOnCancelListener(
						new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								RegisterSureActivity.this.finish();
							}
						});
				Intent intent = getIntent(); // 得到上一个界面传递过来的intent
				HashMap<String, Object> root = new HashMap<String, Object>();
				// With the pattern yyyyMMdd HH:mm:ss, characters 0–7 are the date, 8 is the space
				// and 9–16 are the time; these substrings fill trdate and trtime.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMdd HH:mm:ss");
				Date nowDate = new Date();
				String curTime = formatter.format(nowDate);
				HashMap<String, String> head = new HashMap<String, String>();
				head.put("trdate", curTime.substring(0, 8));
				head.put("trtime", curTime.substring(9, 17));
				head.put("trcode", "C001");

				HashMap<String, Object> body = new HashMap<String, Object>();
				Bundle bundle = intent.getExtras(); // 得到intent中传递过来的参数集
				// The body mixes session data (user id, phone, address) with patient and schedule
				// values from the extras; bundle.get returns whatever object the caller stored
				// under each key.
				body.put("yhid", AppContext.userSession.getUserId());
				body.put("brxm", bundle.getString("brxm"));
				body.put("sfzhm", bundle.getString("sfzhm"));
				body.put("brxb", bundle.getString("brxb"));
				body.put("csny", bundle.getString("csny"));
				body.put("sjhm", AppContext.userSession.getMobilePhone());
				body.put("lxdz", AppContext.userSession.getAddress());
				body.put("hospid", bundle.get("HOSPID"));
				body.put("yysj", bundle.get("YYSJ"));
				body.put("pbid", bundle.get("PBID"));
				body.put("fzxh", bundle.get("FZXH"));
				body.put("ksbm", bundle.get("BZKSDM"));
				body.put("ysdm", bundle.get("YSDM"));
				body.put("bcbm", bundle.get("BCBM"));
				body.put("yzhm", "123456");
				body.put("ztbz", bundle.get("ZTBZ"));

				root.put("head", new JSONObject(head));
				root.put("body", new JSONObject(body));
				JSONObject obj = new JSONObject(root);
				// wkey is kept in a field because the worker thread needs the same key to decrypt
				// the reply.
				wkey = AppContext.userSession.getwKey();
				try {
					// If encryption throws, the exception is only printed and send keeps its
					// previous value, which is null on the first press.
					send = Security.encryptionDes(obj.toString(), wkey);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				String yhm = AppContext.userSession.getUserName();
				// Only yhm is URL-encoded; bwnr carries send and zy carries the
				// Security.encryptionMd5 digest of that same string.
				url = "http://" + ConfigsParam.IP
						+ ":8080/wsyy/ComService?yhm=" + URLEncoder.encode(yhm) + "&jym=C001"
						+ "&bwnr=" + send + "&zy="
						+ Security.encryptionMd5(send);
				new Thread() {
					public void run() {
						if (!paused) {
							try {
								resultStr = NetTool.sendTxt(url);
								if (resultStr == "sendText error!") {
									Message msgInfo = new Message();
									msgInfo.what = 4;
									mHandler.sendMessage(msgInfo);
								} else {
									MainDialog.closeProgressDialog();
									// A reply beginning with { is parsed directly; anything else
									// is decrypted with wkey first, and both paths yield a map
									// keyed by section such as head.
									if (resultStr.startsWith("{")) {
										resultMap = JsonParser
												.parserToMap(resultStr);
									} else {
										String decrypted = Security.decryptionDes(
												resultStr, wkey);
										resultMap = JsonParser
												.parserToMap(decrypted);
									}

									Message msgInfo = new Message();
									resultMsg = resultMap.get("head").get(
											"retmsg");
									// succflag "0" gives code 1, "-2" gives code 2 and any other
									// value gives code 3; a missing head or succflag throws and is
									// caught below as code 4.
									if (resultMap.get("head").get("succflag")
											.equals("0")) {
										msgInfo.what = 1;
									} else if (resultMap.get("head")
											.get("succflag").equals("-2")) {
										msgInfo.what = 2;

									} else {
										msgInfo.what = 3;
									}

									mHandler.sendMessage(msgInfo); // 发送消息

								}
							} catch (Exception e) {
								e.printStackTrace();
								mHandler.sendEmptyMessage(4);
							}

						}
					}
				}.start();
			}
		});
		getTextView(R.id.phone).setText(AppContext.userSession.getMobilePhone());
		getTextView(R.id.userName).setText(bundle.getString("brxm").toString());
		// brxb must be a numeric string: odd values show 男 and even ones 女, so "1" gives 男 and "2"
		// gives 女. A non-numeric value throws during init.
		getTextView(R.id.sex).setText(
				Integer.parseInt(bundle.getString("brxb")) % 2 != 0 ? "男" : "女");
		getTextView(R.id.IdCardNo).setText(bundle.getString("sfzhm").toString());
		// These extras are read with toString(), so each must be present or init throws.
		getTextView(R.id.hospital).setText(bundle.get("YYMC").toString());
		getTextView(R.id.section).setText(bundle.get("BZKSMC").toString());
		getTextView(R.id.doctor).setText(bundle.get("YSMC").toString());
		getTextView(R.id.time).setText(bundle.get("YYSJ").toString());
	}
}
