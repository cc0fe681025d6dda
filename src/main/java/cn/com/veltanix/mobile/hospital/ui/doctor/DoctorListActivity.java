/*
 * Shows a paged list of doctors fetched from the hospital service, and tapping a doctor opens the
 * detail screen. onCreate picks a mode from the launching extras: either all doctors with a name
 * search box, or one department with no search box. It then calls initSearch, which rebuilds the
 * list, adapter, footer and Handler before init sends one page request on a background thread. The
 * worker parses the reply through initData, which posts a code to the Handler; the Handler copies
 * rows into map_list_doctor on the main thread and decides whether more pages can follow. Further
 * pages come from scrolling to the bottom or tapping the footer, and both call init again with the
 * advanced page field.
 */
package cn.com.veltanix.mobile.hospital.ui.doctor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;
import cn.com.veltanix.mobile.hospital.view.LoadMoreView;
import cn.com.veltanix.oasis.evolution1.mobile.adapter.DListAdapter;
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

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

@Business( desc = "针对疾病，找对医院、医生" ,title="医生查询" , icon=R.drawable.index_doctor_logo , sort=30 )
public class DoctorListActivity extends BaseActivity {
	// listView
	private DListAdapter adapter_doctor;
	private EditText keywords;
	private Button searchButton;
	private LinearLayout search;
	private LinearLayout noinfo;
	/**
	 * Counts initSearch calls since the last reset; the footer is added only when it is 0, so
	 * every path that resets it to 0 first removes the old footer to avoid attaching it twice.
	 */
	private int STATE = 0;

	// 全局变量
	private SimpleListView mListView = null;
	/**
	 * Rows shown by the current adapter; replaced by a new empty list on each initSearch and
	 * filled only on the main thread by the Handler.
	 */
	private ArrayList<HashMap<String, String>> map_list_doctor = null;
	/**
	 * Parsed server reply, written by the worker thread and read by initData on that same thread.
	 */
	private Map<String, Map<String, Map>> result = null;
	private ArrayList resultList = null;
	private Handler mHandler = null;

	// intent前一个页面传递过来的值
	private Bundle bundle;
	private String bzksdm;
	private Intent intent;
	private String deptid;

	// json发送主体
	private String page = "1"; // 查看第几页
	/**
	 * Search text sent with the request; empty means no filter, and init URL-encodes it before it
	 * enters the body.
	 */
	private String pym = "";

	private String resultStr = null;

	private String url;
	private String yhm;
	StringEntity entity;

	String urlEncode;
	/**
	 * True between onPause and onResume; a request thread that starts while it is true returns
	 * without contacting the server.
	 */
	private boolean paused = false;

