/*
 * Loads one hospital's details from the B002 service for the HOSPID extra and fills the name,
 * grade, address, phone and HTML introduction views. init() builds the request, and a worker
 * thread fetches and parses it into resultMap. initData() on that thread then stores bz, hospid,
 * yyjj and yymc in fields and posts the display values to mHandler, which writes them to the views
 * on the main thread. Three panels open follow-up screens using those stored fields, so before a
 * successful load they pass null.
 */
package cn.com.veltanix.mobile.hospital.ui.hospital;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;
import cn.com.veltanix.mobile.hospital.ui.doctor.SectionsListActivity;
import cn.com.veltanix.oasis.evolution1.mobile.comm.JsonParser;
import cn.com.veltanix.oasis.evolution1.mobile.comm.NetTool;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HospitalInfoActivity extends BaseActivity {

	private ArrayList<HashMap<String, String>> map_list1 = null;

	/**
	 * Filled by initData from the reply body and read later by the panel click listeners.
	 */
	private String bz,hospid,yyjj,yymc,url,yhm;

	private Map<String, Map<String, String>> resultMap=null;

	private String resultStr=null;

	private boolean paused=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_hospital_info);

		init();

		Button reflash=(Button) findViewById(R.id.reflash);

		reflash.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				init();

			}
		});

		// Sends the hospid from the reply, not the launching extra, along with an empty DEPTID and
		// JYM B003.
		FrameLayout fl = (FrameLayout) findViewById(R.id.detailhospital_totallab_fl);

		fl.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(
						HospitalInfoActivity.this,
						SectionsListActivity.class);

				intent.putExtra("HOSPID", hospid);
				intent.putExtra("DEPTID", "");
				intent.putExtra("JYM", "B003");

				startActivity(intent);
			}
		});
		
		// Shows the reply's bz text on the detail page as HTML.
		FrameLayout f3 = (FrameLayout) findViewById(R.id.detailhospital_yuyue_fl);

		f3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(
						HospitalInfoActivity.this,
						HospitalDetailActivity.class);

				intent.putExtra("YYJS", bz);
				intent.putExtra("TITLE", "预约注意事项");

				startActivity(intent);

			}
		});
		
		// yyjj holds the same yyjs text already shown in short form on this screen.
		FrameLayout f2= (FrameLayout) findViewById(R.id.hospital_totalintro_detail);

		f2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(
						HospitalInfoActivity.this,
						HospitalDetailActivity.class);

				intent.putExtra("YYJS", yyjj);
				intent.putExtra("TITLE", "医院介绍");

				startActivity(intent);

			}
		});	
		
	}

	/**
	 * The launching Intent must carry extras with HOSPID. If getExtras() is null, the body line
	 * below throws.
	 */
	private void init(){

		Intent intent = getIntent();

		//显示加载框
		MainDialog.showProgressDialog(this, "正在处理，请稍候...").setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				finish();
			}
		});

		// Built on the main thread, so the view updates in handleMessage run there. Only messages
		// with TYPE set to HOSPITALINFO are handled.
		mHandler = new Handler() {

			//消息处理
			public void handleMessage(Message msg) {

				//如果传过来的数据是HOSPITALINFO
				if(msg.getData().getString("TYPE").equals("HOSPITALINFO")){	

					//医院名称
					TextView name = (TextView) findViewById(R.id.hospital_name);
					name.setText(msg.getData().getString("YYMC"));

					//内容的标题文字
					initTbar(msg.getData().getString("YYJC"));

					//医院等级
					TextView hospital_grade = (TextView) findViewById(R.id.hospital_grade);
					hospital_grade.setText(msg.getData().getString("YYDJ"));

					//地址
					TextView hospital_address = (TextView) findViewById(R.id.hospital_address);
					hospital_address.setText(msg.getData().getString("YYDZ"));


					//电话
					TextView hospital_phone = (TextView) findViewById(R.id.hospital_phone);
					hospital_phone.setText(msg.getData().getString("YYDH"));

					//医院介绍
					TextView hospital_totalintro = (TextView) findViewById(R.id.hospital_totalintro);
					// The introduction is HTML, so it is rendered through Html.fromHtml.
					hospital_totalintro.setText(Html.fromHtml(msg.getData().getString("YYJS")));	

					//关闭加载框
					MainDialog.closeProgressDialog();

				}

				super.handleMessage(msg);
			}
		};

		//发送报文
		HashMap<String,Object> root = new HashMap<String,Object>();

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

		Date nowDate = new Date();

		String curTime=formatter.format(nowDate);

		HashMap<String,String> head = new HashMap<String,String>();

		// Same split as the list screen: characters 0–8 are yyyyMMdd and 9–17 are HH:mm:ss.
		head.put("trdate", curTime.substring(0, 8));

		head.put("trtime", curTime.substring(9,17));

		head.put("trcode", "B002");

		HashMap<String,String> body = new HashMap<String,String>();

		body.put("hospid", intent.getExtras().getString("HOSPID"));

		root.put("head", new JSONObject(head));

		root.put("body", new JSONObject(body));

		JSONObject obj = new JSONObject(root);

		String send = null;

		try {

			send = obj.toString();

		} catch (Exception e) {

			e.printStackTrace();

		}

		if(AppContext.userSession==null){

			yhm="";

		}else{

			yhm=AppContext.userSession.getUserName();

		}

		// jym repeats the trcode B002 from the request head.
		url="http://"+ConfigsParam.IP+":8080/wsyy/ComService?yhm="+URLEncoder.encode(yhm)+"&jym=B002&bwnr="+send+"&zy=";

		new Thread() {           	 
			public void run()
			{

				//如果页面停留就停止
				if(paused){

				}else{				 

					// Parsing happens inside this try as well, so malformed JSON shows the
					// network-error toast.
					try {

						//发送报文获取数据
						resultStr = NetTool.sendTxt(url);

						//判断数据是否获取
						if(resultStr=="sendText error!"){

							MainDialog.closeProgressDialog();

							runOnUiThread(new Runnable() { public void run() {

								Toast.makeText(HospitalInfoActivity.this, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();

							} });

						}else{

							//解析json数据为Map集合
							resultMap = JsonParser.parserToMap(resultStr);

							//开始获取数据
							initData();	

						}					

					}catch (Exception e) {

						e.printStackTrace(); 

						runOnUiThread(new Runnable() { public void run() {
							MainDialog.closeProgressDialog();
							Toast.makeText(HospitalInfoActivity.this, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
						} });

					}

				}

			}
		}.start();        

	}

	protected void onPause() {

		paused=true;

		//关闭加载框
		MainDialog.closeProgressDialog();

		super.onPause();

	}	

	protected void onResume() {

		super.onResume();

		paused=false;

	}

	/**
	 * When succflag is not "0", retmsg is shown and the method returns early. The stored fields
	 * then keep their earlier values, which are null on a first load.
	 */
	private void initData(){

		//如果发送报文有误，显示服务端返回的错误信息
		if(!resultMap.get("head").get("succflag").equals("0")){

			final String retmsg = resultMap.get("head").get("retmsg");

			runOnUiThread(new Runnable() {
				public void run() {
					MainDialog.closeProgressDialog();
					Toast.makeText(HospitalInfoActivity.this, retmsg, Toast.LENGTH_SHORT).show();
				}
			});

			return;

		}

		Bundle params = new Bundle();

		//代表的是医院信息
		params.putString("TYPE", "HOSPITALINFO");

		//医院信息数据
		params.putString("YYMC", resultMap.get("body").get("yymc"));
		params.putString("YYJC", resultMap.get("body").get("yyjc"));
		params.putString("YYDJ", resultMap.get("body").get("yydj"));
		params.putString("YYDZ", resultMap.get("body").get("yydz"));
		params.putString("YYJS", resultMap.get("body").get("yyjs"));
		params.putString("YYDH", resultMap.get("body").get("yydh"));
		// These fields are set on the worker thread and read later by the click listeners on the
		// main thread.
		bz=resultMap.get("body").get("bz");
		hospid=resultMap.get("body").get("hospid");
		yyjj=resultMap.get("body").get("yyjs");
		yymc=resultMap.get("body").get("yymc");
		
		Message msgInfo = new Message();

		msgInfo.setData(params);

		//传递数据
		mHandler.sendMessage(msgInfo);

	}

}
