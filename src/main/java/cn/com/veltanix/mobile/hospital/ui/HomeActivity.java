/*
 * Builds the home screen as a view held by a BaseView, not as a real Activity. init inflates the
 * layout, then sets up a rotating advert pager with indicator dots, a grid of business buttons
 * found by scanning classes annotated with Business, and the login button. findViewById,
 * getResources and startActivity forward to the inflated view and the stored context, so init must
 * run before any method that looks up views. A Timer sends a message every ten seconds to a
 * Handler that moves the pager forward. OnViewChange and onClick keep mCurSel and the dots in
 * step.
 */
package cn.com.veltanix.mobile.hospital.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.core.UserSession;
import cn.com.veltanix.mobile.hospital.listener.BusinessOnClickListener;
import cn.com.veltanix.mobile.hospital.moveView.BaseView;
import cn.com.veltanix.mobile.hospital.ui.user.LoginActivity;
import cn.com.veltanix.mobile.hospital.ui.user.PersonalInformationActivity;
import cn.com.veltanix.oasis.evolution1.mobile.annotation.Business;
import cn.com.veltanix.oasis.evolution1.mobile.comm.AndroidUtil;
import cn.com.veltanix.oasis.evolution1.mobile.comm.ComparatorBusiness;
import cn.com.veltanix.oasis.evolution1.mobile.comm.SearchAnnotationUtil;
import cn.com.veltanix.oasis.evolution1.mobile.scroll.MyScrollLayout;
import cn.com.veltanix.oasis.evolution1.mobile.scroll.OnViewChangeListener;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
public class HomeActivity extends BaseView implements OnViewChangeListener,
		OnClickListener {
	// ======全局变量部分
	// 滚动相关
	private MyScrollLayout mScrollLayout;
	/**
	 * Indicator dots, one per pager page; each tag holds its index, and the disabled dot marks the
	 * current page.
	 */
	private ImageView[] mImageViews;
	/**
	 * Page count, copied from the pager's child count in initAd; used to range-check and wrap
	 * indexes.
	 */
	private int mViewCount;
	/**
	 * Index of the page shown, kept within 0 to mViewCount - 1 by setCurPoint.
	 */
	private int mCurSel;
	/**
	 * Last touch action reported by the pager; only stored here and read back through the getter.
	 */
	private int mScrollLayoutTouchStatus;
	// 用户相关
	private UserSession user;

	// 自动登录遮罩层
	private ProgressBar autologin;

	/**
	 * Only stores the context; no view exists until init inflates the layout.
	 */
	public HomeActivity(Context context) {
		this.context = context;
	}

	// ======方法部分：

	// 全局私有方法
	public int getmCurSel() {
		return mCurSel;
	}

	public void setmCurSel(int mCurSel) {
		this.mCurSel = mCurSel;
	}

	// 开启定位地图业务的后台服务
	private void startMyLocationService() {
		context.startService(new Intent(
				"cn.com.veltanix.mobile.hospital.core.MyLocationService"));
	}

	// 停止定位地图业务的后台服务
	private void stopMyLocationService() {
		// Uses the same action string as startMyLocationService; called from onDestroy before the
		// process exits.
		context.stopService(new Intent(
				"cn.com.veltanix.mobile.hospital.core.MyLocationService"));
	}

	/*
	 * 更新用户登录按钮的外观和和文字内容
	 */
	public void onResume() {
		reflashLoginStatus();
	}

	/**
	 * When a session exists, the button loses its background and shows a welcome with the user
	 * name. Otherwise it gets the not-logged-in drawable, empty text and its click listener again.
	 * The progress bar is hidden in both cases.
	 */
	private void reflashLoginStatus() {
		Button btn_login = (Button) findViewById(R.id.user_login);
		user = AppContext.userSession;
		if (user != null) {
			// Resource id 0 clears the background so the welcome text shows on its own.
			btn_login.setBackgroundResource(0);
			btn_login.setTextColor(getResources().getColor(
					R.color.user_login_textcolor));
			btn_login.setTextSize(16);
			btn_login.setText("欢迎您：" + user.getUserName() + "，进入个人中心！");
		} else {
			btn_login.setBackgroundResource(R.drawable.user_unlogin_selector);
			initMore();
			btn_login.setText("");
		}
		// 隐藏自动登录遮罩层
		autologin = (ProgressBar) findViewById(R.id.autologin_probar_pro);
		autologin.setVisibility(View.GONE);

	}

	/*
	 * 初始化“更多”按钮
	 */
	public void initMore() {
		Button loginBtn = (Button) findViewById(R.id.user_login);
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The session is read when the click happens, not when the listener is set, so a
				// later login sends the user to personal information.
				user = AppContext.userSession;
				if (user != null) {
					Intent intent = new Intent(context,
							PersonalInformationActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 根据手机分辨率从DIP转PX
	 */
	public static int convertDIP2PX(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adds or subtracts 0.5 before the int cast truncates, rounding away from zero: density
		// 1.5 and 15 dp give 22.5 + 0.5 = 23 px, and -15 dp gives -23.
		return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
	}

	/**
	 * 初始化业务菜单按钮
	 * 
	 */
	private void initBusinessMenu() {
		// 设置业务按钮的大小
		int secWidth = (int) (AndroidUtil.getWindowWidth(context) * 0.28);
		// Each tile is 28% of window width by 22% of window height, so a 720 px wide window gives
		// tiles 201 px wide.
		int secHeigth = (int) (AndroidUtil.getWindowHeight(context) * 0.22);
		int firMarT = convertDIP2PX(context, 15.0f);
		int firMarL = convertDIP2PX(context, 12.0f);
		int secMar = convertDIP2PX(context, 5.0f);
		// 扫描注解区域
		List<Class<?>> classList = SearchAnnotationUtil.classList(context,
				Business.class);
		// 进行排序
		ComparatorBusiness co = new ComparatorBusiness();
		// The sorted order fixes each business's place in the grid, filled row by row.
		Collections.sort(classList, co);
		// The current row. It is replaced whenever i % 3 == 0, so seven classes give rows of 3, 3
		// and 1.
		LinearLayout firstlayer = null;
		for (int i = 0; i < classList.size(); i++) {
			Class<?> classObject = classList.get(i);
			LinearLayout layoutScroll = (LinearLayout) findViewById(R.id.scrollview);

			LinearLayout secondlayer = new LinearLayout(context);
			secondlayer.setOrientation(LinearLayout.VERTICAL);
			MarginLayoutParams mp = new MarginLayoutParams(secWidth, secHeigth);
			mp.setMargins(secMar, 0, secMar, 0);
			LayoutParams lp = new LayoutParams(mp);
			secondlayer.setLayoutParams(lp);
			secondlayer.setLongClickable(true);
			secondlayer.setGravity(Gravity.CENTER);

			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			// Icon and title both come from the Business annotation on the scanned class.
			imageView.setBackgroundResource(classObject
					.getAnnotation(Business.class).icon());
			// Only the icon image handles clicks; the listener gets the class it should open.
			imageView.setOnClickListener(new BusinessOnClickListener(context,
					classObject));

			LinearLayout thirdlayer_Image = new LinearLayout(context);
			thirdlayer_Image.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			thirdlayer_Image.addView(imageView);

			float titlesize = 17.0f;
			TextView title = new TextView(context);
			title.setTextSize(titlesize);
			title.setTextColor(getResources()
					.getColor(R.color.global_tabDark));
			title.setGravity(Gravity.CENTER);
			title.setText(classObject.getAnnotation(Business.class).title());

			LinearLayout thirdlayer_Text = new LinearLayout(context);
			thirdlayer_Text.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			thirdlayer_Text.setOrientation(LinearLayout.VERTICAL);
			thirdlayer_Text.setGravity(Gravity.CENTER_HORIZONTAL);
			thirdlayer_Text.addView(title);

			// 每行放三个业务按钮，修改这里的取模参数可以改变一行能容纳几个控件。
			if (i % 3 == 0) {
				// Row index 0 always creates a row first, so firstlayer is non-null when tiles are
				// added below.
				firstlayer = new LinearLayout(context);
				firstlayer.setLayoutParams(new LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				firstlayer.setOrientation(LinearLayout.HORIZONTAL);
				firstlayer.setPadding(firMarL, firMarT, 0, 0);
				layoutScroll.addView(firstlayer);
			}
			firstlayer.addView(secondlayer);
			secondlayer.addView(thirdlayer_Image);
			secondlayer.addView(thirdlayer_Text);
		}
		LinearLayout layoutScroll = (LinearLayout) findViewById(R.id.scrollview);
		// A 53 dp empty strip is added after the grid so the last row keeps space below it.
		int bottomHeight = convertDIP2PX(context, 53.0f);
		LinearLayout bottom = new LinearLayout(context);
		LayoutParams bottomlp = new LayoutParams(
				LayoutParams.MATCH_PARENT, bottomHeight);
		bottom.setLayoutParams(bottomlp);
		layoutScroll.addView(bottom);
	}

	/**
	 * 初始化广告信息
	 * 
	 */
	private void initAd() {
		// 广告图片相关的逻辑
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llayout);
		// 技术支持电话
		TextView tvTelephone1 = (TextView) findViewById(R.id.image_telephone1);
		TextView tvTelephone2 = (TextView) findViewById(R.id.image_telephone2);
		TextView tvTelephone3 = (TextView) findViewById(R.id.image_telephone3);
		TextView tvTelephone4 = (TextView) findViewById(R.id.image_telephone4);

		CharSequence str = Html.fromHtml("<font color=#183F02>技术支持电话:</font>"
				+ "<font color=#39902F>" + AppContext.configs.getTelephone()
				+ "</font>");
		tvTelephone1.setText("技术支持电话:" + AppContext.configs.getTelephone());
		tvTelephone2.setText(str);
		tvTelephone3.setText("技术支持电话:" + AppContext.configs.getTelephone());
		tvTelephone4.setText(str);

		// A FILL_AND_STROKE style with stroke width 8 plus fake bold draws heavy outlined glyphs.
		TextPaint tp1 = tvTelephone1.getPaint();
		tp1.setStrokeWidth(8);
		tp1.setStyle(Paint.Style.FILL_AND_STROKE);// 描边加粗效果
		tp1.setFakeBoldText(true);
		TextPaint tp2 = tvTelephone3.getPaint();
		tp2.setStrokeWidth(8);
		tp2.setStyle(Paint.Style.FILL_AND_STROKE);// 描边加粗效果
		tp2.setFakeBoldText(true);

		// The dot count comes from the pager's children, so llayout must hold at least that many
		// ImageView children.
		mViewCount = mScrollLayout.getChildCount();
		mImageViews = new ImageView[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			mImageViews[i] = (ImageView) linearLayout.getChildAt(i);
			mImageViews[i].setEnabled(true);
			mImageViews[i].setOnClickListener(this);
			// The tag is the index that onClick reads back to pick the page.
			mImageViews[i].setTag(i);
		}
		mCurSel = 0;
		// Page 0 starts as current, and its dot is disabled to mark it.
		mImageViews[mCurSel].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
		mScrollLayout
				.setMyScrollLayoutTouchStatusListener(new MyScrollLayout.OnMyScrollLayoutTouchStatusListener() {

					@Override
					public void touchInfo(int action) {
						// 获取滑动控制层中的手指动作方法
						mScrollLayoutTouchStatus = action;
					}
				});
		Timer timer = new Timer();
		// 继承Handler的类，定义了一个处理消息的方法handleMessage
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				// 获取当前广告图片的下一张
				int pos = mCurSel + 1;
				if (pos > mViewCount - 1) {
					pos = pos - mViewCount;
				}
				// The dots are updated before the pager scrolls, so the dot state does not lag the
				// scroll.
				setCurPoint(pos);
				mScrollLayout.snapToScreen(pos);
				super.handleMessage(msg);
			}
		};

		// 新建一个定时器任务，参数是handleMessage中的message，what属性，将一个message附带属性what传递进去，
		// 在mhandler中就可以接收得到
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		};
		// The first tick is after 10000 ms, then one every 10000 ms. The TimerTask runs on the
		// timer thread, and the Handler passes the work to the thread that created it.
		timer.schedule(task, 10000, 10000);
	}

	public int getmScrollLayoutTouchStatus() {
		return mScrollLayoutTouchStatus;
	}

	public void setmScrollLayoutTouchStatus(int mScrollLayoutTouchStatus) {
		this.mScrollLayoutTouchStatus = mScrollLayoutTouchStatus;
	}

	// 数据控制层
	private void setCurPoint(int index) {
		// Ignores indexes outside the pages and repeats of the current page, so exactly one dot
		// stays disabled.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}
		mImageViews[mCurSel].setEnabled(true);
		mImageViews[index].setEnabled(false);
		mCurSel = index;
	}

	// 这个是OnViewChangeListener接口需要实现的方法
	@Override
	public void OnViewChange(int view) {
		Log.i("DTS", "view:" + view);
		// Negative or repeated views are ignored. A view past the last page sends the pager back
		// to page 0, and setCurPoint then ignores the out-of-range value.
		if (view < 0 || mCurSel == view) {
			return;
		}
		if (view > mViewCount - 1) {
			mScrollLayout.snapToScreen(0);
		}
		setCurPoint(view);
	}

	// 这个是OnClickListener接口需要实现的方法
	@Override
	public void onClick(View v) {
		// The tag was set to the dot's index in initAd.
		int pos = (Integer) (v.getTag());
		Log.i("DTS", "pos:" + pos);
		setCurPoint(pos);
		mScrollLayout.snapToScreen(pos);
	}

	/*
	 * 1、关闭后台定位程序 2、关闭应用程序
	 */
	public void onDestroy() {
		// 关闭定位业务的后台服务
		stopMyLocationService();
		// 结束整个进程
		System.exit(0);
	}

	/**
	 * The layout must be inflated first, because every init step looks up views through it.
	 * initMore runs last and sets the login button's click listener.
	 */
	public void init() {
		// 设置首页window
		view = LayoutInflater.from(context).inflate(R.layout.activity_home,
				null);

		// 广告图片相关的逻辑
		initAd();

		// 业务按钮初始化逻辑
		initBusinessMenu();

		// 登录按钮的点击动作，不封装至业务按钮当中
		initMore();

	}

	/*
	 * findViewById在此类中实际是调用的<code>位于类变量部分定义的view</code>
	 */
	public View findViewById(int id) {
		// 这里一定要调用view中的findViewById
		return view.findViewById(id);
	}

	/**
	 * Resources come from the stored context, because this class has no context of its own.
	 */
	public Resources getResources() {
		return context.getResources();
	}

	/**
	 * Launches through the stored context, so the login and business screens start from it.
	 */
	public void startActivity(Intent intent) {
		context.startActivity(intent);
	}
}
