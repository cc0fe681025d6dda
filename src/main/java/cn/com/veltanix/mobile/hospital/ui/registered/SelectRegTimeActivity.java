/*
 * Fetches the time slots for one schedule entry with a B009 request and lists them, then passes
 * the chosen slot and the caller's schedule details to the next screen. init rebuilds the list,
 * the adapter and the handler, builds an unencrypted head/body JSON request from the PBID extra
 * and starts a worker thread. The thread sends the request and runs initData, which parses
 * body.list and posts it to mHandler. On the main thread the handler refills the rows or shows the
 * error message. init runs on every onResume and on each press of the refresh button, so the slots
 * are fetched again each time.
 */
package cn.com.veltanix.mobile.hospital.ui.registered;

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

/**
 * 选择预约时间段
 * 
 */
public class SelectRegTimeActivity extends BaseActivity {
	private SimpleListView mListView = null;
	private ArrayList<HashMap<String, String>> map_list_regtime = null;
	private SimpleAdapter adapter_regtime;
	private Handler mHandler = null;
	private String yhm = null;
	private String resultStr = null;
	private String send = null;
	private String url;
	/**
	 * Set by onResume and onPause and checked by the worker thread before sending; while true, no
	 * request is made.
	 */
	private boolean paused = false;
	private Bundle bundle;

	protected void onResume() {
		paused = false;
		// Calling init here, rather than in onCreate, re-fetches the slots each time the screen
		// returns to the front.
		init();
		super.onResume();
	}

