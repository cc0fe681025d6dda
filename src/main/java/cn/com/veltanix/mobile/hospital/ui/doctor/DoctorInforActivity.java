/*
 * Shows one doctor's profile and appointment schedule, fetched from the server at ConfigsParam.IP.
 * init builds two JSON requests from the launching intent's extras: B007 for the profile and B008
 * for the schedule. Each request is sent on its own thread through NetTool.sendTxt, and the reply
 * is parsed with JsonParser. The parsed data reaches the UI as mHandler messages: what 1 fills the
 * profile views, 2 shows the schedule rows, and 3 toasts an error. The paused flag, kept by
 * onPause and onResume, decides whether a worker thread sends its request, and the refresh button
 * runs init again.
 */
package cn.com.veltanix.mobile.hospital.ui.doctor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;
import cn.com.veltanix.mobile.hospital.view.WorkTimeView30;
import cn.com.veltanix.mobile.hospital.view.WorkTimeView31;
import cn.com.veltanix.mobile.hospital.vo.Worktime;
import cn.com.veltanix.oasis.evolution1.mobile.comm.JsonParser;
import cn.com.veltanix.oasis.evolution1.mobile.comm.NetTool;
import cn.com.veltanix.oasis.evolution1.mobile.comm.img.BitmapManager;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 医生详细信息界面
 */
public class DoctorInforActivity extends BaseActivity{

	/**
	 * Scratch values, overwritten for each schedule row in initConfigsListData just before that
	 * row's Worktime is created.
	 */
	private int day;
	private int type;
	
	private String yhm;
	
	private String url;
	private String url2;
	
	//医生详细资料界面所需数据
	private Bundle bundle;
	private WorkTimeView31 workTimeView;
	private WorkTimeView30 workTimeView30;
	private ArrayList<Worktime> worktimes = new ArrayList<Worktime>();
	
	/**
	 * Parsed replies, keyed by section ("head", "body") and then by field. result2's body also
	 * holds a "list" of row maps. Both are written on a worker thread and read on that same thread
	 * by initInfoData and initWorkData.
	 */
	private Map<String, Map<String, String>> result = null;
	private Map<String, Map<String, Map>> result2 = null;
	private Handler mHandler2 = null;
	
	private String resultStr = null;
	private String resultStr2 = null;
	
	private String send = null;
	private String send2 = null;
	
	/**
	 * Copied from the profile reply; scjb is the text shown when the specialty frame is tapped.
	 */
	private String ysjs, scjb;
	
