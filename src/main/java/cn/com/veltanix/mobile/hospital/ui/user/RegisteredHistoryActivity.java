/*
 * Shows the logged-in user's appointment records for one of four status codes and lets the user
 * cancel a pending appointment with a long press. init() builds a C002 request from the session
 * user and encrypts it with the session key. It sends the request on a background thread, and the
 * reply comes back as a numbered Message to mHandler, which fills the list on the main thread or
 * reports the error. The popup menu changes yyzt and calls init() again, and initConfigsListData
 * keeps only the rows whose yyzt matches. The long-press listener sends a C005 request that reuses
 * the wkey and yhm values set by init(), so init() must have reached its request branch first.
 */
package cn.com.veltanix.mobile.hospital.ui.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.moveView.MainActivity;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;
import cn.com.veltanix.oasis.evolution1.mobile.annotation.Business;
import cn.com.veltanix.oasis.evolution1.mobile.base.SimpleListView;
import cn.com.veltanix.oasis.evolution1.mobile.comm.JsonParser;
import cn.com.veltanix.oasis.evolution1.mobile.comm.NetTool;

import com.veltanix.common.Security;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Business(title = "预约历史", icon = R.drawable.index_reghistory_logo, sort = 40)
public class RegisteredHistoryActivity extends BaseActivity {

	// 全局变量设定
	private SimpleAdapter adapter_register;
	/**
	 * Set by the long-press listener and read by the confirm button; it holds the adapter's
	 * display row, so the reservation id is under YYLSH and not under the server key yylsh.
	 */
	private Map selectedRow;// 记录长按选中的列表项
	private PopupWindow popupWindow;
	private LinearLayout regTip;
	/**
	 * Written by the worker threads from head.retmsg before they post what=3 or what=4, and read
	 * by the handler when it shows that message.
	 */
	private String resultMsg;
	/**
	 * url, wkey and yhm are filled in by init(); the cancel request overwrites url but reuses wkey
	 * and yhm from the last init() call.
	 */
	private String url;
	private String wkey;
	private String yhm;

	private SimpleListView mListView = null;
	private ArrayList<HashMap<String, String>> map_list_register = null;// 页面显示数据
	private Handler mHandler = null;
	private Bundle bundle = null;
	/**
	 * The parsed C002 reply as nested maps; only its head (succflag, retmsg) and body (list)
	 * entries are read.
	 */
	private Map<String, Map<String, Map>> result = null;
	/**
	 * Status filter sent to nothing but used locally: "0" pending, "1" visited, "-1" cancelled,
	 * "-2" missed, as set by the popup menu. The default "0" matches the first title set in
	 * onCreate.
	 */
	private String yyzt = "0";
	private String send = null;
	private String resultStr = null;
	/**
	 * Set by onPause and checked by a worker thread before it sends, so a request queued while the
	 * screen is leaving is never sent.
	 */
	private boolean paused = false;

	@Override
	protected void onResume() {
		// The list is loaded here and not in onCreate, so it is fetched again every time the
		// screen returns to the front, including after the login screen.
		paused = false;
		init();
		super.onResume();
	}

	@Override
	protected void onPause() {
		paused = true;
		// The handler that would normally close the progress dialog may never run once the screen
		// is paused, so the dialog is closed here.
		MainDialog.closeProgressDialog();
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_registeredhistory);
		initTbar("已预约列表");
		// 获取前一个界面传过来的参数
		Intent intent = getIntent();
		// May be null when the screen was started without extras; onBackPressed checks this before
		// reading YYJL.
		this.bundle = intent.getExtras();

		// 用于显示长按提示
		this.regTip = ((LinearLayout) findViewById(R.id.regtip));

