/*
 * Starts registration by asking the server to send an SMS code. The click handler checks the form
 * locally and then calls getVCode. getVCode takes the birth date and sex from the ID number, sends
 * an A003 request that carries only the phone number, and passes the reply to getCode. getCode
 * decrypts and parses it. Results return through mHandler: 1 shows the server message, 2 opens
 * RegSureActivity with every field plus XB and CSNY, and 3 reports a network failure. The request
 * is built the same way as the login request in LoginActivity.
 */
package cn.com.veltanix.mobile.hospital.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;
import cn.com.veltanix.oasis.evolution1.mobile.comm.IdCardUtil;
import cn.com.veltanix.oasis.evolution1.mobile.comm.JsonParser;
import cn.com.veltanix.oasis.evolution1.mobile.comm.NetTool;

import com.veltanix.common.Security;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册
 * 
 */
public class RegActivity extends BaseActivity {
	private String url;// 请求地址、参数
	private String resultStr = null;// 请求返回数据字符串
	/**
	 * CSNY and XB are set in getVCode before the request is sent and read by the handler when code
	 * 2 arrives.
	 */
	private String CSNY;// 出生年月
	private String XB;// 性别
	/**
	 * Assigned in the click listener, so they are already set when code 2 reads them.
	 */
	private TextView YHM, MM, XM, SFZHM, SJHM, DZ;// 用户名，密码，姓名，身份证，手机号码，地址
	private boolean paused = false;
	IdCardUtil idcardvali;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_reg);

		initTbar(R.string.user_registerLogin);

		idcardvali = new IdCardUtil();

		Button getVCode = (Button) findViewById(R.id.getVCode);
		getVCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MM = (TextView) findViewById(R.id.pwd);
				YHM = (TextView) findViewById(R.id.userName);
				XM = (TextView) findViewById(R.id.realName);
				SFZHM = (TextView) findViewById(R.id.idCard);
				SJHM = (TextView) findViewById(R.id.mobileFhone);
				DZ = (TextView) findViewById(R.id.address);
				String sfz = SFZHM.getText().toString();
				if (TextUtils.isEmpty(YHM.getText())
						|| TextUtils.isEmpty(MM.getText())
						|| TextUtils.isEmpty(XM.getText())
						|| TextUtils.isEmpty(SFZHM.getText())
						|| TextUtils.isEmpty(SJHM.getText())
						|| TextUtils.isEmpty(DZ.getText())) {
					Toast.makeText(RegActivity.this, "任何一项都不能为空",
							Toast.LENGTH_SHORT).show();
				} else {
					// The checks run in order, and the first failure shows its toast and stops;
					// user name and password need at least 6 characters.
					if (YHM.getText().length() < 6) {
						Toast.makeText(RegActivity.this, "用户名长度不得少于6位",
								Toast.LENGTH_SHORT).show();
					} else if (MM.getText().length() < 6) {
						Toast.makeText(RegActivity.this, "密码长度不得少于6位",
								Toast.LENGTH_SHORT).show();
					} else if (!IdCardUtil.isIdcard(sfz)) {
						Toast.makeText(RegActivity.this, "身份证号不正确,请重新填写",
								Toast.LENGTH_SHORT).show();
					} else if (SJHM.getText().length() != 11
							&& SJHM.getText().length() != 0) {
						Toast.makeText(RegActivity.this, "手机号不正确,请重新填写",
								Toast.LENGTH_SHORT).show();
					} else {
						getVCode();
					}
				}
			}
		});

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case 1:
					String param = msg.getData().getString("retmsg");
					Toast.makeText(RegActivity.this, param, Toast.LENGTH_SHORT)
							.show();
					break;
				// The worker thread closed the progress dialog before calling getCode, so this
				// case does not close it.
				case 2:
					Toast.makeText(RegActivity.this, "短信验证码已发送，请注意查收！",
							Toast.LENGTH_SHORT).show();
					// 跳转到注册确认页面
					Intent intent = new Intent(RegActivity.this,
							RegSureActivity.class);
					intent.putExtra("yhm", YHM.getText().toString().trim());
					intent.putExtra("mm", MM.getText().toString().trim());
					intent.putExtra("xm", XM.getText().toString().trim());
					intent.putExtra("sfzhm", SFZHM.getText().toString().trim());
					intent.putExtra("xb", XB);
					intent.putExtra("csny", CSNY);
					intent.putExtra("sjhm", SJHM.getText().toString().trim());
					intent.putExtra("dz", DZ.getText().toString().trim());
					startActivity(intent);
					break;
				case 3:
					MainDialog.closeProgressDialog();
					Toast.makeText(RegActivity.this, "网络连接异常，请稍后再试",
							Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			};
		};
	}

	@Override
	protected void onPause() {
		// The worker thread reads paused only when it starts, so a pause stops a request only if
		// it happens before that check.
		paused = true;
		MainDialog.closeProgressDialog();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		paused = false;
	}

	public void getVCode() {

		MainDialog.showProgressDialog(this, "正在处理，请稍候...");
		// 从身份证号中取出生日期和性别
		String sexId = SFZHM.getText().toString().substring(16, 17);
		String yy = SFZHM.getText().toString().substring(6, 10);
		String mm = SFZHM.getText().toString().substring(10, 12);
		String dd = SFZHM.getText().toString().substring(12, 14);
		StringBuffer sb = new StringBuffer();
		sb.append(yy).append("-").append(mm).append("-").append(dd);
		CSNY = sb.toString();
		if (Integer.parseInt(sexId) % 2 == 0) {
			XB = "2";
		} else {
			XB = "1";
		}
		Map<String, Object> root = new HashMap<String, Object>();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date nowDate = new Date();
		String curTime = formatter.format(nowDate);
		Map<String, Object> head = new HashMap<String, Object>();
		head.put("trdate", curTime.substring(0, 8));
		head.put("trtime", curTime.substring(9, 17));
		head.put("trcode", "A003");
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("sjhm", SJHM.getText().toString().trim());
		root.put("head", new JSONObject(head));
		root.put("body", new JSONObject(body));

		JSONObject obj = new JSONObject(root);
		String send = null;
		try {
			send = Security.encryptionDes(obj.toString(), "DES_KEY_PLACEHOLDER");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String yhm = null;
		url = "http://" + ConfigsParam.IP
				+ ":8080/wsyy/ComService?yhm=" + yhm + "&jym=A003"
				+ "&bwnr=" + send + "&zy=" + Security.encryptionMd5(send);
		new Thread() {
			public void run() {
				if (paused == false) {
					try {
						resultStr = NetTool.sendTxt(url);
						if (resultStr == "sendText error!") {
							Message msgInfo = new Message();
							msgInfo.what = 3;
							mHandler.sendMessage(msgInfo);
						} else {
							// The dialog is closed here before parsing, so it is already gone
							// whichever code getCode sends.
							MainDialog.closeProgressDialog();
							getCode();
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(3);
					}
				}
			};
		}.start();
	}

	/**
	 * 处理获取短信验证码的返回结果
	 */
	public void getCode() {
		// Decrypts with the same key that getVCode used to encrypt.
		String resultStr2 = Security.decryptionDes(resultStr, "DES_KEY_PLACEHOLDER");
		try {
			Map<String, Map<String, String>> resultMap = JsonParser
					.parserToMap(resultStr2);
			// A succflag of "0" means the SMS was sent (code 2); any other value passes
			// head.retmsg to the handler as code 1.
			if (resultMap.get("head").get("succflag").equals("0")) {
				Message msgInfo = new Message();
				msgInfo.what = 2;
				mHandler.sendMessage(msgInfo);
			} else {
				Bundle params = new Bundle();
				params.putString("retmsg", resultMap.get("head").get("retmsg"));
				Message msgInfo = new Message();
				msgInfo.setData(params);
				msgInfo.what = 1;
				mHandler.sendMessage(msgInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(3);
		}
	}


}
