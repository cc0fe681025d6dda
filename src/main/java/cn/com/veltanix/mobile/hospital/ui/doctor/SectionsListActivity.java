/*
 * Lets the user pick a department in two levels and then opens a doctor list for it. init sends a
 * request with the transaction code from JYM and the current deptid on a background thread, and
 * initData posts the parsed rows to a Handler that fills the list on the main thread. level
 * records the depth: a tap at level 1 loads that department's children, and a tap at level 2 calls
 * clickEvent. Back at level 2 rebuilds the first list from the saved first reply instead of
 * closing the screen.
 */
package cn.com.veltanix.mobile.hospital.ui.doctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;
import cn.com.veltanix.oasis.evolution1.mobile.annotation.Business;
import cn.com.veltanix.oasis.evolution1.mobile.base.SimpleListView;
import cn.com.veltanix.oasis.evolution1.mobile.comm.JsonParser;
import cn.com.veltanix.oasis.evolution1.mobile.comm.NetTool;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Business(desc="好医院，好医生，快速查找",title="科室查询",icon = R.drawable.index_keshi_logo,sort=20)
public class SectionsListActivity extends BaseActivity{
	
	private SimpleListView mListView = null;
	private SimpleAdapter adapter_sections;	
    private String resultStr=null;
    private boolean paused=false;
    private String bzksdm; //科室代码
    private String bzksmc;
    private String jym;
    /**
     * 1 while the top list is shown, 2 after a first-level item was tapped; onBackPressed steps it
     * back to 1.
     */
    private int level=1;
    private String deptid; 
    
