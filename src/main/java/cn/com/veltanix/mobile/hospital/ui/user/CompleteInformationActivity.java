/*
 * Shows the session's profile in editable fields and sends the edits as a C004 request. The
 * request is built from head and body JSON, DES-encrypted with the session wKey and sent on a
 * background thread. Before sending, the ID number yields the XB code and the CSNY birth date.
 * changing() decodes the reply into resultMap and posts codes 1 to 4. On code 1, the handler
 * builds a new UserSession from the reply body, swaps it into AppContext.userSession and calls
 * updateConfig.
 */
package cn.com.veltanix.mobile.hospital.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.core.UserSession;
import cn.com.veltanix.mobile.hospital.moveView.MainActivity;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;
import cn.com.veltanix.oasis.evolution1.mobile.comm.IdCardUtil;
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

public class CompleteInformationActivity extends BaseActivity {
	private TextView userName, realName,idcard,tel,add;
	private boolean paused = false;
	private String resultStr = null;
	private String url;
	private String yhid;
	private String wkey;
	/**
	 * XB and CSNY are recomputed from the ID number on each submit. yhm holds the session user
	 * name read in onCreate and is used for the rebuilt session.
	 */
	private String XB;private String CSNY;private String yhm;
	 /**
	  * resultMap keeps the parsed reply after changing() returns, because the handler later reads
	  * the body fields from it on the UI thread.
	  */
	 private Map<String,Map<String,String>> resultMap;
	 private String resultMsg;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_completeinformation);
		initTbar(R.string.user_completeInformation);
		idcardvali = new IdCardUtil();
		// yhm and yhid are captured once here and reused when the session is rebuilt after a
		// successful save.
		yhm = AppContext.userSession.getUserName();
		yhid = AppContext.userSession.getUserId();
		userName = (TextView) findViewById(R.id.login_name);
		userName.setText(AppContext.userSession.getUserName());
		
		realName = (TextView) findViewById(R.id.real_name);
		realName.setText(AppContext.userSession.getUserRealName());
		
		tel = (TextView) findViewById(R.id.tel);
		tel.setText(AppContext.userSession.getMobilePhone());
		
		idcard = (TextView) findViewById(R.id.id_card);
		idcard.setText(AppContext.userSession.getIdCard());
		
		add = (TextView) findViewById(R.id.address);
		add.setText(AppContext.userSession.getAddress());
		
		Button change = (Button) findViewById(R.id.edit_commit);
		
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Three checks run in turn: phone length of 11 or 0, an ID number accepted by
				// IdCardUtil.isIdcard, then all four fields non-empty. An empty phone passes the
				// first check but fails the third, so only an 11-character phone is sent.
				if(tel.getText().length() == 11 || tel.getText().length() == 0){
					if(IdCardUtil.isIdcard(idcard.getText().toString())) {	
						if(!TextUtils.isEmpty(realName.getText()) && !TextUtils.isEmpty(idcard.getText()) && !TextUtils.isEmpty(add.getText()) && !TextUtils.isEmpty(tel.getText())){
							MainDialog
							.showProgressDialog(
									CompleteInformationActivity.this,
									"正在处理，请稍候...")
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {
										public void onCancel(
												DialogInterface dialog) {
											CompleteInformationActivity.this
													.finish();
										}
									});
							// The ID number is read by position. The digit at index 16 gives XB:
							// odd gives "1" and even gives "2", so a "7" there yields "1". The
							// eight characters at indexes 6-13, taken as YYYYMMDD, become CSNY in
							// the form YYYY-MM-DD.
							String sexId = idcard.getText().toString().substring(16, 17);
							if ((Integer.parseInt(sexId))%2 !=0){
								XB = "1";
							}else{
								XB = "2";
							}
							String yy = idcard.getText().toString().substring(6, 10);
							String mm = idcard.getText().toString().substring(10, 12);
							String dd = idcard.getText().toString().substring(12, 14);
							StringBuffer sb = new StringBuffer();
							sb.append(yy).append("-").append(mm).append("-").append(dd);
							
							CSNY = sb.toString();
							
							
							HashMap<String, Object> root = new HashMap<String, Object>();
							SimpleDateFormat formatter = new SimpleDateFormat(
									"yyyyMMdd HH:mm:ss");
							Date nowDate = new Date();
							// The date part is characters 0-7 and the time part 9-16, skipping the
							// space at index 8.
							String curTime = formatter.format(nowDate);
							HashMap<String, Object> head = new HashMap<String, Object>();
							head.put("trdate", curTime.substring(0, 8));
							head.put("trtime", curTime.substring(9, 17));
							head.put("trcode", "C004");
							HashMap<String, Object> body = new HashMap<String, Object>();
							body.put("yhid", AppContext.userSession.getUserId());
							// Name, ID number, phone and address are trimmed before sending. The
							// user id comes from the session, not from the form.
							body.put("xm", realName.getText().toString().trim());
							body.put("sfzhm", idcard.getText().toString().trim());
							body.put("xb", XB);
							body.put("csny", CSNY);
							body.put("sjhm", tel.getText().toString().trim());
							body.put("dz", add.getText().toString().trim());
							root.put("head", new JSONObject(head));
							root.put("body", new JSONObject(body));
							JSONObject obj = new JSONObject(root);
							String send = null;
							// wkey is saved so that changing() decrypts with the key that
							// encrypted this request, and the rebuilt session keeps that key.
							wkey = AppContext.userSession.getwKey().toString();
							try {
								send = Security.encryptionDes(obj.toString(), wkey);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// This local yhm, read from the login-name field, hides the field yhm,
							// and only the URL uses it. The encrypted payload goes in bwnr with
							// its MD5 digest in zy.
							String yhm = userName.getText().toString().trim();
							url = "http://"
									+ ConfigsParam.IP
									+ ":8080/wsyy/ComService?yhm=" + URLEncoder.encode(yhm) + "&jym=C004&bwnr=" + send + "&zy=" + Security.encryptionMd5(send);
							Thread h = new Thread() {
								@Override
								public void run() {

									if (!paused) {
										try {
											// Exceptions from the send or from changing() are
											// caught below and posted as code 4. One example is a
											// reply with no head or body entry.
											resultStr = NetTool.sendTxt(url);
											if(resultStr == "sendText error!"){
												Message msgInfo = new Message();
												msgInfo.what = 4;
												mHandler.sendMessage(msgInfo);
											} else{
												changing();
											}
											
										} catch (Exception e) {
											e.printStackTrace();
											mHandler.sendEmptyMessage(4);
										}
									}
								}
							};
							h.start();
						} else {
							Toast.makeText(CompleteInformationActivity.this, "任何一项都不能为空", Toast.LENGTH_SHORT).show();
						}
					} else{
						Toast.makeText(CompleteInformationActivity.this, "身份证号不正确,请重新填写", Toast.LENGTH_SHORT).show();
					}
				} else{
					Toast.makeText(CompleteInformationActivity.this, "手机号不正确,请重新填写", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
		// Code 1 saves the returned profile and code 2 handles succflag -2 by logging out. Code 3
		// shows the server's retmsg and code 4 reports a network or parse failure. The progress
		// dialog is closed first in every case.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				MainDialog.closeProgressDialog();
				switch (msg.what) {
				case 1:
					// Profile fields come from the reply body. The user id, user name, wKey,
					// password and both login flags are carried over from the current session, so
					// the replacement keeps them.
					UserSession user = new UserSession();
					user.setUserId(yhid);
					user.setUserName(yhm);
					user.setUserRealName(resultMap.get("body").get("xm"));
					user.setIdCard(resultMap.get("body").get("sfzhm"));
					user.setSex(resultMap.get("body").get("xb"));
					user.setBirthTime(resultMap.get("body").get("csny"));
					user.setMobilePhone(resultMap.get("body").get("sjhm"));
					user.setAddress(resultMap.get("body").get("dz"));
					user.setwKey(wkey);
					user.setPwd(AppContext.userSession.getPwd());
					user.setIfAutoLogin(AppContext.userSession.isIfAutoLogin());
					user.setIfRememberPwd(AppContext.userSession.isIfRememberPwd());
					AppContext.userSession = user;
					// updateConfig runs only after the new session has been put in
					// AppContext.userSession.
					AppContext.configs.updateConfig();
					new AlertDialog.Builder(CompleteInformationActivity.this)
					.setTitle("提示").setMessage("修改成功，点击确定返回主界面")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								final DialogInterface dialog,
								int which) {
							Intent intent = new Intent(CompleteInformationActivity.this,MainActivity.class);
							startActivity(intent);
							dialog.dismiss();
						}
					}).create().show();
					break;
				case 2:
					new AlertDialog.Builder(CompleteInformationActivity.this)
					.setTitle("提示")
					.setMessage(resultMsg)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										int which) {
									// Auto-login is switched off and updateConfig is called while
									// the old session is still set. Only then is it set to null,
									// LoginActivity started and this screen finished.
									AppContext.userSession
									.setIfAutoLogin(false);
									AppContext.configs
									.updateConfig();
									AppContext.userSession = null;
									Intent intent = new Intent();
									intent.setClass(
											CompleteInformationActivity.this,
											LoginActivity.class);
									CompleteInformationActivity.this
									.startActivity(intent);
									finish();
								}
							}).show();
					break;
				case 3:
					Toast.makeText(CompleteInformationActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(CompleteInformationActivity.this, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;

				}
				super.handleMessage(msg);
			}
		};
	}
	IdCardUtil idcardvali;
	@Override
	protected void onPause() {
		// Setting paused only affects a request thread whose run has not begun. Closing the dialog
		// keeps it from staying up over a hidden screen.
		paused = true;
		MainDialog.closeProgressDialog();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

	public void changing() {
		try {
			// A reply starting with "{" is parsed as plain JSON. Anything else is first
			// DES-decrypted with wkey, and the result is kept in resultMap for the handler.
			if (resultStr.startsWith("{")) {
				resultMap = JsonParser.parserToMap(resultStr);
			} else {
				String resultStr2 = Security.decryptionDes(resultStr, wkey);
				resultMap = JsonParser.parserToMap(resultStr2);
			}
			Message msgInfo = new Message();
			resultMsg = resultMap.get("head").get("retmsg");
			// succflag "0" gives code 1 and "-2" gives code 2. Any other value gives code 3, whose
			// toast shows retmsg.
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
