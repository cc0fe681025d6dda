/*
 * Shows a list of items fetched from the server, indexed by a side bar, and opens the next screen
 * when a row is tapped. onCreate binds an adapter to an empty backing list, opens a progress
 * dialog and sends a B005 request on a worker thread. The parsed body.list is posted to a
 * main-thread Handler, which copies each entry into the backing list and refreshes the adapter. A
 * tap starts the activity class passed in the "nextactivity" extra, or otherwise
 * DoctorListActivity with the row's BZJBMC.
 */
package cn.com.veltanix.mobile.hospital.ui.illness;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;
import cn.com.veltanix.mobile.hospital.ui.doctor.DoctorListActivity;
import cn.com.veltanix.oasis.evolution1.mobile.alphabetlistview.MyAdapter;
import cn.com.veltanix.oasis.evolution1.mobile.alphabetlistview.SideBar;
import cn.com.veltanix.oasis.evolution1.mobile.comm.JsonParser;
import cn.com.veltanix.oasis.evolution1.mobile.comm.NetTool;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IllnessGuideActivity extends BaseActivity {
	public static int height;

	private String yhm;

	/**
	 * The adapter's backing list. The handler appends to this same instance, so it must be the one
	 * given to MyAdapter or the list view never sees the rows.
	 */
	private ArrayList<HashMap<String, String>> map_list1 = null;
	private Handler mHandler = null;
	private ListView list = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illness_sectionslist);
		initTbar(R.string.illness_list_title);
		initLayout();
		
		// The dialog stays open until the handler delivers rows or the failure runnable closes it.
		MainDialog.showProgressDialog(this,"正在处理，请稍候...");

		map_list1 = new ArrayList<HashMap<String, String>>();
		list = (ListView) this.findViewById(R.id.myListView);
		MyAdapter adapter = new MyAdapter(this, map_list1);

		list.setAdapter(adapter);

		SideBar indexBar = (SideBar) findViewById(R.id.sideBar);
		indexBar.setListView(list);

		list.setOnItemClickListener(new OnItemListSelectedListener());

		// The Handler is created on the main thread, so handleMessage runs there and may touch the
		// adapter.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				initConfigsListData(map_list1, (List) msg.obj);
				adapter.notifyDataSetChanged();
				// The worker always puts "Changed" under this key, so the dialog closes on every
				// delivered result.
				if (msg.getData().getString("adapter1").equals("Changed"))
					MainDialog.closeProgressDialog();
			}
		};

		HashMap<String, Object> request = new HashMap<String, Object>();

		// 2.创建交易报文并且添加到请求报文中
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date nowDate = new Date();
		String curTime = formatter.format(nowDate);
		// 组装报文头1
		HashMap<String, Object> head = new HashMap<String, Object>();
		// With the pattern "yyyyMMdd HH:mm:ss", characters 0–7 are the date digits, index 8 is the
		// space and characters 9–16 are HH:mm:ss.
		head.put("trdate", curTime.substring(0, 8));
		head.put("trtime", curTime.substring(9, 17));
		head.put("trcode", "B005");
		// 把head头组装到最大的json body中
		request.put("head", new JSONObject(head));
		JSONObject obj1 = new JSONObject(request);
		// The request JSON goes into the query string as bwnr, with yhm and zy left empty.
		final String url = "http://" + ConfigsParam.IP + ":8080/wsyy/ComService?yhm=&jym=B005&bwnr=" + obj1 + "&zy=";
		new Thread() {
			public void run() {
		Map<String, Map<String, Map>> result = null;
		try {
			// The network call and parsing run off the main thread; any exception, including a
			// failed parse, takes the catch path.
			result = JsonParser.parserToMap(NetTool.sendTxt(url));
		} catch (Exception e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					MainDialog.closeProgressDialog();
					Toast.makeText(IllnessGuideActivity.this, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});
			// Returning here sends no message, so the list stays empty and only the toast is
			// shown.
			return;
		}

	    // The response must hold body.list; its entries are the maps read by initConfigsListData.
	    ArrayList resultList = (ArrayList) result.get("body").get("list");

		
		// 这里利用Bundle的功能,向Handler发送消息
		Bundle bundle = new Bundle();
		bundle.putString("adapter1", "Changed");

		Message msgInfo = new Message();
		msgInfo.setData(bundle);
		msgInfo.obj = resultList;
		mHandler.sendMessage(msgInfo);
			}
		}.start();
	}

	/**
	 * The extra defaults to true, so the search box is hidden only when the caller explicitly
	 * passes false.
	 */
	private void initLayout() {
		// 根据父窗口传入的参数来决定是否显示搜索框
		if (getIntent().getBooleanExtra("searchbarvisible", true) == false) {
			// 隐藏搜索框
			LinearLayout layout = (LinearLayout) findViewById(R.id.search);
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Copies only three fields, renaming them to the upper-case keys the rows use. It appends and
	 * never clears, so each delivered message adds rows.
	 */
	private void initConfigsListData(ArrayList<HashMap<String, String>> resultList, List map_list) {
		for (Iterator iterator = map_list.iterator(); iterator.hasNext();) {
			Map map = (Map) iterator.next();

			HashMap row = new HashMap();
			row.put("BZJBDM", map.get("bzjbdm"));
			row.put("BZJBMC", map.get("bzjbmc"));
			row.put("PYJC", map.get("pyjc"));
			resultList.add(row);
		}
	}

	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			/* 根据位置得到对应的xinxi */
			Map m = (Map) list.getItemAtPosition(position);

			System.out.println("您选中的是:  " + m.get("BZJBMC"));

			Intent intent1 = getIntent();
			Class classObject = null;
			// When a "nextactivity" class is supplied, that screen is started with no data from
			// the tapped row.
			if (intent1.getExtras() != null) {
				if (intent1.getExtras().containsKey("nextactivity"))
					classObject = (Class) intent1.getExtras().get("nextactivity");
			}

			if (classObject != null) {
				Intent intent = new Intent(IllnessGuideActivity.this, classObject);
				startActivity(intent);
			} else {
				Intent intent = new Intent(IllnessGuideActivity.this, DoctorListActivity.class);
				intent.putExtra("BZJBMC", (String) m.get("BZJBMC"));
				intent.putExtra("BZKSDM", "");
				intent.putExtra("DEPTID", ""); // 就诊科室代码
				intent.putExtra("HOSPID", "");
				startActivity(intent);
			}

		}
	}

}
