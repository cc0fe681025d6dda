/*
 * Collects a patient name and ID card number for a registration and forwards them, with booking
 * extras from the launching intent, to RegisterSureActivity. Fields are prefilled from
 * AppContext.userSession. With no session, LoginActivity is started for a result and fromLogin is
 * set, so onResume refills the fields after the return. init also sends a B010 request on a worker
 * thread for earlier-used entries. initInfoData parses the reply and posts message 1, which makes
 * the "other user" button open a chooser, or message 3, which makes it show a toast instead.
 */
package cn.com.veltanix.mobile.hospital.ui.registered;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;
import cn.com.veltanix.mobile.hospital.ui.user.LoginActivity;
import cn.com.veltanix.oasis.evolution1.mobile.comm.IdCardUtil;
import cn.com.veltanix.oasis.evolution1.mobile.comm.JsonParser;
import cn.com.veltanix.oasis.evolution1.mobile.comm.NetTool;

import com.veltanix.common.Security;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	/**
	 * Set in onPause and cleared in onResume. The worker checks it once, before sending, to skip
	 * the request while the screen is paused.
	 */
	private boolean paused = false;
	private Map<String, Map<String, Map>> resultMap = null;
	private String resultStr;
	IdCardUtil idcardvali;
	private Bundle bundle;
	private Bundle bundle2;
	/**
	 * Set when init sends the user to login, so that the next onResume refills the fields once a
	 * session exists.
	 */
	private boolean fromLogin = false;
	private ArrayList resultList = null;
	/**
	 * nameList and infoList are parallel: entry i of the chooser labels corresponds to entry i of
	 * infoList, which the dialog's which index reads.
	 */
	private ArrayList<String> nameList = null;
	private ArrayList<Map> infoList = null;
	private String url;
	private ListAdapter listdapter;
	private Dialog singleDialog;
	private Button otherUserbtn;
	/**
	 * Updated on each pick, so the chooser reopens with the last choice checked.
	 */
	private int selectedIndex = 0; //按照默认，默认选中第1个

	@Override
	protected void onResume() {
		paused = false;

		if (fromLogin && AppContext.userSession != null) {
			// 只有从登录页跳转过来并已登录才重新初始化数据（未登录时由init跳转到登录界面）
			fromLogin = false;
			initFirstData();
		}

		// init runs on every resume, so the history is requested again each time the screen
		// returns.
		init();

		super.onResume();
	}

	@Override
	protected void onPause() {
		paused = true;
		MainDialog.closeProgressDialog();
		super.onPause();
	}

	@SuppressWarnings({ "unused", "deprecation" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		bundle = intent.getExtras();

		setContentView(R.layout.activity_registered);
		initTbar(R.string.registered_sureuserinfo_title);
		otherUserbtn = (Button)findViewById(R.id.choose_otherUserInfo);

		// With no session, nothing is filled here; onResume's call to init then starts the login
		// screen.
		if (AppContext.userSession != null) {
			initFirstData();
			init();
		}

		// Receives the worker's result codes. Both cases replace the button's click listener, and
		// until one arrives this code sets no listener on the button.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					otherUserbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					
								AlertDialog.Builder singleBuilder = new AlertDialog.Builder(RegisterActivity.this); //先得到构造器
								singleBuilder.setTitle("曾用信息"); //设置标题
								//为列表设置点击事件
								singleBuilder.setSingleChoiceItems(listdapter, selectedIndex, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Copies the chosen entry's brxm and sfzhm into the
										// editable name and ID card fields.
										getTextView(R.id.real_name).setText(infoList.get(which).get("brxm").toString());
										getTextView(R.id.id_card).setText(infoList.get(which).get("sfzhm").toString());
										singleDialog.dismiss();
										selectedIndex = which;
									}
								});
								
								singleDialog = singleBuilder.create(); //用create（）方法建立一个对话框
								singleDialog.show(); 
							    
							}
						});
					break;
				case 3:
					otherUserbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Toast toast = Toast.makeText(RegisterActivity.this, "系统繁忙，请手动修改用户信息", Toast.LENGTH_SHORT);
							toast.show();
						}
					});
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}


	private void getHistory() {
		String send = null;
		
		// 2.创建交易报文并且添加到请求报文中
		HashMap<String, Object> request = new HashMap<String, Object>();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date nowDate = new Date();
		String curTime = formatter.format(nowDate);
		
		// 组装报文头1
		HashMap<String, Object> head = new HashMap<String, Object>();
		head.put("trdate", curTime.substring(0, 8));
		head.put("trtime", curTime.substring(9, 17));
		// 组装报文头2
		head.put("trcode", "B010");
		// 把head头组装到最大的json body中
		request.put("head", new JSONObject(head));
		
		HashMap<String, Object> body = new HashMap<String, Object>();
		// The body identifies the user by session id and mobile number.
		body.put("yhid", AppContext.userSession.getUserId());
		body.put("sjhm", AppContext.userSession.getMobilePhone());
		request.put("body", new JSONObject(body));
		
		JSONObject obj = new JSONObject(request);
		String zy = AppContext.userSession.getwKey();
		String yhm = AppContext.userSession.getUserName();
		String jym = "B010";
		try {
			send = obj.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only yhm is URL-encoded; bwnr carries the raw JSON text, and zy carries
		// Security.encryptionMd5 of that same text.
		url = "http://"+ConfigsParam.IP+":8080/wsyy/ComService?yhm=" + URLEncoder.encode(yhm) + "&jym=" + jym + "&bwnr=" + send + "&zy="
				+ Security.encryptionMd5(send);
		new Thread() {
			public void run() 
			{
				if (!paused) {
					try {
						resultStr = NetTool.sendTxt(url);
						// On this failure reply a toast is shown and no handler message is sent,
						// so the button keeps whatever listener it had.
						if (resultStr == "sendText error!") {
							MainDialog.closeProgressDialog();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast toast = Toast.makeText(RegisterActivity.this, "系统繁忙，请稍后再试", Toast.LENGTH_SHORT);
									toast.show();
								}
							});
						} else {
							resultMap = JsonParser.parserToMap(resultStr);
							initInfoData();
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception, including one thrown inside initInfoData, ends as message
						// 3.
						mHandler.sendEmptyMessage(3);
					}
				}
			}
		}.start();

	}

	private void initInfoData() {
		// This runs on the worker thread. If head lacks succflag or retmsg, toString throws and
		// the caller's catch sends message 3.
		Object succflagValue = resultMap.get("head").get("succflag");
		Object retmsgValue = resultMap.get("head").get("retmsg");

		String succflag = succflagValue.toString();
		String retmsg = retmsgValue.toString();
		
		nameList = new ArrayList<String>();
		infoList = new ArrayList<Map>();
		// Only succflag "0" reads body.list; any other value sends message 3.
		if (succflag.equals("0"))
		{
			 resultList = (ArrayList) resultMap.get("body").get("list"); 
			 for(Iterator iterator = resultList.iterator();iterator.hasNext();){ 
				 Map map=(Map) iterator.next();
				// Each chooser label is two lines: the name, then the ID card number.
				nameList.add(new StringBuilder().append(map.get("brxm").toString()).append("\n").append(map.get("sfzhm").toString()).toString());
				 
				HashMap<String, String> row = new HashMap<String, String>();
				row.put("brxm", map.get("brxm").toString());
				row.put("sfzhm", map.get("sfzhm").toString());
				infoList.add(row);
			 }
			 
			 // The adapter is built here, before message 1 is sent, so it exists by the time the
			 // button's dialog can use it.
			 listdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_single_choice, nameList);
			
			
			Message msg = new Message();
			msg.what = 1;
			mHandler.sendMessage(msg);
			
		} else {
			Message msg = new Message();
			msg.what = 3;
			mHandler.sendMessage(msg);
		}
	}

	private void init() {
		if (AppContext.userSession == null) {
			fromLogin = true;// 跳转到登录界面
			showMsgShort(R.string.user_error_nologin);

			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("nextactivity", this.getClass());
			// The login screen gets this class as "nextactivity" and is started with request code
			// 1000.
			startActivityForResult(intent, 1000);
		} else {
			
			//下拉框中显示曾用信息
			getHistory();
			// 用户登录已经登录
			Button next = (Button) findViewById(R.id.register_commit);
			next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// isIdcard runs before the fixed substrings below. Those indexes assume an
					// 18-character number.
					if (IdCardUtil.isIdcard(getTextView(R.id.id_card).getText().toString())) {

						// Index 16 is the sex digit: odd gives brxb "1" and even gives "2", so '3'
						// gives "1" and '4' gives "2". Characters 6–9, 10–11 and 12–13 are joined
						// with hyphens into csny, so digits YYYYMMDD become "YYYY-MM-DD".
						String sexId = getTextView(R.id.id_card).getText().toString().substring(16, 17);
						String yy = getTextView(R.id.id_card).getText().toString().substring(6, 10);
						String mm = getTextView(R.id.id_card).getText().toString().substring(10, 12);
						String dd = getTextView(R.id.id_card).getText().toString().substring(12, 14);

						StringBuffer sb = new StringBuffer();
						sb.append(yy).append("-").append(mm).append("-")
								.append(dd);
						String csny = sb.toString();

						String brxb = "";
						if (Integer.parseInt(sexId) % 2 != 0) {
							brxb = "1";
						} else {
							brxb = "2";
						}

						Intent intent = new Intent(RegisterActivity.this,
								RegisterSureActivity.class);
						intent.putExtra("brxm", getTextView(R.id.real_name)
								.getText().toString());
						intent.putExtra("sfzhm", getTextView(R.id.id_card)
								.getText().toString());
						intent.putExtra("brxb", brxb);
						intent.putExtra("csny", csny);
						// The booking fields come unchanged from the extras of the intent that
						// opened this screen.
						intent.putExtra("YYSJ", bundle.getString("YYSJ"));
						intent.putExtra("FZXH", bundle.getString("FZXH"));
						intent.putExtra("PBID", bundle.getString("PBID"));// PBID
						intent.putExtra("BZKSDM", bundle.getString("BZKSDM"));// 科室代码
						intent.putExtra("BZKSMC", bundle.getString("BZKSMC"));// 科室名称
						intent.putExtra("YSDM", bundle.getString("YSDM"));// 医生ID
						intent.putExtra("YSMC", bundle.getString("YSMC"));// 医生名称
						intent.putExtra("BCBM", bundle.getString("BCBM"));
						intent.putExtra("YYMC", bundle.getString("YYMC"));
						intent.putExtra("HOSPID", bundle.getString("HOSPID"));
						startActivity(intent);

					} else {
						Toast toast = Toast.makeText(RegisterActivity.this, "身份证号不正确,请重新填写", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});

			Button reset_info = (Button) findViewById(R.id.info_reset);
			reset_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 重置按钮
					getTextView(R.id.id_card).setText(
							AppContext.userSession.getIdCard());
					getTextView(R.id.real_name).setText(
							AppContext.userSession.getUserRealName());
				}
			});
		}


	}

	/**
	 * Fills the login name, phone, ID card, address and real name fields from the session. It uses
	 * the same login fallback as init when no session exists.
	 */
	public void initFirstData() {
		if (AppContext.userSession == null) {

			showMsgShort(R.string.user_error_nologin);

			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("nextactivity", this.getClass());
			startActivityForResult(intent, 1000);
		} else {
			getTextView(R.id.login_name)
					.setText(AppContext.userSession.getUserName());
			getTextView(R.id.tel).setText(
					AppContext.userSession.getMobilePhone());
			getTextView(R.id.id_card).setText(
					AppContext.userSession.getIdCard());

			getTextView(R.id.address).setText(
					AppContext.userSession.getAddress());
			getTextView(R.id.real_name).setText(
					AppContext.userSession.getUserRealName());
		}
	}

}