	//标识当前Activity状态（未暂停）
	private boolean paused = false;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail_new);
		
		init();
		
		Button reflash = (Button) findViewById(R.id.reflash);
		reflash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Refresh repeats the whole init: a new handler, a new progress dialog and both
				// requests. Threads started earlier are not stopped.
				init();
			}
		});
	}
	
	private void init(){
		Intent intent = this.getIntent();
		
		// The extras must hold HOSPID and YSDM, which both requests send, and YYMC, which is shown
		// as the hospital and copied into every Worktime.
		bundle = intent.getExtras();
		
		//用户名
		if (AppContext.userSession == null) {
			yhm = "";
		}else{
			yhm = AppContext.userSession.getUserName();
		}
		
		//加载进度条
		MainDialog.showProgressDialog(this, "正在处理，请稍候...").setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface arg0) {
				finish();					
			}
	    });
		
		// Case 1 leaves the progress dialog open. It closes only when the schedule (case 2) or an
		// error (case 3) arrives.
		mHandler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					//医生姓名标题页
					TextView title = (TextView)findViewById(R.id.doctor_name);
					title.setText(msg.getData().getString("YSMC"));
					
					initTbar(msg.getData().getString("YSMC"));
					
					//科室名称
					TextView doctor_section = (TextView)findViewById(R.id.doctor_section);
					doctor_section.setText(msg.getData().getString("KSMC"));
					
					//职称
					TextView doctor_position = (TextView)findViewById(R.id.doctor_position);
					doctor_position.setText(msg.getData().getString("YSZC"));
					
					//所属医院
					TextView doctor_hostipal = (TextView)findViewById(R.id.doctor_hospital);
					doctor_hostipal.setText(bundle.getString("YYMC"));
					
					//擅长病
					TextView doctor_goodat = (TextView)findViewById(R.id.doctor_goodat);
					doctor_goodat.setText("擅长 ："+msg.getData().getString("SCJB"));
					
					//医生头像
					ImageView iv = (ImageView)findViewById(R.id.detaildoctor_photo_img);//医生图片	
					
					// Loads the image at the YSZP value into iv, passing 84 and 120 as
					// BitmapManager's size arguments.
					BitmapManager.INSTANCE.loadBitmap(msg.getData().getString("YSZP"), iv, 84,120);
					break;
				case 2:
					//初始化医生排班相关信息
					workTimeView = (WorkTimeView31)findViewById(R.id.worktimeview_detaildoctor);
					workTimeView30 = (WorkTimeView30)findViewById(R.id.worktimeview_detaildoctor30);
					
					// msg.obj is the worktimes list posted by initWorkData.
					ArrayList<Worktime> worktime = (ArrayList<Worktime>)msg.obj;
					workTimeView.setWorktimes(worktime);	
					
					workTimeView.setVisibility(workTimeView.VISIBLE);
					
					MainDialog.closeProgressDialog();					
					break;	
				case 3:
					String errorMsg2 = msg.getData().getString("errorMsg");
					Toast.makeText(DoctorInforActivity.this, errorMsg2, Toast.LENGTH_SHORT).show();
					
					MainDialog.closeProgressDialog();
					break;
				}
				super.handleMessage(msg);	
			}	
		};
		
		//获取医生信息
		
		Map<String, Object> master = new HashMap<String, Object>();
		
		// The 17-character result is split below: substring(0, 8) is the eight date digits, and
		// substring(9, 17) is HH:mm:ss after the space. Both requests reuse curTime, so they carry
		// the same timestamp.
		SimpleDateFormat formatter   =   new   SimpleDateFormat   ("yyyyMMdd HH:mm:ss");
		Date   curDate   =   new   Date(System.currentTimeMillis());
		String  curTime = formatter.format(curDate);
		
		Map<String, String> m = new HashMap<String, String>();
		m.put("trdate", curTime.substring(0, 8));
		m.put("trtime", curTime.substring(9, 17));
		m.put("trcode", "B007");
		
		Map<String, String> n = new HashMap<String, String>();
		n.put("hospid", bundle.getString("HOSPID"));
		n.put("ysdm", bundle.getString("YSDM"));
		
		// This gives the envelope {"head":{trdate,trtime,trcode},"body":{hospid,ysdm}} that is
		// sent as bwnr.
		master.put("head", new JSONObject(m));
		master.put("body", new JSONObject(n));
		
		JSONObject allJson = new JSONObject(master);
		
		try {
			send = allJson.toString();
		} catch (Exception e) {
			
			e.printStackTrace();
		}

		// The query carries yhm (URL-encoded), jym matching the head's trcode, bwnr as the raw
		// JSON text, and an empty zy.
		url = "http://" + ConfigsParam.IP + ":8080/wsyy/ComService?yhm=" + URLEncoder.encode(yhm) + "&jym=B007&bwnr=" + send+"&zy=";

		new Thread() {
			public void run() {
				try {
					// paused is checked only once, when the thread starts. A pause after that does
					// not stop the request or the handler messages that follow it.
					if (!paused)
					{
						try {
							resultStr = NetTool.sendTxt(url);
						
							// A reply matching the "sendText error!" marker counts as a network
							// failure. The dialog is closed and a toast is posted to the UI
							// thread, and no handler message is sent.
							if (resultStr == "sendText error!") {
								MainDialog.closeProgressDialog();
								
								runOnUiThread(new Runnable() { public void run() {
					        		Toast.makeText(DoctorInforActivity.this, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
								} });
							} else {
								result = JsonParser.parserToMap(resultStr);
								
								// initInfoData runs on this worker thread and leaves all view
								// updates to mHandler.
								initInfoData();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							// A parse error, or a missing key inside initInfoData, ends up here.
							// It becomes a what-3 message so the UI thread shows the toast and
							// closes the dialog.
							Message msg = mHandler.obtainMessage(3);
							msg.getData().putString("errorMsg", "网络连接异常，请稍后再试");
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

					Toast.makeText(getApplicationContext(), "图片加载失败", Toast.LENGTH_LONG).show();
				}
			}
		}.start();

		//获取医生排班信息
		Map<String, Object> master2 = new HashMap<String, Object>();
		
		Map<String, String> m2 = new HashMap<String, String>();
		m2.put("trdate", curTime.substring(0, 8));
		m2.put("trtime", curTime.substring(9, 17));
		m2.put("trcode", "B008");
		
		Map<String, String> n2 = new HashMap<String, String>();
		intent.getExtras();	
		n2.put("hospid", bundle.getString("HOSPID"));
		n2.put("ysdm", bundle.getString("YSDM"));
		// The schedule request uses the same hospid and ysdm, plus an empty pbid.
		n2.put("pbid", "");
		
		master2.put("head", new JSONObject(m2));
		master2.put("body", new JSONObject(n2));
		
		JSONObject allJson2 = new JSONObject(master2);
		
		try {
			send2 = allJson2.toString();
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		url2 = "http://" + ConfigsParam.IP + ":8080/wsyy/ComService?yhm=" + URLEncoder.encode(yhm) + "&jym=B008&bwnr=" + send2+"&zy=";
		
		new Thread(){
			public void run() {
				if (!paused)
				{
					try{
						resultStr2 = NetTool.sendTxt(url2);
						
					    if (resultStr2 == "sendText error!") {
					    	MainDialog.closeProgressDialog();
					    	runOnUiThread(new Runnable() { public void run() {
				        		Toast.makeText(DoctorInforActivity.this, "排班信息获取异常，请稍后再试", Toast.LENGTH_SHORT).show();
					    	} });
				        	
						} else {
							result2 = JsonParser.parserToMap(resultStr2);
							// Any exception thrown inside initWorkData, including one from a
							// missing row field, falls to the catch below as a what-3 error.
							initWorkData();
						}
	
					} catch (Exception e) {
						e.printStackTrace();
						Message msg = mHandler.obtainMessage(3);
						msg.getData().putString("errorMsg", "排班信息获取异常，请稍后再试");
						mHandler.sendMessage(msg);
					}
				}
			}

		}.start();
	}
	
	@Override
	protected void onPause() {
		paused = true;
		//确保在当前请求没有完成之前离开当前Activity时候的对话框也能及时销毁。
		MainDialog.closeProgressDialog();
		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
		paused = false;
	}
	
	//初始化医生信息
	private void initInfoData() {
		Bundle b = new Bundle();
		b.putString("TYPE", "DOCTORINFO");
		
		// succflag "0" means success. Any other value sends the server's retmsg as the error text.
		if (result.get("head").get("succflag").equals("0")) {
			b.putString("YSMC", result.get("body").get("ysmc"));
			b.putString("YYMC", result.get("body").get("ysmc"));
			b.putString("KSMC",  result.get("body").get("bzksmc"));
			b.putString("YSZC",  result.get("body").get("yszc"));
			b.putString("SCJB",  result.get("body").get("scjb"));
			b.putString("YSZP",  result.get("body").get("yszp"));
			ysjs = result.get("body").get("ysjs");
			scjb = result.get("body").get("scjb");
			
			Message m = new Message();
			m.setData(b);
			m.what = 1;
			mHandler.sendMessage(m);
		} else {
			Message msg = new Message();
			b.putString("errorMsg", result.get("head").get("retmsg"));
			msg.setData(b);
			msg.what = 3;
			mHandler.sendMessage(msg);
		}					
	}
	
	private void initWorkData(){
		
		// A new list is built on each call, so a refresh does not append to rows that were already
		// sent to the view.
		worktimes = new ArrayList<Worktime>();
		
		Bundle b2 = new Bundle();
		
		// result2's values are typed as Map, so the head fields are read as Object and turned into
		// text with toString. A missing key throws a NullPointerException, which the worker
		// thread's catch turns into what 3.
		Object o = result2.get("head").get("succflag");
    	Object o2 = result2.get("head").get("retmsg");
    	
    	String s = o.toString();
    	String s2 = o2.toString();
    	
    	if (s.equals("0")) {						    	
    		// body's "list" must be a list of row maps, one per schedule slot.
    		ArrayList result_list = (ArrayList<Map<String, String>>)result2.get("body").get("list");
    		initConfigsListData(worktimes, result_list);
    		
    		Message m = new Message(); 
			m.obj = worktimes;
			m.what = 2;
	    	mHandler.sendMessage(m);
	    	
		} else {			    	
			Message msg = new Message();
			b2.putString("errorMsg", s2);
			msg.setData(b2);
			msg.what = 3;
			mHandler.sendMessage(msg);
		}		
	}
	
	private void initConfigsListData(ArrayList<Worktime> worktimes, List map_list) {
		
		for (Iterator iterator = map_list.iterator(); iterator.hasNext();) {
			SimpleDateFormat   df   =   new   SimpleDateFormat   ("yyyy-MM-dd");
			Date   curDate   =   new   Date(System.currentTimeMillis());
			String  curTime = df.format(curDate);
			
			Map one_map = (Map) iterator.next();
			String  dayTime = one_map.get("jzrq").toString();
			
			// Today's date is parsed back to midnight, so the difference below counts whole days.
			String  today = curTime.substring(0,10);
			
			long from=0;
			try {
				from = df.parse(today).getTime();
			} catch (ParseException e2) {
				e2.printStackTrace();
			}
			long to=0;
			try {
				to = df.parse(dayTime).getTime();
			} catch (ParseException e2) {
				e2.printStackTrace();
			}
			
			// This gives a 1-based day offset from today. A row dated today gives 0/86400000+1 =
			// 1, tomorrow gives 2, and yesterday gives 0.
			day = (int)((to-from)/(1000 * 60 * 60 * 24)+1);
			
			// Every key read here must be present in the row; a missing one throws on toString.
			String yuhao = one_map.get("kyrs").toString();
			String bcmc = one_map.get("bcmc").toString();
			String pbid = one_map.get("pbid").toString();
			String jzrq = one_map.get("jzrq").toString();
			String bzksdm = one_map.get("bzksdm").toString();
			String ysdm = one_map.get("ysdm").toString();
			String bcbm = one_map.get("bcbm").toString();
			String ztbz = one_map.get("jlzt").toString();
			
			// yymc and hospid come from the intent extras, not from the row.
			String yymc = bundle.getString("YYMC");
			String bzksmc = one_map.get("bzksmc").toString();
			String ysmc = one_map.get("ysmc").toString();
			String hospid = bundle.getString("HOSPID");
			
			/*=================发代码的规则=======================
			 * 1. 若状态(jlzt)为-1，发2；
			 * 2. 否则，若余号为 0 (约满)（即kyrs == 0），发0；
			 * 3. 否则，发1（WorkTimeView31：0 已满，1 可预约，2 停诊）
			====================================================*/
			if (ztbz.equals("-1")) {
				type = 2;
			} else if (yuhao.equals("0")) {
				type = 0;
			} else {
				type = 1;
			}
				
			worktimes.add(new Worktime(day, type, yuhao, bcmc, pbid, jzrq, bzksdm, ysdm, bzksmc, ysmc, bcbm, yymc, ztbz, hospid));
		}
		
		// The listener is attached only after a successful schedule reply. Tapping the frame then
		// shows scjb from the profile reply, which is null until that reply has been handled.
		FrameLayout f2 = (FrameLayout)findViewById(R.id.goodat_frame_detaildoctor);
		f2.setOnClickListener(new View.OnClickListener() {		
			//按钮事件
			public void onClick(View v) {					
				AlertDialog.Builder builder= new AlertDialog.Builder(context);
				builder.setIcon(R.drawable.alert_dialog_icon_goodat);
				builder.setTitle("擅长疾病");
				builder.setMessage(scjb);
				builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();		
			}			
		});
	}
}