	protected void onPause() {
		paused = true;
		MainDialog.closeProgressDialog();
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regselecttime);
		initTbar(R.string.registered_detail_title);
		Button reflash = (Button) findViewById(R.id.reflash);
		reflash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 init();
			}
		});
	}

	/**
	 * Each call replaces the row list, the adapter and mHandler with new objects. The handler and
	 * initData reach them through the fields, so a reply always updates the current ones.
	 */
	private void init() {
		Intent intent = getIntent(); // 得到上一个界面传递过来的intent

		bundle = intent.getExtras(); // 得到intent中传递过来的参数集
		// Cancelling the progress dialog finishes the activity; the worker thread keeps running.
		MainDialog.showProgressDialog(this, "正在处理，请稍候...").setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						SelectRegTimeActivity.this.finish();
					}
				});
		// Each row is a map whose YYSJ value is shown in item_title and whose ITEM_RIGHTIMG
		// resource id is shown in item_rightimg. FZXH is carried in the row without being shown
		// and is read on click.
		map_list_regtime = new ArrayList<HashMap<String, String>>();// 挂号时间段列表
		// 将时间段数据添加至适配器
		adapter_regtime = new SimpleAdapter(this, map_list_regtime,
				R.layout.list_view_style_regtime, new String[] { "YYSJ",
						"ITEM_RIGHTIMG" },
				new int[] { R.id.item_title, R.id.item_rightimg });

		mListView = (SimpleListView) this.findViewById(android.R.id.list);// 得到listView控制器
		mListView.setAdapter(adapter_regtime);
		mListView.setOnItemClickListener(new OnItemListSelectedListener());
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 通过msg返回的消息类型，在主线程中更新UI
				if (msg.getData().getString("adapter_regtime")
						.equals("Changed")) {
					// A null obj means no list was found, so the old rows are kept and errorMsg is
					// shown; notifyDataSetChanged and closing the dialog run in both cases.
					if (msg.obj != null) { // 解析失败或错误应答时不刷新列表，提示原因
						map_list_regtime.clear();
						initConfigsListData(map_list_regtime, (List) msg.obj); // 解析data字段信息
					} else {
						Toast.makeText(SelectRegTimeActivity.this, msg.getData().getString("errorMsg"), Toast.LENGTH_SHORT).show();
					}
					adapter_regtime.notifyDataSetChanged();
					MainDialog.closeProgressDialog();
				}
				super.handleMessage(msg);
			}
		};
		HashMap<String, Object> root = new HashMap<String, Object>();// 创建模板数据

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

		Date nowDate = new Date();
		String curTime = formatter.format(nowDate);

		HashMap<String, String> head = new HashMap<String, String>();
		// With yyyyMMdd HH:mm:ss, characters 0–7 are the date and 9–16 are the time.
		head.put("trdate", curTime.substring(0, 8));// curTime.substring(0,
													// 8)表示当前时期
		head.put("trtime", curTime.substring(9, 17));// 表示当前时间
		head.put("trcode", "B009");

		HashMap<String, String> body = new HashMap<String, String>();

		body.put("pbid", bundle.getString("PBID"));
		root.put("head", new JSONObject(head));
		root.put("body", new JSONObject(body));
		JSONObject obj = new JSONObject(root);
		try {
			// Unlike C001, this request goes out as plain JSON with zy left empty; the body
			// carries only PBID.
			send = obj.toString();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Without a session, yhm is sent as an empty string.
		if (AppContext.userSession == null) {
			yhm = "";
		} else {
			yhm = AppContext.userSession.getUserName();
		}
		url = "http://" + ConfigsParam.IP + ":8080/wsyy/ComService?yhm=" + URLEncoder.encode(yhm)
				+ "&jym=B009" + "&bwnr=" + send + "&zy=";

		/** 创建并启动发送消息线程 */
		new Thread() {

			public void run() {
				if (!paused) {
					try {
						resultStr = NetTool.sendTxt(url);

						// On NetTool.sendTxt's error string, the toast is shown through
						// runOnUiThread and initData is not called.
						if (resultStr == "sendText error!") {
							MainDialog.closeProgressDialog();
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(SelectRegTimeActivity.this,
											"网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
								}
							});
						} else {

							initData();
						}
					} catch (Exception e1) {
						// Exceptions are only printed; no message is posted, so the list stays
						// unchanged.
						e1.printStackTrace();
					}
				}
			}
		}.start();
	}

	/** 接收UI请求数据，执行数据初始化 */
	private void initData() {
		// Runs on the worker thread and only parses, leaving every view change to mHandler on the
		// main thread.
		ArrayList resultList = null;
		Map<String, Map<String, Map>> result = null;
		try {
			result = JsonParser.parserToMap(resultStr);
			// resultList stays null when parsing throws JSONException or when body has no list
			// entry.
			resultList = (ArrayList) result.get("body").get("list"); // 根据字段名称取得结果集
		} catch (JSONException e) {
			// 解析失败，不刷新列表
			e.printStackTrace();
		}

		Bundle params = new Bundle();
		params.putString("adapter_regtime", "Changed");
		if (resultList == null) {
			// errorMsg is the network message when parsing failed outright; otherwise it is the
			// reply's head.retmsg.
			params.putString("errorMsg", result == null ? "网络连接异常，请稍后再试" : String.valueOf(result.get("head").get("retmsg")));
		}
		Message msgInfo = new Message();
		msgInfo.setData(params);
		msgInfo.obj = resultList; // 在主线程中解析
		mHandler.sendMessage(msgInfo);
	}

	/**
	 * 将结果集中的预约时间和分诊序号封装为列表行数据
	 * 
	 * @param regtimeList
	 *            列表数据集合
	 * @param sourceList
	 *            接口返回的结果集
	 */
	private void initConfigsListData(
			ArrayList<HashMap<String, String>> regtimeList, List sourceList) {
		// Each source entry becomes one row with its yysj, its fzxh and the arrow icon. Rows are
		// appended to whatever regtimeList already holds, which is why the handler clears it
		// first.
		Iterator iterator = sourceList.iterator();
		while (iterator.hasNext()) {
			Map map = (Map) iterator.next();
			HashMap row = new HashMap();// 创建模板数据
			row.put("ITEM_RIGHTIMG",
					R.drawable.index_daozhen_jiantou);// listView行模板对应的右侧图标
			row.put("YYSJ", map.get("yysj"));
			row.put("FZXH", map.get("fzxh"));// 根据字段名称取得结果集
			regtimeList.add(row);
		}

	}

	/** 列表项点击监听 */
	class OnItemListSelectedListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Map itemAtPosition = (Map) mListView.getItemAtPosition(position);
			String yysj2 = map_list_regtime.get(position).get("YYSJ");// 预约时间
			String fzxh = map_list_regtime.get(position).get("FZXH");										// 标识
			String yysj1 = bundle.getString("JZRQ");// 就诊日期
			// Joins the JZRQ visit date with the slot time plus seconds: a slot of 08:30 gives
			// JZRQ followed by " 08:30:00".
			String yysj = yysj1 + " " + yysj2 + ":00";
			System.out.println(yysj);
			Intent intent1 = getIntent();
			Class<?> classObject = null;
			// A Class stored under nextactivity overrides the target screen, and that path starts
			// it with no extras.
			if (intent1.getExtras() != null
					&& intent1.getExtras().containsKey("nextactivity")) {
				classObject = (Class<?>) intent1.getExtras().get("nextactivity");
			}
			if (classObject != null) {
				Intent intent = new Intent(SelectRegTimeActivity.this,
						classObject); // 创建一个意图

				startActivity(intent);
			} else {
				Intent intent = new Intent(SelectRegTimeActivity.this,
						RegisterActivity.class); // 创建一个意图
				// Otherwise RegisterActivity receives the slot's YYSJ and FZXH plus the schedule
				// extras passed through unchanged. These are the same keys RegisterSureActivity
				// reads from its extras.
				intent.putExtra("YYSJ", yysj);
				intent.putExtra("FZXH", fzxh);
				intent.putExtra("PBID", bundle.getString("PBID"));
				intent.putExtra("BZKSDM", bundle.getString("BZKSDM"));
				intent.putExtra("BZKSMC", bundle.getString("BZKSMC"));
				intent.putExtra("YSDM", bundle.getString("YSDM"));
				intent.putExtra("YSMC", bundle.getString("YSMC"));
				intent.putExtra("BCBM", bundle.getString("BCBM"));
				intent.putExtra("YYMC", bundle.getString("YYMC"));
				intent.putExtra("HOSPID", bundle.getString("HOSPID"));
				startActivity(intent);
			}
		}
	}
}