		// 刷新
		Button reflash = (Button) findViewById(R.id.reflash);
		reflash.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				init();
			}

		});

		// 状态转换
		final Button regtype = (Button) findViewById(R.id.regtype);

		regtype.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A new popup is built on every click, so the menu's data list and click listener
				// are fresh each time.
				popupWindow = makePopupWindow(RegisteredHistoryActivity.this);
				// Drops the menu just under the button, shifted 5 pixels left and 3 pixels up.
				popupWindow.showAsDropDown(regtype, -5, -3);
			}

		});
	}

	private PopupWindow makePopupWindow(Context cx) {

		PopupWindow window = new PopupWindow(cx);

		LinearLayout linearLayout = new LinearLayout(this);

		// 加入ListView
		ListView listview = new ListView(this);
		listview.setOverScrollMode(View.OVER_SCROLL_NEVER);

		final List<String> data = new ArrayList<String>();
		data.add("已预约列表");
		data.add("已就诊列表");
		data.add("预约取消列表");
		data.add("失约列表");
		// 加入数据适配器
		listview.setAdapter(new ArrayAdapter<String>(cx, R.layout.list_view_style_small, data));
		// 判断点击项，设置预约状态，并刷新界面
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The status is chosen by comparing the label text, so each label here must match
				// one added to data above. For example, position 2 is the cancelled list and sets
				// yyzt to "-1".
				String type = data.get(position);
				if (type.equals("已预约列表")) {
					yyzt = "0";
					initTbar("已预约列表");
				} else if (type.equals("已就诊列表")) {
					yyzt = "1";
					initTbar("已就诊列表");
				} else if (type.equals("失约列表")) {
					yyzt = "-2";
					initTbar("失约列表");
				} else if (type.equals("预约取消列表")) {
					yyzt = "-1";
					initTbar("预约取消列表");
				}
				// init() replaces the adapter and the list before it sends the new request, so
				// rows from the old status disappear at once.
				init();// 重新加载界面数据
				popupWindow.dismiss();// 关闭弹窗
			}

		});

		// 按层叠方式布局界面元素
		linearLayout.addView(listview);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// 加入linearlayout
		window.setContentView(linearLayout);
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.popmenu_bg));// 设置背景图片
		// 设定窗口大小
		Resources res = cx.getResources();
		window.setWidth(res.getDimensionPixelSize(R.dimen.page_window_width));
		window.setHeight(res.getDimensionPixelSize(R.dimen.page_window_height));
		window.setFocusable(true);// 获取焦点
		window.setTouchable(true);
		// Being focusable, having a background drawable and taking outside touches together let a
		// tap outside the popup dismiss it.
		window.setOutsideTouchable(true);// 点击外部取消显示

		return window;
	}

	/**
	 * YYJL "0" opens PersonalInformationActivity and "2" opens MainActivity, without finishing
	 * this screen. Any other value, or no extras at all, falls back to the normal back behaviour.
	 */
	public void onBackPressed() {

		if (bundle != null && "0".equals(bundle.getString("YYJL"))) {
			Intent intent = new Intent(RegisteredHistoryActivity.this, PersonalInformationActivity.class);
			startActivity(intent);
		} else if (bundle != null && "2".equals(bundle.getString("YYJL"))) {
			Intent intent = new Intent(RegisteredHistoryActivity.this, MainActivity.class);
			startActivity(intent);
		} else {
			super.onBackPressed();
		}
		
	}

	/**
	 * 初始化
	 */
	public void init() {

		// While the login-state flag is set, the screen shows a toast asking the user to wait for
		// the automatic login and closes without loading.
		if (AppContext.configs.isLoginstate()) {
			Toast.makeText(this, "自动登录中，请在登陆后操作！", Toast.LENGTH_SHORT).show();
			this.finish();
		} else if (AppContext.userSession == null) {
			showMsgShort(R.string.user_error_nologin);
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("nextactivity", this.getClass());
			// Passes this class as nextactivity with request code 1000. onResume then runs init()
			// again when this screen returns.
			startActivityForResult(intent, 1000);
		} else {
			// Cancelling the progress dialog closes the whole screen, not just the pending
			// request.
			MainDialog.showProgressDialog(RegisteredHistoryActivity.this, "正在处理，请稍候...").setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					RegisteredHistoryActivity.this.finish();
				}
			});
			// 初始化预约列表信息
			this.map_list_register = new ArrayList<HashMap<String, String>>();
			// The keys map to the view ids in the same order. YYLSH is stored in every row but not
			// shown, so the long-press handler can read it.
			this.adapter_register = new SimpleAdapter(this, this.map_list_register, R.layout.list_view_style_myregister, new String[] { "YYSJ", "YYMC", "GHKSMC", "YSMC", "FZXH", "STATE" }, new int[] { R.id.register_time, R.id.register_hospital, R.id.register_section, R.id.register_doctor, R.id.register_no, R.id.register_state });

			this.mListView = ((SimpleListView) findViewById(android.R.id.list));
			this.mListView.setAdapter(this.adapter_register);

			// A new handler is made on every init(); the worker threads read the mHandler field,
			// so their messages go to the latest one.
			mHandler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					// 关闭进度条
					MainDialog.closeProgressDialog();
					switch (msg.what) {

					// what=1 is used only for the pending list ("0"). It turns on long-press
					// cancelling and shows the hint bar.
					case 1:
						// 用本次返回的数据重新填充预约列表，更新ListView
						map_list_register.clear();
						initConfigsListData(map_list_register, (List) msg.obj);
						adapter_register.notifyDataSetChanged();
						// 有效数据条数为0，显示提示
						if (mListView.getCount() == 0) {
							Toast.makeText(RegisteredHistoryActivity.this, "您没有相关记录", Toast.LENGTH_SHORT).show();
						}
						// 设置ListView长按监听器
						mListView.setOnItemLongClickListener(new OnItemListSelectedListener());
						regTip.setVisibility(View.VISIBLE);
						break;
					// Every other status shows the same rows but removes the long-press listener
					// and hides the hint, so only pending appointments can be cancelled.
					case 2:
						map_list_register.clear();
						initConfigsListData(map_list_register, (List) msg.obj);
						adapter_register.notifyDataSetChanged();
						if (mListView.getCount() == 0) {
							Toast.makeText(RegisteredHistoryActivity.this, "您没有相关记录", Toast.LENGTH_SHORT).show();
						}
						mListView.setOnItemLongClickListener(null);
						regTip.setVisibility(View.GONE);
						break;
					// Sent when the server returns succflag "-2". Pressing OK turns off auto
					// login, saves the config, clears the session and opens the login screen.
					case 3:
						// 显示对话框
						new AlertDialog.Builder(RegisteredHistoryActivity.this).setTitle("提示").setMessage(resultMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								AppContext.userSession.setIfAutoLogin(false);
								AppContext.configs.updateConfig();
								AppContext.userSession = null;
								Intent intent = new Intent();
								intent.setClass(RegisteredHistoryActivity.this, LoginActivity.class);
								RegisteredHistoryActivity.this.startActivity(intent);
							}
						}).show();
						break;
					case 4:
						// 显示错误信息
						Toast.makeText(RegisteredHistoryActivity.this, resultMsg, Toast.LENGTH_SHORT).show();
						break;
					case 5:
						Toast.makeText(RegisteredHistoryActivity.this, "网络连接异常，请稍后再试", Toast.LENGTH_SHORT).show();
						break;
					case 6:
						Toast.makeText(RegisteredHistoryActivity.this, "预约已成功取消", Toast.LENGTH_SHORT).show();
						
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};

			// 交易码：C002
			// 包头
			HashMap<String, Object> root = new HashMap<String, Object>();
			// The pattern gives an 8-digit date, a space and an 8-character time, so substring(0,
			// 8) gives the date and substring(9, 17) gives the time.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
			Date nowDate = new Date();
			String curTime = formatter.format(nowDate);

			HashMap<String, String> head = new HashMap<String, String>();// 包头

			head.put("trdate", curTime.substring(0, 8));// 日期
			head.put("trtime", curTime.substring(9, 17));// 时间
			String trcode = "C002";// 交易码
			head.put("trcode", trcode);

			// 包体
			HashMap<String, String> body = new HashMap<String, String>();
			body.put("yhid", AppContext.userSession.getUserId());
			body.put("lxdh", AppContext.userSession.getMobilePhone());

			// 加密上送
			root.put("head", new JSONObject(head));
			root.put("body", new JSONObject(body));

			JSONObject obj = new JSONObject(root);

			wkey = AppContext.userSession.getwKey().toString();

			try {
				// If encryption throws, send keeps its earlier value, which is null on the first
				// run, and the URL below is still built from it.
				send = Security.encryptionDes(obj.toString(), wkey);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			yhm = AppContext.userSession.getUserName();

			// Only yhm is URL-encoded; the ciphertext goes into bwnr as it is, and zy carries
			// Security.encryptionMd5 of that same ciphertext.
			url = "http://" + ConfigsParam.IP + ":8080/wsyy/ComService?yhm=" + URLEncoder.encode(yhm) + "&jym=" + trcode + "&bwnr=" + send + "&zy=" + Security.encryptionMd5(send);

			new Thread() {
				public void run() {
					// If the screen paused before this thread ran, nothing is sent and no message
					// is posted; onPause has already closed the progress dialog.
					if (paused)
						return;
					try {
						resultStr = NetTool.sendTxt(url);
						// 网络连接异常
						if (resultStr == "sendText error!") {
							Message msgInfo = new Message();
							msgInfo.what = 5;
							mHandler.sendMessage(msgInfo);
						} else {

							// 返回值不是密文时没有解密
							if (resultStr.startsWith("{")) {
								result = JsonParser.parserToMap(resultStr);
							} else {
								String resultStr2 = Security.decryptionDes(resultStr, wkey);
								result = JsonParser.parserToMap(resultStr2);
							}

							// 交易结果标志位
							String succflag = ((Map) result.get("head")).get("succflag").toString();
							Message msgInfo = new Message();

							if (succflag.equals("0")) {
								// 取得服务端返回的数据列表
								ArrayList resultList = (ArrayList) ((Map) result.get("body")).get("list");
								// 预约列表数据在主线程中处理
								msgInfo.obj = resultList;
								// yyzt is read when the reply arrives, not when the request was
								// sent, so switching status while a request is in flight affects
								// which message is posted.
								if (yyzt.equals("0")) {
									msgInfo.what = 1;
								} else {
									msgInfo.what = 2;
								}
							} else {
								MainDialog.closeProgressDialog();
								// 提示错误代码信息
								resultMsg = ((Map) result.get("head")).get("retmsg").toString();
								// 尚未登录，显示登录提示
								if (succflag.equals("-2")) {
									msgInfo.what = 3;
								} else {
									// 一般错误，提示错误代码
									msgInfo.what = 4;
								}
							}
							mHandler.sendMessage(msgInfo);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure, such as a reply that will not parse or a missing head or
						// body entry, is reported as the network error (what=5).
						mHandler.sendEmptyMessage(5);
					}
				}
			}.start();
		}
	}

	/**
	 * 
	 * 预约历史列表
	 * 
	 * @param resultList
	 * @param map_list
	 */
	private void initConfigsListData(ArrayList<HashMap<String, String>> resultList, List map_list) {

		// Appends to the first argument the display rows built from the server records in the
		// second. The handler clears the first argument beforehand, so repeated loads do not pile
		// up.
		Iterator iterator = map_list.iterator();

		while (iterator.hasNext()) {
			Map map = (Map) iterator.next();
			HashMap row = new HashMap();
			// 根据预约状态进行分类显示
			if (map.get("yyzt").equals(yyzt)) {

				// 0：等待就诊 1：已就诊 -2：已失约 -1：预约取消
				if (yyzt.equals("0")) {
					row.put("STATE", "状        态 ：等待就诊");
				} else if (yyzt.equals("-2")) {
					row.put("STATE", "状        态 : 已失约");
				} else if (yyzt.equals("1")) {
					row.put("STATE", "状        态 ：已就诊");
				} else {
					// Reached for "-1". This is the only status whose text includes a server
					// field, the cancel time qxsj.
					row.put("STATE", "状        态 ：您已于 " + map.get("qxsj") + " 取消此预约");
				}
				row.put("YYSJ", "预约时间 ：" + map.get("yysj"));
				row.put("FZXH", "分诊序号 ：" + map.get("fzxh"));
				row.put("YYMC", "预约医院 ：" + map.get("yymc"));
				// The department column shows the server's bzksmc field under the GHKSMC key.
				row.put("GHKSMC", "预约科室 ：" + map.get("bzksmc"));
				row.put("YSMC", "预约医生 ：" + map.get("ysmc"));
				row.put("YYLSH", map.get("yylsh"));
				resultList.add(row);

			}
		}
	}

	/**
	 * ListView 长按事件监听类
	 * 
	 * @see AdapterView.OnItemLongClickListener
	 * 
	 */
	class OnItemListSelectedListener implements AdapterView.OnItemLongClickListener {
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			// Returns the HashMap row built by initConfigsListData for the pressed position.
			selectedRow = (Map) mListView.getItemAtPosition(position);

			// 显示对话框
			new AlertDialog.Builder(RegisteredHistoryActivity.this).setTitle("提示").setMessage("您想取消此预约吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					final String yylsh = (String) selectedRow.get("YYLSH");

					// 接收从预约界面传递的参数
					Intent intent1 = getIntent();
					Class<?> classObject = null;
					// If the screen was opened with a nextactivity extra, confirming opens that
					// screen instead of sending the cancel request.
					if (intent1.getExtras() != null) {
						if (intent1.getExtras().containsKey("nextactivity")) {
							classObject = (Class<?>) intent1.getExtras().get("nextactivity");
						}
					}

					if (classObject != null) {

						Intent intent = new Intent(RegisteredHistoryActivity.this, classObject);
						startActivity(intent);

					} else {

						// 交易码：C005
						HashMap<String, Object> root = new HashMap<String, Object>();
						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
						Date nowDate = new Date();
						String curTime = formatter.format(nowDate);

						HashMap<String, Object> head = new HashMap<String, Object>();

						head.put("trdate", curTime.substring(0, 8));
						head.put("trtime", curTime.substring(9, 17));
						String trcode = "C005";
						head.put("trcode", trcode);

						HashMap<String, Object> body = new HashMap<String, Object>();

						body.put("yylsh", yylsh);
						body.put("yhid", AppContext.userSession.getUserId());

						root.put("head", new JSONObject(head));
						root.put("body", new JSONObject(body));

						JSONObject obj = new JSONObject(root);

						try {
							// Reuses the wkey and yhm from the last init(); the long-press
							// listener is attached only after a successful load, so both have been
							// set.
							send = Security.encryptionDes(obj.toString(), wkey);
						} catch (Exception e) {
							e.printStackTrace();
						}

						url = "http://" + ConfigsParam.IP + ":8080/wsyy/ComService?yhm=" + URLEncoder.encode(yhm) + "&jym=" + trcode + "&bwnr=" + send + "&zy=" + Security.encryptionMd5(send);

						new Thread() {
							public void run() {
								if (paused)
									return;
								try {
									resultStr = NetTool.sendTxt(url);
									// 网络连接异常
									if (resultStr == "sendText error!" || resultStr == "") {
										Message msgInfo = new Message();
										msgInfo.what = 5;
										mHandler.sendMessage(msgInfo);
									} else {
										Map<String, Map<String, String>> result = null;
										// 返回值不是密文时没有解密
										if (resultStr.startsWith("{")) {
											result = JsonParser.parserToMap(resultStr);
										} else {
											String resultStr2 = Security.decryptionDes(resultStr, wkey);
											result = JsonParser.parserToMap(resultStr2);
										}
										Message msgInfo = new Message();
										// On success it posts what=6 and starts a new instance of
										// this activity to show the reloaded list; the current
										// instance stays on the stack.
										if (result.get("head").get("succflag").equals("0")) {
											msgInfo.what = 6;

											Intent intent = new Intent(RegisteredHistoryActivity.this, RegisteredHistoryActivity.class);
											startActivity(intent);

										} else {
											// 提示错误代码信息
											resultMsg = result.get("head").get("retmsg").toString();
											// 尚未登录，显示登录提示
											if (result.get("head").get("succflag").equals("-2")) {
												msgInfo.what = 3;
											} else {
												// 一般错误，提示错误代码
												msgInfo.what = 4;
											}
										}
										mHandler.sendMessage(msgInfo);
									}
								} catch (Exception e) {
									e.printStackTrace();
									mHandler.sendEmptyMessage(5);
								}
							}
						}.start();

					}

					// The dialog closes at once; the result arrives later through mHandler as
					// what=3, 4, 5 or 6.
					dialog.dismiss();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}).create().show();

			// Returning true consumes the long press so that no normal item click follows it.
			return true;
		}
	}

}
