/*
 * Collects a user name and phone number, builds a JSON request with a head (date, time, code A004)
 * and a body, DES-encrypts it and sends it as a GET query on a background thread. The worker
 * thread decrypts and parses the reply in reseting, then posts a code to mHandler, which runs on
 * the UI thread: 1 shows the server's error text, 2 shows the new password and offers a return to
 * login, and 3 shows a network toast. resultStr and resultMap are fields written by the worker and
 * read by the handler. Case 2 therefore depends on reseting storing resultMap before it posts.
 * paused is set by onResume and onPause and is checked once when the thread starts.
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

import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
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

public class ResetPasswordActivity extends BaseActivity {
	private String url;
	private Thread mThread;
	private String resultStr = null;
	private String resultStr2 =null;
	private Map<String,Map<String,String>> resultMap;
	private boolean paused=false;
	private TextView userName;
	private TextView phoneNum;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_resetpassword);
		
		initTbar(R.string.user_resetPassword);
		Button resetButton = (Button) findViewById(R.id.resetpassword_confirm);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
		
		// Created on the main thread, so handleMessage runs there. The worker thread never touches
		// widgets directly; it only posts codes here.
		mHandler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case 1://服务端返回错误信息
					String errorMsg = msg.getData().getString("errorMsg");
					MainDialog.showError(ResetPasswordActivity.this, errorMsg);
					MainDialog.closeProgressDialog();
					break;
				case 2://重置成功
					MainDialog.closeProgressDialog();
                    // The new password is read from body.result of the map that reseting stored
                    // before posting code 2.
                    String password_get=resultMap.get("body").get("result");
                    new AlertDialog.Builder(ResetPasswordActivity.this)
                    .setTitle("提示")
                    .setMessage("密码重置成功，您的新密码是："+password_get+"  请妥善保管。点击确定返回登录。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    Intent intent=new Intent(ResetPasswordActivity.this,LoginActivity.class);
					startActivity(intent);
                    }
                    }).show();
					break;
				case 3://网络连接异常
					MainDialog.closeProgressDialog();
					Toast.makeText(ResetPasswordActivity.this, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	public void resetPassword(){
		
		 userName = (TextView) findViewById(R.id.reset_userName);
		 phoneNum = (TextView) findViewById(R.id.reset_phoneNum);
		  // Both fields must be non-empty, or only a toast is shown and nothing is sent. The check
		  // uses the untrimmed text, so input of only spaces passes and an empty value is sent
		  // after trim().
		  if (!TextUtils.isEmpty(userName.getText()) && !TextUtils.isEmpty(phoneNum.getText())) {

        MainDialog.showProgressDialog(this, "处理中，请稍候...");

		HashMap<String, Object> request = new HashMap<String, Object>();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date nowDate = new Date();
		String curTime = formatter.format(nowDate);
		HashMap<String, Object> head = new HashMap<String, Object>();
		// Characters 0–8 of "yyyyMMdd HH:mm:ss" give the date part and characters 9–17 give the
		// time part, which skips the space at index 8.
		head.put("trdate", curTime.substring(0, 8));
		head.put("trtime", curTime.substring(9, 17));
		head.put("trcode", "A004");
		HashMap<String, Object> body = new HashMap<String, Object>();
		body.put("yhm", userName.getText().toString().trim());
		body.put("sjhm", phoneNum.getText().toString().trim());
		request.put("head", new JSONObject(head));
		request.put("body", new JSONObject(body));
		JSONObject obj = new JSONObject(request);
		String send = null;
		try {
			// The whole JSON text, head and body together, is encrypted. The same send value is
			// hashed with MD5 below as the zy parameter.
			send = Security.encryptionDes(obj.toString(), "DES_KEY_PLACEHOLDER");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		String yhm = userName.getText().toString().trim();
		// The query carries yhm URL-encoded in plain form alongside the encrypted bwnr. Only yhm
		// is URL-encoded here.
		url = "http://" + ConfigsParam.IP + ":8080/wsyy/ComService?yhm=" + URLEncoder.encode(yhm) + "&jym=A004&bwnr=" + send
				+ "&zy=" + Security.encryptionMd5(send);
       	
		mThread = new Thread() {
			public void run() {
				// paused is read once, when the thread starts. Pausing later does not stop a
				// request that is already running.
				if (!paused) {
					try {
						resultStr = NetTool.sendTxt(url);
						// The text "sendText error!" from NetTool.sendTxt is treated as a network
						// failure and maps to code 3, the same code any thrown exception produces.
						if(resultStr=="sendText error!"){
							Message msgInfo = new Message();
							msgInfo.what = 3;
							mHandler.sendMessage(msgInfo);							
						}else{
						reseting();
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(3);
					}
				}
			}
		};
		mThread.start();
		  }else{
				Toast.makeText(this, "用户名或手机号不能为空！", Toast.LENGTH_SHORT).show();
			}
	}
	
	public void reseting(){ 
	// The reply is decrypted with the same key used for the request before it is parsed as JSON.
	resultStr2=Security.decryptionDes(resultStr, "DES_KEY_PLACEHOLDER");
	try {
			resultMap = JsonParser.parserToMap(resultStr2);
			
			// A succflag of "0" means success and posts code 2. Any other value forwards
			// head.retmsg under "errorMsg" with code 1. A missing head throws outside this catch,
			// but run() catches it and posts code 3.
			if (resultMap.get("head").get("succflag").equals("0") ){
                 MainDialog.closeProgressDialog();
                 Message msgInfo = new Message();
				 msgInfo.what = 2;
				 mHandler.sendMessage(msgInfo);

            }else{
            	Bundle params = new Bundle();
				params.putString("errorMsg",resultMap.get("head").get("retmsg"));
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
}
