/*
 * Draws a schedule grid of 8 columns by 3 rows. The top-left cell holds the month, the top row
 * holds the next seven day numbers, the first column holds the two half-day labels, and each
 * Worktime gets an icon in its day column and half-day row. onMeasure derives the cell size,
 * onDraw uses it and rebuilds the hit areas in worktimeClickViews on every pass, and onTouchEvent
 * matches ACTION_DOWN against those areas to open SelectRegTimeActivity. The month and day labels
 * are computed once, at construction.
 */
package cn.com.veltanix.mobile.hospital.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

public class WorkTimeView extends View {
	/** 设置默认显示宽高 */
	public static final int DEFAULT_BOARD_SIZE = 50;
	/**
	 * The list is held by reference. getWorktimes returns the live list, and setWorktimes replaces
	 * it.
	 */
	private ArrayList<Worktime> worktimes = new ArrayList<Worktime>();
	private ArrayList<WorktimeClickView> worktimeClickViews = new ArrayList<WorktimeClickView>();
	/** 单元宽高 */
	public int mCellWidth, mCellHeight;
	/** 线条画笔、背景画笔*/
	Paint mLinePaint,mLinePaint2,mBackgroundColor;
	/** 定义画笔，画日期 */
	Paint mDayTitle;
	Context mContext;
	/** 正常值班的图标 */
	Bitmap mRegBitmap;
	/** 限号的图标 */
	Bitmap mIsFullBitmap;
	/** 月份的值 */
	private String month;
	/** 从今天起七天的日期的值 */
	private static final String[] weekTitle = new String[7];
	/** 上下午的值 */
	private static final String[] timetyle = { "下午","上午" };

	/**
	 * Recomputed for every worktime in onDraw. They hold the icon's y for the morning row (row 1)
	 * and the afternoon row (row 2).
	 */
	private int top, top2;

	public WorkTimeView(Context context, AttributeSet attrs) throws ParseException {
		super(context, attrs);
		mContext = context;
		initView();
	}

	/** 构造方法的时候初始化变量 */
	@SuppressLint("SimpleDateFormat")
	private void initView() throws ParseException {

		Calendar c = Calendar.getInstance();
		String day;
		// weekTitle[i] is the day of the month for today plus i days, so it runs across month
		// ends, for example 30, 31, 01. The "dd" format keeps leading zeros. The array is static,
		// so every new instance overwrites it.
		for (int i = 0; i < 7; i++) {
			day = new SimpleDateFormat("dd").format(c.getTime());
			weekTitle[i] = day.toString();
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		// Only the current month is shown, even when the seven days reach into the next month.
		month = new SimpleDateFormat("MM月").format(Calendar.getInstance().getTime());
		mRegBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.yuyue_quick_btn_nor);
		mIsFullBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.yuyue_full_btn_nor);


		mBackgroundColor=new Paint();
		mBackgroundColor.setColor(Color.WHITE);

		mLinePaint = new Paint();
		mLinePaint.setColor(Color.rgb(188, 222, 244));