    private ArrayList<HashMap<String, String>> map_list_sections=null;  
    private String url;
	private String yhm;
	private Map<String, Map<String, Map>> result = null;
	/**
	 * Copy of the reply received while level was 1, kept so Back can redraw the top list without a
	 * new request.
	 */
	private Map<String,Map<String, Map>> resultFirst=null;
	private ArrayList resultList=null;
	private Handler mHandler=null;
	private Bundle bundle=null;
	/**
	 * JSON request text, built in init and embedded in the URL.
	 */
	private String send=null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_sectionslist);		
		//获得上一个页面传递过来的值
				Intent intent = this.getIntent();
				bundle = intent.getExtras();
		initTbar(R.string.doctor_sections_list_title); //初始化tbar
		
		jym = bundle.getString("JYM");	
		deptid = bundle.getString("DEPTID"); 
		// init reads jym and deptid, so they are set from the extras first; refresh reloads the
		// same values because a tap may have changed them.
		init();
		Button reflash = (Button) this.findViewById(R.id.reflash);
		reflash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				level=1;
				jym = bundle.getString("JYM");
				deptid = bundle.getString("DEPTID");
				init();
			}
		});
	}
	
	
	// 获得标准科室列表	
	private void init() {		
		
		MainDialog.showProgressDialog(SectionsListActivity.this, "正在处理，请稍候...").setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SectionsListActivity.this.finish();
			}
		});
		
			// Each call creates a new empty row list and adapter, so a new level replaces the rows
			// of the previous one.
			map_list_sections=new ArrayList<HashMap<String,String>>();	
				
			adapter_sections = new SimpleAdapter(this, map_list_sections, R.layout.list_view_style_sections,
					new String[] { "ITEM_TITLE", "ITEM_RIGHTIMG" }, new int[] {R.id.item_title, R.id.item_rightimg});
			mListView = (SimpleListView) findViewById(android.R.id.list);
			mListView.setAdapter(adapter_sections);		
			
			mListView.setOnItemClickListener(new OnItemListSelectedListener());
			
			
			mHandler=new Handler(){
				public void handleMessage(Message msg){
					switch(msg.what){
					// Rows arrive in msg.obj and are added on the main thread. onBackPressed posts
					// code 1 with no obj after filling the list itself, so only the refresh and
					// dialog close run.
					case 1:
						//展示信息（收到的科室在主线程加入列表）
						if(msg.obj!=null)
							initConfigsListData(map_list_sections,(List) msg.obj);
						adapter_sections.notifyDataSetChanged();
						
						MainDialog.closeProgressDialog();
						break;					
					// Code 2 shows the text carried in the message data, taken either from retmsg
					// or from the worker's catch.
					case 2:
						String param=msg.getData().getString("errorMsg");
						Toast.makeText(SectionsListActivity.this, param, Toast.LENGTH_SHORT).show();
						MainDialog.closeProgressDialog();
						break;
					}
					super.handleMessage(msg);
				}
			};

			//发送的json数据
			HashMap<String, Object> root = new HashMap<String, Object>();
			SimpleDateFormat  formatter  =  new  SimpleDateFormat("yyyyMMdd HH:mm:ss"); 
			Date    nowDate    =  new   Date(); 
			String curTime = formatter.format(nowDate);
			HashMap<String, String> head = new HashMap<String, String>();
			// The envelope matches the doctor search: the date comes from characters 0 to 7 of
			// "yyyyMMdd HH:mm:ss", the time from 9 to 16, and the transaction code from jym.
			head.put("trdate", curTime.substring(0, 8));
			head.put("trtime", curTime.substring(9, 17));
			head.put("trcode",jym);
			HashMap<String, String> body = new HashMap<String, String>();		
			body.put("hospid",bundle.getString("HOSPID"));
			body.put("deptid", deptid);
			root.put("head", new JSONObject(head));
			root.put("body", new JSONObject(body));
			JSONObject obj = new JSONObject(root);
			try {
				send=obj.toString();
			} catch(Exception e1){
				e1.printStackTrace();
			}
			
			if(AppContext.userSession==null){
				yhm="";
			}else{
				yhm=AppContext.userSession.getUserName();
			}
			url = "http://"+ConfigsParam.IP+":8080/wsyy/ComService?yhm="+URLEncoder.encode(yhm)+"&jym="+jym+"&bwnr="+send+"&zy=";
			
			new Thread(){
				public void run(){
					// Checked only when the thread starts; onPause has already closed the dialog.
					if(paused){										
						return;
					}
					else{
						
					
				try {
					resultStr=NetTool.sendTxt(url);				
					if (resultStr=="sendText error!") {
						MainDialog.closeProgressDialog();
						runOnUiThread(new Runnable() { public void run() {
							Toast.makeText(SectionsListActivity.this, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
						} });
						return;
					}else{
						result = JsonParser.parserToMap(resultStr);
						// resultFirst is taken only while level is 1, so a second-level reply
						// never overwrites the saved top list.
						if(level==1)
						   resultFirst=new HashMap<String, Map<String,Map>>(result);
						initData();																							 											
					}																										
			} catch(Exception e){
				// Any failure in fetching, parsing or initData reaches the main thread as code 2
				// with a generic network message.
				e.printStackTrace();				
				Message msgInfo=new Message();
				msgInfo.what=2;
				msgInfo.getData().putString("errorMsg", "网络连接异常，请稍后再试");
				mHandler.sendMessage(msgInfo);
			}				 
				
					}
				}//run
			}.start();
																	
	}			

	
	@Override
	public void onBackPressed(){
		// At level 2 Back redraws the top list from resultFirst into the current row list and
		// lowers level instead of leaving; at level 1 it behaves normally.
		if(level!=1){
		map_list_sections.clear();
		resultList=(ArrayList) resultFirst.get("body").get("list");
		initConfigsListData(map_list_sections,resultList);
		//更新适配器信息
		Message msgInfo=new Message();
		msgInfo.what=1;								
		mHandler.sendMessage(msgInfo);
		level--;
		}
		else{
			super.onBackPressed();
			
		}
    } 
	
	
	
	/**
	 * 解析返回结果，填充列表数据并通知界面更新
	 */
	
	private void initData(){		
		// retmsg is read before succflag is checked, so both keys must be in the head even on
		// success.
		Object succflagValue = result.get("head").get("succflag");
		Object retmsgValue = result.get("head").get("retmsg");
		String succflag = succflagValue.toString();
		String retmsg = retmsgValue.toString();
		Bundle params = new Bundle();
		if(succflag.equals("0")){
		resultList=(ArrayList) result.get("body").get("list");
		//更新适配器信息
		Message msgInfo=new Message();
		msgInfo.what=1;								
		msgInfo.obj=resultList;
		mHandler.sendMessage(msgInfo);	
		}
		else{			
			//更新适配器信息
			Message msgInfo=new Message();
			msgInfo.what=2;
			params.putString("errorMsg", retmsg);
			msgInfo.setData(params);
			mHandler.sendMessage(msgInfo);							
		}
		
	}
	//写临床科室信息时使用的初始化函数
	private void initConfigsListData(ArrayList<HashMap<String, String>> resultList,List map_list) {	
		// Adds one row per server entry: bzksmc as the title with the arrow image for the adapter,
		// plus DEPTID, BZKSDM and BZKSMC for the click listener.
		Iterator iterator = map_list.iterator();
		while (iterator.hasNext()) {
			Map m_map_result = (Map) iterator.next();
			HashMap map = new HashMap();	
			map.put("ITEM_RIGHTIMG", R.drawable.index_daozhen_jiantou);
			map.put("ITEM_TITLE", m_map_result.get("bzksmc"));	
			map.put("DEPTID",m_map_result.get("deptid"));
			map.put("BZKSDM", m_map_result.get("bzksdm"));
			map.put("BZKSMC", m_map_result.get("bzksmc"));
			resultList.add(map);
		}
	}
	
	// 事件监听器
	class OnItemListSelectedListener implements AdapterView.OnItemClickListener

	{

		@Override
		public void onItemClick(android.widget.AdapterView<?> arg0,
				View arg1, int position, long arg3) {
			/** 选中列表中一条,取出位置id */
			Map m = (Map) mListView.getItemAtPosition(position);		
			//第一级科室：加载下级科室列表
			if(level==1){
				// The tapped row's DEPTID becomes the parent for the next request; with a
				// non-empty HOSPID the code switches to B004, otherwise the launching JYM is
				// reused. level is raised after init has started the request.
				deptid=map_list_sections.get(position).get("DEPTID");
				if(!bundle.getString("HOSPID").equals(""))
				   jym="B004"; //查询下级科室
				init();
				level++;
         	}
			else{				
			// At level 2 the row's codes are stored for clickEvent to pass on.
			deptid=map_list_sections.get(position).get("DEPTID");
			bzksdm=map_list_sections.get(position).get("BZKSDM");
			bzksmc =map_list_sections.get(position).get("BZKSMC");
			clickEvent(); //跳转到下一页面
			}
			
		}								
	}
	
	private void clickEvent() {
		   // getIntent returns the launching intent; a Class in its nextactivity extra is started
		   // with no extras. Otherwise DoctorListActivity gets BZKSDM, BZKSMC, DEPTID and HOSPID,
		   // the keys its onCreate reads.
		   Intent intent = getIntent();
		   Class<?> classObject = null;
		   if (intent.getExtras() != null) {
				  if(intent.getExtras().containsKey("nextactivity"))
		    classObject = (Class<?>) intent.getExtras().get("nextactivity");
		   }
		   if(classObject != null){
		      intent = new Intent(this, classObject);
		      startActivity(intent);
		   } else {
		   	intent=new Intent(SectionsListActivity.this,DoctorListActivity.class);
		   	intent.putExtra("BZKSDM", bzksdm);
		   	intent.putExtra("BZKSMC", bzksmc);
		   	intent.putExtra("DEPTID", deptid);
		   	intent.putExtra("HOSPID", bundle.getString("HOSPID"));
		   	startActivity(intent);
		   	
		   	}
		   
	}
	
	
	protected void onPause(){
		// A thread that finds paused true at start skips its request and never closes the dialog,
		// so it is closed here.
		paused=true;
		MainDialog.closeProgressDialog();
		super.onPause();
	}
		
	protected void onResume(){
		super.onResume();
		paused=false;
	
	}
		
	
}
