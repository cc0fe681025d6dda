/*
 * Fetches the hospital list from the B001 service and shows it as a tappable list. init() resets
 * the list and adapter, builds a JSON request, and starts a worker thread that calls
 * NetTool.sendTxt. initData() parses the reply on that thread and, when succflag is "0", posts the
 * list to mHandler. The handler then copies the rows into map_list_hospital on the main thread and
 * refreshes the adapter. The refresh button reruns init(), and a row tap opens the Class in the
 * nextactivity extra or HospitalInfoActivity.
 */
package cn.com.veltanix.mobile.hospital.ui.hospital;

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

import org.json.JSONException;
import org.json.JSONObject;

@Business(icon=R.drawable.index_nearhos_logo,desc="附近医院，一网打尽",title="医院查询",sort=10)
public class HospitalGuideActivity extends BaseActivity {
	
	private SimpleListView mListView = null;
	
	/**
	 * Set in onPause and cleared in onResume. The worker thread checks it only once, before
	 * sending, so a request already in flight still completes and posts its result.
	 */
	private boolean paused=false;
	
	/**
	 * Backing list of the adapter. Each row holds YYMC (the name after subStringCN), ITEM_RIGHTIMG
	 * and HOSPID, and a row's index equals its list position, which the click listener relies on
	 * to find HOSPID.
	 */
	private ArrayList<HashMap<String, String>> map_list_hospital = null;
	
	private Handler mHandler = null;
	
	private SimpleAdapter adapter_hospitallist=null;
	
	private String url=null;
	
	private String yhm=null;
	
