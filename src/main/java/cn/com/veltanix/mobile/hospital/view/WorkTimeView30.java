/*
 * Draws a one-row header strip laid out like the timetable grid: three equal columns, a blank
 * corner cell crossed by a diagonal line, and the 上午 and 下午 labels in columns 1 and 2. onMeasure
 * sets the cell size and text size that onDraw uses, the view adds no touch handling, and
 * setWorktimes only stores the list it is given.
 */
package cn.com.veltanix.mobile.hospital.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import cn.com.veltanix.mobile.hospital.vo.Worktime;

import java.text.ParseException;
import java.util.ArrayList;

public class WorkTimeView30 extends View {
	/**
     * The default size of the square board
     */
	public static final int DEFAULT_BOARD_SIZE = 50;
	
	/**
	 * Set in onMeasure for this instance. Here mCellHeight is the full view height.
	 */
	public int mCellHeight;
	public int mCellWidth;
	
	/**
	 * Static and shared by all instances; onMeasure sets it to half the view height.
	 */
	private static float CELL_TEXT_SIZE;
	private static float CELL_NO_SIZE;
	private static final String[] timetyle = new String[] {"上午","下午"}; 
	
	private ArrayList<Worktime> worktimes = new ArrayList<Worktime>();
	
	Bitmap mRegBitmap;
	Bitmap mIsFullBitmap;
	Bitmap mTzbitmap;
	
	
	Paint mBackgroundColor;
	Paint mLinePaint;
	Paint mLinePaint2;
	Paint mDayTitle;
	Paint mNo;
	
	Context mContext;
	public WorkTimeView30(Context context, AttributeSet attrs) throws ParseException {
		super(context, attrs);
		mContext = context;
		initView();
	}
	private void initView() throws ParseException {
		mBackgroundColor = new Paint();
		mBackgroundColor.setColor(Color.WHITE);
		//画线
		mLinePaint = new Paint();
		mLinePaint.setColor(Color.rgb(118,222,244));
		mDayTitle = new Paint();
		mDayTitle.setColor(Color.BLACK);
		mDayTitle.setTypeface(Typeface.DEFAULT);
	
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Rect rect1 = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingLeft()
				+ mCellWidth, getPaddingTop() + mCellHeight);
		// rect1 covers the corner cell; after the blank label it moves one column right, so the
		// loop below places a label in each of columns 1 and 2.
		rect1.offset(0, 0);
		
		
		//表格里面的字符串处理
			String number ="";  
					//每个字体的起始X的位置
					int nameWidth = (int) (mDayTitle.measureText(number) / 2.0f);
					int nameHeight = (int) (-mDayTitle.ascent() + mDayTitle.descent()) / 2;
					canvas.drawText(number, rect1.centerX() - nameWidth, rect1.centerY()
							+ nameHeight, mDayTitle);
					rect1.offset(mCellWidth, 0);
        
		for(int i=0;i<2;i++){
			String number1 = timetyle[i]; 
			nameWidth = (int) (mDayTitle.measureText(number1) / 2.0f);
			// Half the text width is taken off the cell's centre x and half of ascent plus descent
			// is added to its centre y, which roughly centres each label in its cell.
			nameHeight = (int) (-mDayTitle.ascent() + mDayTitle.descent()) / 2;
			canvas.drawText(number1, rect1.centerX() - nameWidth, rect1.centerY()
					+ nameHeight, mDayTitle);
			rect1.offset(mCellWidth, 0);
		}
		//画斜线
		canvas.drawLine(getPaddingLeft() //开始x
						, getPaddingTop(), //开始Y
				        mCellWidth - getPaddingLeft(), //结束x
				        mCellHeight - getPaddingBottom(),  //结束y
				        mLinePaint);
		/**
		 * 规定大小是
		 * mCellWidth 面板宽度除以我的列数3
		 * mCellHeight 面板高度，只有一行
		 */
		//画横线
		for(int i=1;i<1;i++){
			canvas.drawLine(getPaddingLeft(), i * mCellHeight,
					mCellWidth * 1 - getPaddingLeft(), i * mCellHeight, mLinePaint);
		}
		//画竖线
		for(int i=1;i<3;i++){
			// Lines at one and two cell widths split the strip into its three columns, running
			// from the top padding down to the height less the bottom padding.
			canvas.drawLine(getPaddingLeft() + i * mCellWidth,
					getPaddingTop(), getPaddingLeft() + i * mCellWidth,
					mCellHeight * 1 - getPaddingBottom(), mLinePaint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// If the width mode is UNSPECIFIED, both sides stay 50 px; if it is AT_MOST, the height
		// stays 50 px.
		int width = DEFAULT_BOARD_SIZE;
		int height = DEFAULT_BOARD_SIZE;
		// The height is only taken from the spec when the width is exact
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
	
		mCellWidth = width/3;
		// There is only one row, so the row height is the whole measured height; a 600x60 view
		// gives 200x60 cells and 30 px text.
		mCellHeight = height/1;

		setMeasuredDimension(width, height);
		
		CELL_TEXT_SIZE = 0.5F * mCellHeight;
		mDayTitle.setTextSize(CELL_TEXT_SIZE);
	}

	public void setWorktimes(ArrayList<Worktime> worktimes) {
		// Keeps the caller's list itself rather than a copy.
		this.worktimes = worktimes;
	}

}