	private LoadMoreView loadMoreView;
	DoctorListCallBack mCallBack = new DoctorListCallBack();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so the launching intent must carry extras
		// with DEPTID; BZKSDM may be absent, which selects the all-doctors mode below.
		intent = getIntent();
		bundle = intent.getExtras();
		bzksdm = bundle.getString("BZKSDM");
		deptid = bundle.getString("DEPTID");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_list);
		// for search results
		noinfo = (LinearLayout) this.findViewById(R.id.noinfo_linly);
		keywords = (EditText) this.findViewById(R.id.search_edit);
		search = (LinearLayout) this.findViewById(R.id.search);
		Button reflash = (Button) this.findViewById(R.id.reflash);
		reflash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the footer and resetting STATE and page makes initSearch start again at
				// page 1 with one fresh footer; the typed text stays the filter unless the box is
				// now empty.
				mListView.removeFooterView(loadMoreView);
				
				if(TextUtils.isEmpty(keywords.getText())){
					pym = "";
				}
				STATE=0;
				page = "1";
				initSearch();	
			
			}
		});
		// 如果没有bzksdm且deptid为0则表示查看全部的医生
		if (bzksdm == null && deptid.equals("0")) {
			// Only the all-doctors mode keeps the search bar; bzksdm becomes empty so the request
			// carries an empty department code.
			bzksdm = "";
			initTbar(R.string.doctor_list_title);
			keywords.setHint("医生姓名或拼音简码");

			searchButton = (Button) this.findViewById(R.id.searchButton);
			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noinfo.setVisibility(View.GONE);
					// Each new search restarts at page 1 with the trimmed text and hides the
					// previous no-result panel.
					pym = keywords.getText().toString().trim();
					mListView.removeFooterView(loadMoreView);
					STATE=0;
					page = "1";
					initSearch();
				}
			});
			// 模拟搜索动作
			initSearch();
		} else { // 其余的进入科室医生列表界面

			// Department mode titles the screen with BZKSMC from the extras and hides the search
			// bar, so pym stays empty.
			initTbar(bundle.getString("BZKSMC")); // 初始化tbar
			search.setVisibility(View.GONE);
			// 模拟搜索动作
			initSearch();
		}
	}

	/* 搜索医生或搜索科室医生时使用 */
	private void initSearch() {

		// 数据加载等待动画
		MainDialog.showProgressDialog(DoctorListActivity.this, "正在处理，请稍候...")
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the wait dialog leaves the screen rather than only stopping
						// the load.
						DoctorListActivity.this.finish();
					}
				});

		map_list_doctor = new ArrayList<HashMap<String, String>>();

		loadMoreView = new LoadMoreView(this, mCallBack);
		// 设置适配器
		mListView = (SimpleListView) findViewById(android.R.id.list);
		if(STATE==0){
			mListView.addFooterView(loadMoreView);
		}
		STATE++;
		adapter_doctor = new DListAdapter(this, map_list_doctor);
		mListView.setAdapter(adapter_doctor);

		// 注册监听
		mListView.setOnItemClickListener(new OnItemListSelectedListener());
		mListView.setOnScrollListener(listener);

		// 搜索的结果消息来源，即更新适配器
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				loadMoreView.toReadyState();
				switch (msg.what) {
				// 查询医生时候使用
				case 1:
					// Code 1 is a non-empty page shorter than 8 rows, which is the last one, so
					// rows are appended and both the footer and the scroll listener are removed,
					// stopping further loads.
					initConfigsListData(map_list_doctor, resultList);
					mListView.removeFooterView(loadMoreView);
					mListView.setOnScrollListener(null); // 不足一页：已是最后一页
					MainDialog.closeProgressDialog();
					adapter_doctor.notifyDataSetChanged();
					break;
				// 查询医生时候查询不到（已有医生时则是最后一页之后的空页）
				case 2:
					// Code 2 is an empty page; with no earlier rows the no-result panel is shown,
					// otherwise this was the page after the last.
					mListView.removeFooterView(loadMoreView);
					MainDialog.closeProgressDialog();
					if (map_list_doctor.isEmpty())
						noinfo.setVisibility(View.VISIBLE);
					break;
				// 服务端返回失败，显示其信息
				case 3:
					// Code 3 carries the server's retmsg in the message data.
					String errorMsg = msg.getData().getString("errorMsg");
					mListView.removeFooterView(loadMoreView);
					MainDialog.closeProgressDialog();
					Toast.makeText(DoctorListActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
					break;
				// Reached with code 0, which initData leaves in place for a full page of 8 or more
				// rows; rows are appended and the scroll listener, removed while loading, is
				// attached again so the next page can be requested.
				default:
					initConfigsListData(map_list_doctor, resultList);
					MainDialog.closeProgressDialog();
					adapter_doctor.notifyDataSetChanged();
					mListView.setOnScrollListener(listener);
					loadMoreView.toReadyState();
					break;
				}
				super.handleMessage(msg);
			}
		};
		init();
	}

	/* 开启一个线程 连接服务器 从服务器获得数据 */

	private void init() {
		// Builds a JSON envelope: head holds the date, time and transaction code B006, and body
		// holds the query and page.
		HashMap<String, Object> root = new HashMap<String, Object>();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		Date nowDate = new Date();
		String curTime = formatter.format(nowDate);
		HashMap<String, String> head = new HashMap<String, String>();
		// In the "yyyyMMdd HH:mm:ss" pattern characters 0 to 7 are the date, index 8 is the space
		// and 9 to 16 are the time, so substring(9, 17) yields the "HH:mm:ss" part.
		head.put("trdate", curTime.substring(0, 8));
		head.put("trtime", curTime.substring(9, 17));
		head.put("trcode", "B006");
		HashMap<String, String> body = new HashMap<String, String>();

		// 如果是内科或外科医生眼科那种查询
		if (bundle.getString("HOSPID").equals("")
				&& !bundle.getString("DEPTID").equals("0")) {
			// This branch queries by department id alone; the other queries by hospital,
			// department code and search text. Both send xssl 8, the same row count initData
			// compares against to detect the last page.
			body.put("deptid", bundle.getString("DEPTID"));
			body.put("xssl", "8");
			body.put("dqym", page);
		} else { // 如果是用户名/科室拼音搜索 /查看全部医生+拼音搜索
			body.put("hospid", bundle.getString("HOSPID"));
			body.put("xssl", "8");
			body.put("bzksdm", bzksdm);
			String encodedPym = pym;
			try {
				// If encoding throws, the raw text is sent unchanged.
				encodedPym = URLEncoder.encode(pym, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			body.put("pym", encodedPym);
			body.put("dqym", page);
		}
		// A disease name from the extras, when present, is added to either kind of query.
		if (bundle.containsKey("BZJBMC")) // 按疾病查找医生
			body.put("bzjbmc", bundle.getString("BZJBMC"));
		root.put("head", new JSONObject(head));
		root.put("body", new JSONObject(body));
		JSONObject obj = new JSONObject(root);
		String send = null;
		try {
			send = obj.toString();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Without a session the user name in the URL is empty.
		if (AppContext.userSession == null) {
			yhm = "";
		} else {
			yhm = AppContext.userSession.getUserName();
		}
		// The whole request, JSON text included, is placed in the query string of the URL passed
		// to NetTool.sendTxt.
		url = "http://" + ConfigsParam.IP + ":8080/wsyy/ComService?yhm=" + URLEncoder.encode(yhm)
				+ "&jym=" + "B006" + "&bwnr=" + send + "&zy=";
	
		new Thread() {
			public void run() {
			
				// Checked once, when the thread starts; a pause after that does not stop the
				// request.
				if (paused) {
					return;
				} else {
			
					try {
						resultStr = NetTool.sendTxt(url);
						
						if (resultStr == "sendText error!") {
							MainDialog.closeProgressDialog();
							runOnUiThread(new Runnable() { public void run() {
								Toast.makeText(DoctorListActivity.this,
										"网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
							} });
							return;
						} else {
							result = JsonParser.parserToMap(resultStr);
							try {
								// Exceptions from initData are rethrown so the outer catch closes
								// the dialog and shows the fetch-error toast.
								initData();
							} catch(Exception e){
								e.printStackTrace();
								throw e; // 交给下面的数据获取异常处理
							}
						}

					} catch (Exception e) {
						e.printStackTrace();		
						MainDialog.closeProgressDialog();
						runOnUiThread(new Runnable() { public void run() {
							Toast.makeText(DoctorListActivity.this, "数据获取异常,请刷新...",
									Toast.LENGTH_SHORT).show();
						} });
					}

				}// end else		

			}// end run
		}.start();
	}

	protected void onPause() {
		paused = true;
		// Closing the dialog here covers a worker that returns early because of paused, since that
		// path never closes it.
		MainDialog.closeProgressDialog();
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		paused = false;
	}

	/**
	 * 解析返回结果，填充列表数据并通知界面更新
	 */

	private void initData() {
		// page advances on every parsed reply, before succflag is checked, so "1" becomes "2" and
		// the next init asks for the following page.
		page = String.valueOf(Integer.valueOf(page)+1);

		// succflag "0" means success; any other value sends retmsg to the Handler as code 3.
		Object succflagValue = result.get("head").get("succflag");
		String succflag = succflagValue.toString();
		if (succflag.equals("0")) {
			resultList = (ArrayList) result.get("body").get("list");
			// 更新适配器信息
			Message msgInfo = new Message();
			// With 8 rows per page, 3 rows give code 1 (last page) and 0 rows give code 2. 8 rows
			// leave the new Message's code at 0, so the Handler's default branch keeps paging.
			if (resultList.size() < 8&resultList.size()!=0) {
				msgInfo.what = 1;
			} else if (resultList.size() == 0) {
				msgInfo.what = 2;
			}
			mHandler.sendMessage(msgInfo);
		} else {
			Object retmsgValue = result.get("head").get("retmsg");
			String retmsg = retmsgValue.toString();

			Bundle params = new Bundle();
			params.putString("errorMsg", retmsg);

			Message msgInfo = new Message();
			msgInfo.setData(params);
			msgInfo.what = 3;
			mHandler.sendMessage(msgInfo);
		}

	}

	/**
	 * Appends to the first argument one new map per entry of the second, holding only the keys the
	 * adapter and the click listener read.
	 */
	private void initConfigsListData(
			ArrayList<HashMap<String, String>> resultList, List map_list) {
		Iterator iterator = map_list.iterator();
		while (iterator.hasNext()) {
			Map map = (Map) iterator.next();
			HashMap row = new HashMap();
			row.put("ysmc", map.get("ysmc"));
			row.put("ysdm", map.get("ysdm"));
			row.put("yszc", map.get("yszc"));
			String yymc = map.get("yymc").toString();
			row.put("yymc", map.get("yymc"));
			row.put("scjb", map.get("scjb"));
			row.put("yszp", map.get("yszp"));
			row.put("hospid",map.get("hospid"));

			resultList.add(row);
		}
	}

	// 滑动到底部时加载更多
	private AbsListView.OnScrollListener listener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Fires on a scroll state change while the last position (the footer, when attached)
			// is visible. The listener is detached before init so repeated scroll events cannot
			// start parallel requests for the same page.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				loadMoreView.toLoadingState();
				mListView.setOnScrollListener(null);
				init();
			}
			
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
		}
	};

	private class DoctorListCallBack implements LoadMoreView.CallBack {

		@Override
		public void click() {
			loadMoreView.toLoadingState();
			init();
		}
		
	}

	/* 列表监听适配器 */
	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Reads the row map built by initConfigsListData and passes its doctor code, hospital
			// id and hospital name to DoctorInforActivity as YSDM, HOSPID and YYMC.
			Map m = (Map) mListView.getItemAtPosition(position);

			String doctor_id = (String) m.get("ysdm");
			String hospital_name=(String)m.get("yymc");
			String hospid=(String)m.get("hospid");
			Intent intent = new Intent(DoctorListActivity.this,
					DoctorInforActivity.class);
			intent.putExtra("YSDM", doctor_id);
			intent.putExtra("HOSPID",hospid);
			intent.putExtra("YYMC", hospital_name);
			startActivity(intent);
		}

	}
}