	private String resultStr=null;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_hospital_list);
		
		//内容的标题文字
		initTbar(R.string.hospital_sections_list_title);
		
		//加载数据
		init();
		
		Button reflash=(Button) findViewById(R.id.reflash);
		
		reflash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				init();
				
			}
		});
		
	}
	
	/**
	 * Each call builds a new list and adapter, so a refresh clears the rows on screen until the
	 * new reply arrives.
	 */
	private void init(){
		
		//显示加载框
		MainDialog.showProgressDialog(this, "正在处理，请稍候...").setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
				// Cancelling the progress dialog closes the whole screen, not just the dialog.
				finish();
				
			}
		});
		
		//医院数据放到集合
		map_list_hospital = new ArrayList<HashMap<String, String>>();
		
		//放到适配器
		adapter_hospitallist= new SimpleAdapter(this,
				map_list_hospital, R.layout.list_view_style_sections,
				new String[] { "YYMC", "ITEM_RIGHTIMG" },
                new int[] { R.id.item_title, R.id.item_rightimg });
		
		//对ListView加载
		mListView = (SimpleListView) findViewById(android.R.id.list);
	
		mListView.setAdapter(adapter_hospitallist);
		
		//设置选中事件监听
		mListView.setOnItemClickListener(new OnItemListSelectedListener());

        // The handler is created here on the main thread, so handleMessage runs there. The list is
        // changed and notifyDataSetChanged is called there because the adapter is attached to the
        // visible ListView.
        mHandler = new Handler() {
        	
        	//消息处理
        	public void handleMessage(Message msg) {
        		
        		//如果传过来的数据是“Changed”就让医院的ListView适配器更新数据
        		if(msg.getData().getString("adapter_hospitallist").equals("Changed")){
        			//加载医院数据
        			initConfigsListData(map_list_hospital, (List) msg.obj);
        			adapter_hospitallist.notifyDataSetChanged();
        			MainDialog.closeProgressDialog();
        		}
        		super.handleMessage(msg);
        	}
        };
        
        //发送报文
	    HashMap<String,Object> root = new HashMap<String,Object>();
		
		// The pattern gives an 8-digit date, a space at index 8, then 8 characters of HH:mm:ss.
		// substring(0, 8) and substring(9, 17) split it at that space.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		
		Date nowDate = new Date();
			
		String curTime=formatter.format(nowDate);
				
		HashMap<String,String> head = new HashMap<String,String>();
				
		head.put("trdate", curTime.substring(0, 8));
				
		head.put("trtime", curTime.substring(9,17));
				
		// The same code is repeated as jym in the URL below.
		head.put("trcode", "B001");
				
		HashMap<String,String> body = new HashMap<String,String>();
				
		body.put("yymj", "");
	    body.put("yyd", "");
				
		body.put("jd", "");
				
		body.put("wd", "");
				
		root.put("head", new JSONObject(head));
				
		root.put("body", new JSONObject(body));
				
		JSONObject obj = new JSONObject(root);
				
		String send = null;
		
				try {

					send = obj.toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
		// With no session, yhm is the empty string, so the yhm parameter is still sent.
		if(AppContext.userSession==null){
					
			yhm="";
					
		}else{
					
			yhm=AppContext.userSession.getUserName();
					
		}
				
		// Only yhm goes through URLEncoder. The JSON text in send is appended as bwnr as it
		// stands.
		url="http://"+ConfigsParam.IP+":8080/wsyy/ComService?yhm="+URLEncoder.encode(yhm)+"&jym=B001&bwnr="+send+"&zy=";
		
		
		new Thread() {           	 
       	 public void run()
       	 {
       		
       		//如果页面停留就停止
       		 if(paused){
       		 
       		 }else{
       			 
       			try { 				
				  
       				//发送报文获取数据
				  	resultStr = NetTool.sendTxt(url);
				   
				  	//判断数据是否获取
				  	if(resultStr=="sendText error!"){
				  		
				  		MainDialog.closeProgressDialog();
				  		
				  		// Toasts must be shown from the main thread, so the call is wrapped in
				  		// runOnUiThread.
				  		runOnUiThread(new Runnable() { public void run() {
				  		
				  			Toast.makeText(HospitalGuideActivity.this, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
				  		
				  		} });
				  		
				  	}else{
				  		
				  		// Runs on this worker thread. initData reaches the UI only through
				  		// mHandler or runOnUiThread.
				  		initData();	 
				  		
				  	}			  
											
       			}catch (Exception e) {
       				
       				e.printStackTrace(); 
       				
       				// Any exception from the request or from initData ends up here. The dialog is
       				// closed and the same network-error toast is shown on the main thread.
       				runOnUiThread(new Runnable() { public void run() {
       					MainDialog.closeProgressDialog();
       					Toast.makeText(HospitalGuideActivity.this, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
       				} });
       				
       			}
       			
       		 }
       		
       	}
		}.start();        
	
	}

	//页面停止
	protected void onPause() {
		
		paused=true;
		
		// Closing the dialog on pause keeps it from staying on screen while the activity is in the
		// background.
		MainDialog.closeProgressDialog();
		
		super.onPause();
		
	}	

	protected void onResume() {
		
		super.onResume();
		
		paused=false;
		
	}

	/**
	 * Turns resultStr into nested maps. On success it sends body.list to mHandler, marked with the
	 * Bundle key adapter_hospitallist set to "Changed", which is the only value the handler acts
	 * on.
	 */
	private void initData(){
	
		//解析数据
		Map<String, Map<String, Map>> result=null;
		
		try {
			
			result = JsonParser.parserToMap(resultStr);
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		} 
				
		// If parsing threw, result is still null and this line throws. The worker thread's catch
		// then shows the network-error toast.
		Object flag=result.get("head").get("succflag");
		
		//如果发送报文无误
		if(flag.toString().equals("0")){
			
			ArrayList map_list=(ArrayList) result.get("body").get("list");
			
		    Bundle params = new Bundle();
	        
	        params.putString("adapter_hospitallist", "Changed");
	        
	        Message msgInfo = new Message();
			 
	        msgInfo.setData(params);
	        
	        msgInfo.obj = map_list;
	        
	        // The list goes to the main thread through msg.obj, and initConfigsListData reads it
	        // there.
	        mHandler.sendMessage(msgInfo);
	        
		}else{
			
			//显示服务端返回的错误信息
			final Object retmsg = result.get("head").get("retmsg");
			
			runOnUiThread(new Runnable() {
				public void run() {
					MainDialog.closeProgressDialog();
					Toast.makeText(HospitalGuideActivity.this, retmsg.toString(), Toast.LENGTH_SHORT).show();
				}
			});
			
		}
		
	}
	
	//医院数据放到adapter
	private void initConfigsListData(ArrayList<HashMap<String, String>> resultList,List map_list){
		
		//遍历医院数据
        Iterator iterator =  map_list.iterator();
        
		while (iterator.hasNext()) {
			
			Map item = (Map)iterator.next();

			HashMap row = new HashMap();
			
			//医院名称
			String yymc = item.get("yymc").toString();
			
			//设置栏目图片
			row.put("ITEM_RIGHTIMG", R.drawable.index_daozhen_jiantou);
			
			//医院名字显示内容
			row.put("YYMC",subStringCN(yymc,28));
			
			//医院名字id
			row.put("HOSPID", item.get("hospid"));

			resultList.add(row);
			
		}

	}
	
	//医院名字显示字数
	public static String subStringCN(String s, int limit) {
        // 字符串不为空时处理
        if (s != null) {
            // “...”的长度
            String suffix = "...";
            // Width rule: a char with code 161 or more counts 2 and any other char counts 1. Text
            // within limit is returned unchanged and untrimmed. Text over limit is cut so that its
            // width plus the 3 of "..." stays at or below limit.
            int suffixLen = suffix.length();
            StringBuffer sbuffer = new StringBuffer();
            // 将原字符串变为字符数组
            char[] chr = s.trim().toCharArray();
            // 字符串的字符长度
            int len = 0;
            // 遍历字符数组
            for (int i = 0; i < chr.length; i++) {
                // 当出现是汉字的情况下
                if ((int) chr[i] >= 161) {
                    len += 2;
                } else {
                    len += 1;
                }
            }
            if (len > limit) {
                // 字符串重新从0开始计长
                len = 0;
                // Example with limit 28 and 15 wide chars (width 30). After 12 chars len is 24 and
                // 24+3=27 fits. The 13th makes 26+3=29, so the loop stops and the result is 12
                // chars plus "...".
                for (int i = 0; i < chr.length; i++) {
                    if ((int) chr[i] >= 161) {
                        len += 2;
                        // 当加上省略号的长度超过限制时，跳出循环
                        if ((len + suffixLen) > limit) {
                            break;
                        }
                        // 字符串长度中加入汉字长度
                        sbuffer.append(chr[i]);
                    } else {
                        len += 1;
                        if ((len + suffixLen) > limit) {
                            break;
                        }
                        sbuffer.append(chr[i]);
                    }
                }
                // 将省略号加入字符串拼接
                sbuffer.append(suffix);
                // 将拼接后的字符串赋值给原字符串
                s = sbuffer.toString();
            }
        }
        // A null input is returned as null.
        return s;
    }
	
	//点击事件
	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {

		/**
		 * Takes HOSPID from the row at this position. When the launching Intent has a nextactivity
		 * extra, it must be a Class, and that screen opens without HOSPID. Otherwise
		 * HospitalInfoActivity opens with HOSPID.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			//获取点击的医院id;
			String HOSPID=map_list_hospital.get(position).get("HOSPID");
			
			Intent hostIntent = getIntent();
			
			Class activity = null;
			
			if(hostIntent.getExtras()!=null&&hostIntent.getExtras().containsKey("nextactivity")){
				
				activity=(Class) hostIntent.getExtras().get("nextactivity");
				
			}
			
			if(activity!=null){
				
				//点击跳转指定的下一页面
				Intent intent = new Intent(HospitalGuideActivity.this,activity);
				
				//跳转
				startActivity(intent);
				
			}else{
				
				//点击跳转医院信息
				Intent intent = new Intent(HospitalGuideActivity.this,HospitalInfoActivity.class);
				
				//带的数据为当前对应的医院id
				intent.putExtra("HOSPID",HOSPID);
			
				//跳转
				startActivity(intent);
				
			}
				
		}

	}
	
}
