/*
 * Runs the second step of account registration. It shows the phone number passed from the previous
 * screen and lets the user request the SMS code again (A003) or submit the full registration with
 * the entered code (A001). Both requests build a JSON object with a head (date, time, transaction
 * code) and a body, DES-encrypt it, and put it and its MD5 digest into a URL. A worker thread
 * sends that URL and stores the reply in the shared resultStr field. The reply is then decrypted
 * and parsed by reging or getCode, and results reach the screen through mHandler or runOnUiThread.
 */
package cn.com.veltanix.mobile.hospital.ui.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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

public class RegSureActivity extends BaseActivity {
	/**
	 * onPause sets this and onResume clears it; each worker thread checks it once before sending,
	 * so a request started while paused makes no network call.
	 */
	private boolean paused = false;
	/*调用的url*/
	private String url;
	/*请求返回结果的String*/
	private String resultStr=null;
	/**
	 * Extras from the launching Intent, holding the registration fields (yhm, mm, xm, sfzhm, xb,
	 * csny, sjhm, dz); they are read when sending and again in reging for the password.
	 */
	private Bundle bundle;
	private TextView SendTip;
	private TextView VCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_reg_sure);
		initTbar(R.string.user_registerLogin);
		Intent intent=getIntent();
		bundle=intent.getExtras();
		Button RegisterBtn =(Button)findViewById(R.id.register);
		Button Resent =(Button)findViewById(R.id.resent);
		SendTip=(TextView)findViewById(R.id.sendtip);
		// The launching Intent must carry extras, or this first read of the bundle fails.
		SendTip.setText("验证码已发送至您的手机：\n" +bundle.getString("sjhm")+
				"\n请输入短信中的验证码，完成这步即可注册");
		Resent.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				/*发送A003交易*/
				getVCode();
			}
		});
		RegisterBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The code field is looked up on every click and kept in the field for the rest of
				// the handler.
				VCode=(TextView)findViewById(R.id.vCode);
				/*非空验证*/
				if(TextUtils.isEmpty(VCode.getText())){
					Toast.makeText(RegSureActivity.this, "请输入短信验证码！",Toast.LENGTH_SHORT).show();
				}
				else{
					// Cancelling the progress dialog finishes the whole screen, not only the
					// pending request.
					MainDialog.showProgressDialog(RegSureActivity.this, "正在处理，请稍候...").setOnCancelListener(new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					/*发送A001交易*/
					/*构建数据*/
					HashMap<String,Object> data=new HashMap<String, Object>();
					// The pattern always yields 17 characters: indexes 0 to 7 are yyyyMMdd, index
					// 8 is a space and 9 to 16 are HH:mm:ss, which the two substrings below split
					// into trdate and trtime.
					SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMdd HH:mm:ss");
					Date nowDate=new Date();
					String curTime=formatter.format(nowDate);//获取当前时间
					HashMap<String,Object> head=new HashMap<String, Object>();
					head.put("trdate", curTime.substring(0, 8));//当前时间（交易日期）
					head.put("trtime", curTime.substring(9,17));//当前时间（交易时间）
					head.put("trcode","A001");//交易码，注册：A001
					HashMap<String,Object> body=new HashMap<String,Object>();
					body.put("yhm", bundle.getString("yhm"));//登录用户名
					body.put("mm", bundle.getString("mm"));//密码
					body.put("xm", bundle.getString("xm"));//姓名
					body.put("sfzhm", bundle.getString("sfzhm"));//身份证号码
					body.put("xb", bundle.getString("xb"));//性别
					body.put("csny", bundle.getString("csny"));//出生年月日
					body.put("sjhm", bundle.getString("sjhm"));//手机号码
					body.put("dz", bundle.getString("dz"));//地址
					String vcode=VCode.getText().toString();
					body.put("yzm", vcode);//验证码
					body.put("xtmc", "Android");//系统名称
					body.put("bbh", Build.VERSION.RELEASE);//版本号
					data.put("head", new JSONObject(head));
					data.put("body", new JSONObject(body));
					JSONObject obj=new JSONObject(data);
					String send = null;
					try {
						// If encryption throws, send stays null and that null is concatenated into
						// the URL below.
						send = Security.encryptionDes(obj.toString(),"DES_KEY_PLACEHOLDER");
					} catch (Exception e) {
						e.printStackTrace();
					}
					/*构建url*/
					String yhm=bundle.getString("yhm").toString();
					// jym names the transaction, bwnr carries the ciphertext and zy its MD5
					// digest; yhm is URL-encoded with the platform default charset.
					url="http://"+ConfigsParam.IP+":8080/wsyy/ComService?yhm="+URLEncoder.encode(yhm)+"&jym=A001&bwnr="+send+"&zy="+Security.encryptionMd5(send);
					// The request runs off the main thread; results come back through the progress
					// dialog calls, mHandler or runOnUiThread.
					new Thread() {
						public void run() {
							if(!paused) {
								try {
									resultStr=NetTool.sendTxt(url);
									// When NetTool reports its error text, message 3 shows the
									// network-error toast on the main thread.
									if(resultStr=="sendText error!"){
										MainDialog.closeProgressDialog();		
										mHandler.sendEmptyMessage(3);
										}else{
											MainDialog.closeProgressDialog();
											// reging shows dialogs and toasts, so it is posted to
											// the UI thread rather than run on this worker.
											runOnUiThread(new Runnable() {
												public void run() {
													reging();
												}
											});
											}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}.start();					
				}
			}
		});
			
		// Created without a Looper argument in onCreate, so it handles messages on the main
		// thread: 2 is sent by getCode on success, 3 by any failed request or parse.
		mHandler =new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
					case 2:
						Toast.makeText(RegSureActivity.this, "短信验证码已发送，请注意查收！",Toast.LENGTH_SHORT).show();
						break;
					case 3:
						MainDialog.closeProgressDialog();
						Toast.makeText(RegSureActivity.this, "网络连接异常，请稍后再试",Toast.LENGTH_SHORT).show();
						break;				
					}
				super.handleMessage(msg);
			}
		};					
	}
	/*处理A001返回*/
	public void reging(){
		// Decrypts whatever the last worker thread left in resultStr with the same key used for
		// sending.
		String resultStr2=Security.decryptionDes(resultStr,"DES_KEY_PLACEHOLDER");					
		try {
			// The reply parses into a head map and a body map; succflag "0" in head marks success.
			Map<String, Map<String,String>> resultMap=JsonParser.parserToMap(resultStr2);	
			if(resultMap.get("head").get("succflag").equals("0")){
				UserSession user=new UserSession();
				user.setUserId(resultMap.get("body").get("yhid"));//用户id
				user.setUserName(resultMap.get("body").get("yhm"));//登录用户名
				// The password comes from the bundle, not from the reply body.
				user.setPwd(bundle.getString("mm"));//密码
				user.setUserRealName(resultMap.get("body").get("xm"));//姓名
				user.setIdCard(resultMap.get("body").get("sfzhm"));//身份证号
				user.setSex(resultMap.get("body").get("xb"));//性别
				user.setBirthTime(resultMap.get("body").get("csny"));//出生年月日
				user.setMobilePhone(resultMap.get("body").get("sjhm"));//手机号
				user.setAddress(resultMap.get("body").get("dz"));//地址
				user.setwKey(resultMap.get("body").get("gzmy"));//公众密钥
				/*存储用户信息*/
				AppContext.userSession=user;
				AppContext.configs.updateConfig();
				AppContext.configs.loadConfig();
				AppContext.configs.setLoginstate(false);
				new AlertDialog.Builder(this).setTitle("提示").setMessage("注册成功，点击确定返回主界面")
										 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// MainActivity is started without finishing this
												// screen, so it stays on the back stack.
												Intent intent=new Intent(RegSureActivity.this,MainActivity.class);
												startActivity(intent);
											}
										}).show();					
			}else{
				// On a rejected registration the server's retmsg is shown as is.
				Toast.makeText(this, resultMap.get("head").get("retmsg"),Toast.LENGTH_SHORT).show();		
			}			
		} catch (Exception e) {
			e.printStackTrace();
			// A parse error, or a missing head or body map that causes a null dereference, ends
			// here and shows the network-error toast.
			mHandler.sendEmptyMessage(3);
		}
	
	}		

	@Override
	protected void onPause() {
		paused = true;
		// The dialog is closed here, so a request still running when the screen pauses finishes
		// with no visible progress.
		MainDialog.closeProgressDialog();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}
	
	/*发送A003交易*/
	public void getVCode(){	
		// As with registration, cancelling this dialog finishes the screen.
		MainDialog.showProgressDialog(RegSureActivity.this, "正在处理，请稍候...").setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		
		/*构建数据*/
		HashMap<String,Object> data=new HashMap<String, Object>();
		SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date nowDate=new Date();
		String curTime=formatter.format(nowDate);//获取当前时间
		HashMap<String,Object> head=new HashMap<String, Object>();
		head.put("trdate", curTime.substring(0, 8));//当前时间（交易日期）
		head.put("trtime", curTime.substring(9,17));//当前时间（交易时间）
		head.put("trcode","A003");//交易码，获取手机验证码：A003
		HashMap<String,Object> body=new HashMap<String,Object>();
		// A003 needs only the phone number from the bundle.
		body.put("sjhm", bundle.getString("sjhm"));//手机号码				
		data.put("head", new JSONObject(head));
		data.put("body", new JSONObject(body));		
		JSONObject obj=new JSONObject(data);
		String send = null;
		try {
			send = Security.encryptionDes(obj.toString(),"DES_KEY_PLACEHOLDER");
		} catch (Exception e) {
			e.printStackTrace();
		}
		/*构建url*/
		String yhm=null;
		// The yhm parameter comes from a null local, so the URL carries the text null for it.
		url="http://"+ConfigsParam.IP+":8080/wsyy/ComService?yhm="+yhm+"&jym=A003&bwnr="+send+"&zy="+Security.encryptionMd5(send);
		new Thread() {
			public void run() {
				if(!paused) {
					try {
						resultStr=NetTool.sendTxt(url);
						// On NetTool's error text the dialog stays open until the handler's case 3
						// closes it.
						if(resultStr=="sendText error!"){
							Message msgInfo =new Message();
							msgInfo.what=3;
							mHandler.sendMessage(msgInfo);
							}else{
								MainDialog.closeProgressDialog();
								// getCode runs on this worker thread, which is why it reaches the
								// UI only through mHandler or runOnUiThread.
								getCode();
					}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(3);
					}
				}
			}
		}.start();	
	}
	/*处理A003返回*/	
	public void getCode(){
		String resultStr2=Security.decryptionDes(resultStr,"DES_KEY_PLACEHOLDER");					
		try {
			final Map<String, Map<String,String>> resultMap=JsonParser.parserToMap(resultStr2);	
			// Success sends message 2, which shows the code-sent toast on the main thread.
			if(resultMap.get("head").get("succflag").equals("0")){
				Message msgInfo =new Message();
				msgInfo.what=2;
				mHandler.sendMessage(msgInfo);
			}else{
				// resultMap is final so this Runnable can read the server's retmsg.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(RegSureActivity.this, resultMap.get("head").get("retmsg"),Toast.LENGTH_SHORT).show();
					}
				});
			}					
		}catch (JSONException e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(3);
		}	
	}
	
	@Override
	public void onBackPressed(){
		// Leaving needs confirmation; the negative button has no listener, so it only dismisses
		// the dialog.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("退出此页面之前发送的短信验证码将失效，确定返回之前注册页？")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									}).setNegativeButton("取消", null).show();
	}
}