		mDayTitle = new Paint();
		mDayTitle.setColor(Color.BLACK);
		mDayTitle.setTypeface(Typeface.DEFAULT_BOLD);


	}

	public ArrayList<Worktime> getWorktimes() {
		return worktimes;
	}

	/** 视图显示的地方 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Cleared each pass so that touches only match the icons drawn this time.
		worktimeClickViews.clear();
		Rect dayRect = new Rect(getPaddingLeft(), getPaddingTop(),
				getPaddingLeft() + mCellWidth, getPaddingTop() + mCellHeight);
		dayRect.offset(0, 0);
		Rect timeRect = new Rect(getPaddingLeft(), getPaddingTop(),
				getPaddingLeft() + mCellWidth, getPaddingTop() + mCellHeight);
		timeRect.offset(0, mCellHeight-1);
		// These two offsets move timeRect down by 2·cellHeight−1, to the bottom row. Label 0 is
		// drawn there, then the loop moves up one row for label 1.
		timeRect.offset(0, mCellHeight);
		// Fills with white the area to the right of column 0 and below row 0.
		canvas.drawRect(getPaddingLeft() + mCellWidth, getPaddingTop() + mCellHeight,
				mCellWidth * 8 - getPaddingLeft(), mCellHeight * 3 - getPaddingTop(), mBackgroundColor);

/* 画月份及日期    */
		String text = month;
		// Strips leading zeros, so "03月" becomes "3月".
		text = text.replaceFirst("^0*", "");
		int startX = (int) (mDayTitle.measureText(text) / 2);
		// Half the text height is added to centerY to place the baseline. Half the text width is
		// subtracted from centerX, so a text 40 px wide starts 20 px left of the centre.
		int startY = (int) ((-mDayTitle.ascent() + mDayTitle.descent()) / 2);
		canvas.drawText(text, dayRect.centerX() - startX,
				dayRect.centerY() + startY, mDayTitle);
		dayRect.offset(mCellWidth, 0);
		for (int i = 0; i < 7; i++) {
			text = weekTitle[i];
			startX = (int) (mDayTitle.measureText(text) / 2);
			startY = (int) ((-mDayTitle.ascent() + mDayTitle.descent()) / 2);
			canvas.drawText(text, dayRect.centerX() - startX,
					dayRect.centerY() + startY, mDayTitle);
			dayRect.offset(mCellWidth, 0);
		}
		
/*----↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓--  显示上午下午值 *-----*/		
		
		for (int j = 0; j < 2; j++) {
			text = timetyle[j];
			startX = (int) (mDayTitle.measureText(text) / 2);
			startY = (int) ((-mDayTitle.ascent() + mDayTitle.descent()) / 2);
			canvas.drawText(text, timeRect.centerX() - startX,
					timeRect.centerY() + startY, mDayTitle);
			timeRect.offset(0, -mCellHeight);
		}
		
/*---------↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓ 画线 ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓--*/
		
	        for (int i = 1; i < 3; i++) {              	
            // Horizontal lines at y = cellHeight and 2·cellHeight separate the three rows.
            float y1 = i * mCellHeight;
            canvas.drawLine(getPaddingLeft(), y1, mCellWidth * 8 - getPaddingLeft(), y1, mLinePaint);
	        }
	        
	        // Vertical lines for j = 1..7 separate the eight columns. Their bottom end of
	        // 8·cellHeight lies below the view, so the canvas clips it.
	        for (int j = 1; j < 8; j++) {
            float x1 = j * mCellWidth;
            canvas.drawLine(x1 + getPaddingLeft(), getPaddingTop(), x1
                    + getPaddingLeft(), mCellHeight * 8 - getPaddingBottom(),
                    mLinePaint);
	        }

		
