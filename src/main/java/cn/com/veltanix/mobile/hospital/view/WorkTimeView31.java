/*
 * Draws a two-week appointment timetable: 14 rows of dates starting today, a date column, then a
 * morning and an afternoon column, with a status image and a number placed in the cell of each
 * Worktime. The constructor fills the date labels and loads the images and paints once. onMeasure
 * splits the measured size into 3 by 14 cells and sets text sizes, so it must run before onDraw.
 * onDraw paints the grid and rebuilds worktimeClickViews for bookable cells, which onTouchEvent
 * checks on finger lift before it starts SelectRegTimeActivity. The weekTitle and week arrays are
 * static, so every instance shares them and each construction rewrites them.
 */
package cn.com.veltanix.mobile.hospital.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.registered.SelectRegTimeActivity;
import cn.com.veltanix.mobile.hospital.vo.Worktime;
import cn.com.veltanix.mobile.hospital.vo.WorktimeClickView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class WorkTimeView31 extends View {

	Context mContext;
	/**
	 * Used as both width and height when the parent gives no size limit; see onMeasure.
	 */
	public static final int DEFAULT_BOARD_SIZE = 50;
	Bitmap mRegBitmap, mIsFullBitmap, mTzbitmap;

	/* 每一块单元的宽度和高度，自动算出 */
	public int mCellWidth;
	/**
	 * Both cell sizes stay 0 until onMeasure has run, and every coordinate in onDraw is a multiple
	 * of them.
	 */
	public int mCellHeight;

	/* 用于绘制背景板、背景板上的线、日期、星期的笔 */
	Paint mBackgroundColor, mLinePaint, mLinePaint2, mDayTitle, mWeekTitle,
			mNo;

	/* 单元格里日期、星期和号数的大小 */
	private static float CELL_NO_SIZE;
	private static float CELL_TEXT_SIZE;
	private static float CELL_WEEK_SIZE;

	/* 日期和星期的数组 */
	private static final String[] weekTitle = new String[14];
	private static final String[] week = new String[14];
	
	/**
	 * These are recomputed for each worktime in onDraw and only hold the last one's morning and
	 * afternoon image x positions.
	 */
	private int left;
	private int left2;

	/**
	 * 该类属性，用于保存所有在View中显示的排班信息。
	 */
	private ArrayList<Worktime> worktimes = new ArrayList<Worktime>();

	/**
	 * 可点击的worktimeClickView集合，它就是worktime，只是多了个left、top、height和width
	 * 为了方便用户点击挂号。
	 */
	private ArrayList<WorktimeClickView> worktimeClickViews = new ArrayList<WorktimeClickView>();

	/**
	 * 构造方法，当用XML中使用该控件时自动调用
	 */
	public WorkTimeView31(Context context, AttributeSet attrs)
			throws ParseException {
		super(context, attrs);
		mContext = context;
		initView(); // 初始化了日期、星期、图片和画笔
	}

	/**
	 * Holds the weekday name of the day being processed in initView, which then copies it into
	 * week[i].
	 */
	private String weekDay;
	
	/* 日期和星期 */
	@SuppressLint("SimpleDateFormat")
	private void initView() throws ParseException {
		Calendar c = Calendar.getInstance();
		/* 获取从今天算起的两周日期 */
		for (int i = 0; i < 14; i++) {
			// The pattern pads month and day to two digits; the replace below strips only leading
			// zeros, so "03月05日" becomes "3月05日" and the day keeps its zero.
			String day = new SimpleDateFormat("MM月dd日").format(c.getTime());
			switch (c.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				weekDay = "星期日";
				break;
			case Calendar.MONDAY:
				weekDay = "星期一";
				break;
			case Calendar.TUESDAY:
				weekDay = "星期二";
				break;
			case Calendar.WEDNESDAY:
				weekDay = "星期三";
				break;
			case Calendar.THURSDAY:
				weekDay = "星期四";
				break;
			case Calendar.FRIDAY:
				weekDay = "星期五";
				break;
			case Calendar.SATURDAY:
				weekDay = "星期六";
				break;
			}
			day = day.replaceFirst("^0*", ""); // 去掉日期前面的0
			weekTitle[i] = day.toString();
			week[i] = weekDay.toString();
			// Calendar.add carries into the next month or year, so the 14 labels run on across
			// month ends.
			c.add(Calendar.DAY_OF_YEAR, 1);
		}

		/* 载入要显示出来的图片（如：预约 ，已满） */
		mRegBitmap = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.yuyue_quick_btn_nor);
		mIsFullBitmap = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.yuyue_full_btn_nor);
		mTzbitmap = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.yuyue_tingzhen_btn_nor);

		mBackgroundColor = new Paint(); // 初始化去背景笔
		mBackgroundColor.setColor(Color.WHITE);

		mLinePaint = new Paint(); // 初始化画线笔
		mLinePaint.setColor(Color.rgb(118, 222, 244));

		mDayTitle = new Paint(); // 初始化画日期笔
		mDayTitle.setColor(Color.BLACK);
		mDayTitle.setTypeface(Typeface.DEFAULT);

		mWeekTitle = new Paint(); // 初始化画星期笔
		mWeekTitle.setColor(Color.BLACK);
		mWeekTitle.setTypeface(Typeface.DEFAULT);

		mNo = new Paint(); // 初始化画号数笔
		mNo.setColor(Color.WHITE);
		mNo.setTypeface(Typeface.DEFAULT_BOLD);
		// This size is replaced in onMeasure by the yuhao dimension resource.
		mNo.setTextSize(40f);

	}

	public ArrayList<Worktime> getWorktimes() {
		return worktimes;
	}

	/**
	 * 重写onDraw方法，根据worktimes属性中的数据绘画出View来。
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// Regions from the previous drawing are dropped so that taps only match cells that this
		// pass draws as bookable.
		worktimeClickViews.clear();
		Rect rect1 = new Rect(getPaddingLeft(), getPaddingTop(),
				getPaddingLeft() + mCellWidth, getPaddingTop() + mCellHeight);
		rect1.offset(0, 0); // 左上角格子
		// rect2 starts at the same top-left cell as rect1 and is moved down one row per date in
		// the loop below.
		Rect rect2 = new Rect(getPaddingLeft(), getPaddingTop(),
				getPaddingLeft() + mCellWidth, getPaddingTop() + mCellHeight);
		rect2.offset(0, 0); // 日期和星期格子
		/* 画背景，画了一个矩形 */
		canvas.drawRect(getPaddingLeft() + mCellWidth, getPaddingTop(),
				mCellWidth * 3 - getPaddingLeft(), 14 * mCellHeight
						- getPaddingTop(), mBackgroundColor);

		/* 画日期和星期 */
		int textWidth = 0;
		int textX = 0;
		int textY = 0;
		/* 画左上角的标题（空） */
		String title = "";
		textWidth = (int) (mDayTitle.measureText(title) / 2.0f);
		// ascent is negative, so this is half the text height; adding it to centerY centres the
		// text vertically on its baseline.
		textY = +(int) ((-mDayTitle.ascent() + mDayTitle.descent()) / 2.0f);
		textX = rect1.centerX() - textWidth;
		canvas.drawText(title, textX, rect1.centerY() + textY, mDayTitle);

		rect1.offset(mCellWidth, 0);

		// 逐行画左侧的日期和星期，日期在下，星期在上
		for (int i = 0; i < 14; i++) {
			title = weekTitle[i];
			String week2 = week[i];
			textWidth = (int) (mDayTitle.measureText(title) / 2.0f);
			// With a third of the text height as the unit, the date baseline sits at centerY + 2
			// units and the weekday at centerY - 1 unit, putting the weekday above the date.
			textY = +(int) ((-mDayTitle.ascent() + mDayTitle.descent()) / 3.0f);
			textX = rect2.centerX() - textWidth; // 日期号数
			canvas.drawText(title, textX, textY * 2 + rect2.centerY(),
					mDayTitle);
			textX = rect2.centerX() - textWidth / 2;
			canvas.drawText(week2, textX, rect2.centerY() - textY, mWeekTitle);
			rect2.offset(0, mCellHeight);

		}

		/* 画横向线 */
		for (int i = 1; i < 14; i++) {
			// Thirteen lines at multiples of the cell height split the 14 rows; their y values do
			// not include the top padding.
			canvas.drawLine(getPaddingLeft(), mCellHeight * i, mCellWidth * 14
					- getPaddingLeft(), mCellHeight * i, mLinePaint);
		}

		/* 画竖向线 */
		for (int i = 1; i < 3; i++) {
			// Lines at one and two cell widths separate the date column from the morning and
			// afternoon columns.
			canvas.drawLine(mCellWidth * i + getPaddingLeft(), getPaddingTop(),
					mCellWidth * i + getPaddingLeft(), mCellHeight * 14
							- getPaddingBottom(), mLinePaint);

		}

		/**
		 * 第一步：先画图片和医生编号，（1）下午要加上 mCellWidth
		 * 第二步：把可以点的生成一个WorktimeClickView，并加到worktimeClickViews集合中，做onTouchEvent用。
		 */
		Bitmap bitmap = null;
		Iterator<Worktime> iterator = worktimes.iterator();
		while (iterator.hasNext()) {
			Worktime worktime = iterator.next();
			// type picks the image: 0 full, 1 bookable, 2 suspended.
			switch (worktime.type) {
			/**
			 * worktime.type 的取值：0 已满，1 可预约，2 停诊
			 */
			case 0:
				bitmap = mIsFullBitmap;
				break;
			case 1:
				bitmap = mRegBitmap;
				break;
			case 2:
				bitmap = mTzbitmap;
				break;
			}
			// timeTable的上偏移加上 高度* （工作表中的天数-1） 再加上 图片在格内居中的偏移量
			int top = getPaddingTop() + mCellHeight * worktime.day
					- mCellHeight + (mCellHeight - bitmap.getHeight()) / 2;

			// 基本思想，就是先得到一个格子的x和y坐标，然后就基本能把控件放进去了。
			// 上午图片的left
			left = getPaddingLeft() + mCellWidth * 1
					+ (mCellWidth - bitmap.getWidth()) / 2;
			// 下午图片的left
			left2 = getPaddingLeft() + mCellWidth * 2
					+ (mCellWidth - bitmap.getWidth()) / 2;

			// 数字的上偏移加上 高度*（天数-1） 再加上 高度的66%
			int notop = getPaddingTop() + mCellHeight * worktime.day
					- mCellHeight + mCellHeight * 66 / 100;
			// 数字的left
			int noleft = getPaddingLeft() + mCellWidth * 1 + mCellWidth / 3;
			// With cell width 240 and no padding, numbers start one third into the cell at x 320
			// (morning) and 560 (afternoon); an 80-wide image is centred at x 280 and 520.
			int noleft2 = getPaddingLeft() + mCellWidth * 2 + mCellWidth / 3;

			//判断班次是上午还是下午
			if (worktime.bcmc.equals("上午")) {
				// ztbz "-1" draws only the image; yuhao "0" adds the number; any other yuhao also
				// adds a hit region.
				if (worktime.ztbz.equals("-1")) { // 不可以预约的
					canvas.drawBitmap(bitmap, left, top, null);
				} else { // 判断是否可以预约
					 if (worktime.yuhao.equals("0")) { // 不可以点击的图片
						canvas.drawBitmap(bitmap, left, top, null);
						canvas.drawText(worktime.yuhao, noleft, notop, mNo);
					} else { 
						canvas.drawBitmap(bitmap, left, top, null);
						canvas.drawText(worktime.yuhao, noleft, notop, mNo);
						// Hit regions are made anew on each drawing, one the size of its cell.
						// onTouchEvent opens the first region that matches.
						worktimeClickViews
								.add(new WorktimeClickView(getPaddingTop() + mCellHeight * worktime.day - mCellHeight,
										getPaddingLeft() + mCellWidth * 1, mCellHeight, mCellWidth, worktime));
					}
				}
			} else if (worktime.bcmc.equals("下午")) {
				// Same three cases as the morning branch, placed in the third column.
				if (worktime.ztbz.equals("-1")) {
					canvas.drawBitmap(bitmap, left2, top, null);
				} else {
					if (worktime.yuhao.equals("0")) {
						canvas.drawBitmap(bitmap, left2, top, null);
						canvas.drawText(worktime.yuhao, noleft2, notop, mNo);
					} else { // 否则则可预约
						canvas.drawBitmap(bitmap, left2, top, null);
						canvas.drawText(worktime.yuhao, noleft2, notop, mNo);
						worktimeClickViews.add(new WorktimeClickView(getPaddingTop() + mCellHeight * worktime.day - mCellHeight,
								getPaddingLeft() + mCellWidth * 2, mCellHeight, mCellWidth, worktime));
					}
				}
			}
		}

	}

	/*
	 * 处理单击事件。
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every event, including ACTION_DOWN, keeps this view receiving the
		// gesture, which is what lets ACTION_UP arrive here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// 循环判断所有绘制出来的范围，是否包含这次的touch点击。
			for (int i = 0; i < worktimeClickViews.size(); i++) {
				if (worktimeClickViews.get(i).isInThisView(event)) {
					// 如果该worktimeClickView中包含这次的touch点击，则进入选择号源的界面
					Intent it = new Intent(mContext, SelectRegTimeActivity.class);
					// Each Worktime field is passed under an uppercase key matching its field
					// name.
					it.putExtra("PBID", worktimeClickViews.get(i).worktime.pbid);
					it.putExtra("JZRQ", worktimeClickViews.get(i).worktime.jzrq);
					it.putExtra("BCMC", worktimeClickViews.get(i).worktime.bcmc);
					it.putExtra("BZKSDM", worktimeClickViews.get(i).worktime.bzksdm);
					it.putExtra("YSDM", worktimeClickViews.get(i).worktime.ysdm);
					it.putExtra("BZKSMC", worktimeClickViews.get(i).worktime.bzksmc);
					it.putExtra("YSMC", worktimeClickViews.get(i).worktime.ysmc);
					it.putExtra("BCBM", worktimeClickViews.get(i).worktime.bcbm);
					it.putExtra("YYMC", worktimeClickViews.get(i).worktime.yymc);
					it.putExtra("HOSPID", worktimeClickViews.get(i).worktime.hospid);
					mContext.startActivity(it);
					break;
				}
			}
		}
		return true;
	};

	/**
	 * 重写onMeasure，是为了让它在横竖屏自适应。如果指定了具体大小也没关系。
	 * 只有宽度为EXACTLY时才采用父控件给出的高度，否则高度取默认值。
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = DEFAULT_BOARD_SIZE;
		int height = DEFAULT_BOARD_SIZE;

		// An AT_MOST width takes the whole available size; with no limit the view stays 50 by 50,
		// giving cells of 16 by 3.
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
			if (heightMode == MeasureSpec.EXACTLY) {
				height = heightSize;
			} else if (heightMode == MeasureSpec.AT_MOST) {
				height = heightSize;
			}
		} else if (widthMode == MeasureSpec.AT_MOST) {
			width = widthSize;
		}

		// The grid is always 3 columns by 14 rows, e.g. 720x1400 gives cells of 240x100.
		mCellWidth = width / 3;
		mCellHeight = height / 14;
		setMeasuredDimension(width, height);

		// Date and weekday text scale with the row height, e.g. a 100-pixel row gives sizes 40 and
		// 30.
		CELL_TEXT_SIZE = mCellHeight * 0.4f;
		CELL_WEEK_SIZE = mCellHeight * 0.3f;
		Resources res = mContext.getResources();
		// 日期、星期和号数的字体大小设置
		mDayTitle.setTextSize(CELL_TEXT_SIZE);
		mWeekTitle.setTextSize(CELL_WEEK_SIZE);
		// The number size comes from a dimension resource rather than from the cell size.
		mNo.setTextSize(res.getDimensionPixelSize(R.dimen.yuhao));
	}

	/**
	 * 设置要显示的排班数据
	 * 
	 * @param worktimes
	 */
	public void setWorktimes(ArrayList<Worktime> worktimes) {
		// The list is kept as given and no redraw is requested here, so the data shows on the next
		// onDraw.
		this.worktimes = worktimes;

	}

	// 缩放Bitmap
	public Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Width and height are scaled separately to reach exactly w by h, so 120 by 60 scaled to
		// 60 by 60 uses factors 0.5 and 1.0 and changes the aspect ratio.
		float scaleWidht = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		return newbmp;
	}
}