/*----------↓↓↓↓↓↓↓↓↓↓↓↓↓ logo位置定位 ↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓↓  0是正常，1是限号状态*/
		
		for (Worktime	worktime : worktimes) {
			Bitmap bitmap = null;
			// Type 1 uses the full icon. Every other value uses the normal icon.
			switch (worktime.type) {
			case 0:
				bitmap = mRegBitmap;
				break;
			case 1:
				bitmap = mIsFullBitmap;
				break;
			default:
				bitmap = mRegBitmap;
				break;
			}
			// worktime.day is the column index, and column 0 holds the labels. With padding 0,
			// cellWidth 90, an icon 50 wide and day 2, left is 180 + 20 = 200.
			int left = getPaddingLeft() + (mCellWidth * worktime.day) + ((mCellWidth - bitmap.getWidth()) / 2);
			top = getPaddingTop() + (mCellHeight * 1) + ((mCellHeight - bitmap.getHeight()) / 2);
			top2 = getPaddingTop() + (mCellHeight * 2) + ((mCellHeight - bitmap.getHeight()) / 2);

			
			// A bcmc other than these two labels draws nothing and adds no hit area.
			if (worktime.bcmc.equals("上午")) {
		    	 canvas.drawBitmap(bitmap, left, top, null);
		    	 // The hit area is given the cell's origin and size rather than the icon's bounds.
		    	 worktimeClickViews.add(new WorktimeClickView(getPaddingTop() + mCellHeight * 1, getPaddingLeft() + mCellWidth * worktime.day, mCellHeight, mCellWidth, worktime));	    																		
			} else if (worktime.bcmc.equals("下午")) {
				canvas.drawBitmap(bitmap, left, top2, null);
				worktimeClickViews.add(new WorktimeClickView(getPaddingTop() + mCellHeight * 2, getPaddingLeft() + mCellWidth * worktime.day, mCellHeight, mCellWidth, worktime));
			}
			
			}
}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is matched, and the first matching area wins. Every path returns true,
		// so this view consumes all touches, even those outside any icon.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			for (int i = 0; i < worktimeClickViews.size(); i++) {
				if (worktimeClickViews.get(i).isInThisView(event)) {
					Intent in = new Intent(mContext,SelectRegTimeActivity.class);
					in.putExtra("PBID", worktimeClickViews.get(i).worktime.pbid);
					in.putExtra("JZRQ", worktimeClickViews.get(i).worktime.jzrq);
					in.putExtra("BCMC", worktimeClickViews.get(i).worktime.bcmc);
					in.putExtra("BZKSDM", worktimeClickViews.get(i).worktime.bzksdm);
					in.putExtra("YSDM", worktimeClickViews.get(i).worktime.ysdm);
					in.putExtra("BZKSMC", worktimeClickViews.get(i).worktime.bzksmc);
					in.putExtra("YSMC", worktimeClickViews.get(i).worktime.ysmc);
					in.putExtra("BCBM", worktimeClickViews.get(i).worktime.bcbm);
					in.putExtra("YYMC", worktimeClickViews.get(i).worktime.yymc);
					mContext.startActivity(in);
					return true;
				}
			}
			return true;
		} 
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpeak = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpeak = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int width = DEFAULT_BOARD_SIZE, height = DEFAULT_BOARD_SIZE;
		// Height takes the spec size only when the width is EXACTLY. Otherwise it stays at 50, so
		// an AT_MOST width of 720 gives cells of 90 by 16.
		if (widthSpeak == MeasureSpec.EXACTLY) {
			width = widthSize;
			if (heightSpeak == MeasureSpec.EXACTLY) {
				height = heightSize;
			} else if (heightSpeak == MeasureSpec.AT_MOST) {
				height = heightSize;
			}
		} else if (widthSpeak == MeasureSpec.AT_MOST) {
			width = widthSize;
		}
		//共8列：首列为月份及上下午，其后为7天；共3行
		mCellWidth = width / 8;
		mCellHeight = height / 3;
		//单元宽度和高度的调试输出
		System.out.println(mCellWidth);
		System.out.println(mCellHeight);
		setMeasuredDimension(width, height);
		
		/** 动态的设置字体大小：为单元高度的0.3*/
		CELL_TEXT_SIZE = 0.3F*mCellHeight;
		mDayTitle.setTextSize(CELL_TEXT_SIZE);
	}
    private static float CELL_TEXT_SIZE;

	/**
	 * This does not request a redraw. The new list appears on the next onDraw.
	 */
	public void setWorktimes(ArrayList<Worktime> worktimes) {
		this.worktimes = worktimes;
	}
	
	public Bitmap zoomBitmap(Bitmap bitmap, int w, int h){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// The width and height factors are independent, so the result is exactly w by h even if
		// the aspect ratio changes. A new bitmap is returned.
		float scaleWidht = ((float)w / width);
		float scaleHeight = ((float)h / height);
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return newbmp;
	}

}
