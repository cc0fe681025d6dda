/*
 * Draws a two-week booking timetable as a grid of three columns and fifteen rows, and turns a tap
 * on an open slot into a launch of SelectRegTimeActivity. The constructor fills the date titles
 * and loads the three status bitmaps. onMeasure then sets the cell size and the text sizes that
 * onDraw relies on. onDraw paints the header, the grid lines and one bitmap per morning or
 * afternoon Worktime, and on each pass rebuilds the list of tappable regions that onTouchEvent
 * searches. The Worktime list comes in through setWorktimes and can be read back through
 * getWorktimes.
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

public class WorkTimeView2 extends View {
	/**
     * The default size of the square board
     */
	public static final int DEFAULT_BOARD_SIZE = 50;
	
	/**
	 * Set in onMeasure to height / 15, for this instance.
	 */
	public int mCellHeight;
	/**
	 * Set in onMeasure to a third of the measured width; column 0 holds dates, and columns 1 and 2
	 * hold the morning and afternoon slots.
	 */
	public int mCellWidth;
	
	/**
	 * Static, so every instance shares it; onMeasure writes it as 0.4 of the cell height just
	 * before applying it to the date paint.
	 */
	private static float CELL_TEXT_SIZE;
	private static float CELL_NO_SIZE;
	private static final String[] timetyle = new String[] {"上午","下午"}; 
	/**
	 * Fourteen date labels, today first; being static, each new instance rewrites the single copy
	 * that all instances draw.
	 */
	private static final String[] weekTitle = new String[14]; 
	
	private ArrayList<Worktime> worktimes = new ArrayList<Worktime>();
	/**
	 * Hit regions for tappable slots; cleared and refilled on every onDraw, so they match the last
	 * drawn list.
	 */
	private ArrayList<WorktimeClickView> worktimeClickViews = new ArrayList<WorktimeClickView>();
	private int left;
	private int left2;
	private String month;
	
	Bitmap mRegBitmap;
	Bitmap mIsFullBitmap;
	Bitmap mTzbitmap;
	
	Paint mBackgroundColor;
	Paint mLinePaint;
	Paint mLinePaint2;
	Paint mDayTitle;
	Paint mNo;
	
	
	Context mContext;
	public WorkTimeView2(Context context, AttributeSet attrs) throws ParseException {
		super(context, attrs);
		mContext = context;
		initView();
	}
	//设置日期
	@SuppressLint("SimpleDateFormat")
	private void initView() throws ParseException {
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < 14; i++) {  
			 SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
			 String str = format.format(c.getTime());
			 // Strips zeros only at the very start of the string, so month 03 day 05 becomes 3月05日
			 // while the day keeps its zero.
			 String s=str.replaceFirst("^0*", "");
			 weekTitle[i] = s.toString();
			 
			 // Adding to DAY_OF_YEAR rolls over month and year ends, so the titles are 14
			 // consecutive calendar days.
			 c.add(Calendar.DAY_OF_YEAR, 1);  
		 } 
		mRegBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.yuyue_quick_btn_nor);
		
		mIsFullBitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.yuyue_full_btn_nor);
		mTzbitmap = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.yuyue_tingzhen_btn_nor);
		
		//背景
		mBackgroundColor = new Paint();
		mBackgroundColor.setColor(Color.WHITE);
		//画线
		mLinePaint = new Paint();
		mLinePaint.setColor(Color.rgb(118,222,244));
		//日期标题
		mDayTitle = new Paint();
		mDayTitle.setColor(Color.BLACK);
		mDayTitle.setTypeface(Typeface.DEFAULT);
		//号数
		mNo = new Paint();
		mNo.setColor(Color.WHITE);
		mNo.setTypeface(Typeface.DEFAULT_BOLD);
		// Starting size only; onMeasure replaces it with half the cell height.
		mNo.setTextSize(40);
	}
	/**
	 * Returns the live list, so changes made through it appear on the next draw.
	 */
	public ArrayList<Worktime> getWorktimes() {
		return worktimes;
	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Regions are rebuilt from scratch below, so a slot that is no longer drawn stops being
		// tappable.
		worktimeClickViews.clear();
		
		Rect rect1 = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingLeft()
				+ mCellWidth, getPaddingTop() + mCellHeight);
		rect1.offset(0, 0);
		Rect rect2 = new Rect(getPaddingLeft(), getPaddingTop(), getPaddingLeft()
				+ mCellWidth, getPaddingTop() + mCellHeight);
		// rect2 starts one row down, so date i lands on row i+1 and row 0 stays the header row.
		rect2.offset(0, mCellHeight);
		
		
		//这是画一下区域
		canvas.drawRect(getPaddingLeft()+mCellWidth
				,getPaddingTop()+mCellHeight,
				mCellWidth*3-getPaddingLeft(), mCellHeight*15-getPaddingTop(), mBackgroundColor);
		
		//表格里面的字符串处理
			String number ="";  
				//每个字体的起始X的位置
				int nameWidth = (int) (mDayTitle.measureText(number) / 2.0f);
				int nameHeight = (int) (-mDayTitle.ascent() + mDayTitle.descent()) / 2;
				canvas.drawText(number, rect1.centerX() - nameWidth, rect1.centerY()
						+ nameHeight, mDayTitle);
				// Moves rect1 to column 1, so the loop below writes the period labels into columns
				// 1 and 2 of row 0.
				rect1.offset(mCellWidth, 0);
		
		
        
        
		for(int i=0;i<14;i++){
			String number1 = weekTitle[i]; 
			nameWidth = (int) (mDayTitle.measureText(number1) / 2.0f);
			nameHeight = (int) (-mDayTitle.ascent() + mDayTitle.descent()) / 2;
			canvas.drawText(number1, rect2.centerX() - nameWidth, rect2.centerY()
					+ nameHeight, mDayTitle);
			rect2.offset(0, mCellHeight);
		}
		
		for(int i=0;i<2;i++){
			String number1 = timetyle[i]; 
			nameWidth = (int) (mDayTitle.measureText(number1) / 2.0f);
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
		 * mCellHeight 面板高度除以我的行数是 因为要插入周时间所以行数是15行
		 * 所以直接for循环取出
		 */
		//画横线
		for(int i=1;i<15;i++){
			canvas.drawLine(getPaddingLeft(), i * mCellHeight,
					mCellWidth * 15 - getPaddingLeft(), i * mCellHeight, mLinePaint);
		}
		//画竖线
		for(int i=1;i<3;i++){
			canvas.drawLine(getPaddingLeft() + i * mCellWidth,
					getPaddingTop(), getPaddingLeft() + i * mCellWidth,
					mCellHeight * 15 - getPaddingBottom(), mLinePaint);
		}
		
		//获取资源画图
		int top;
		
		int noleft;
		int notop;
		int noleft2;
		Bitmap bmp = null;
		// Each Worktime picks its bitmap by type, and its day field is used directly as the row
		// index, so day 1 is the row titled with today's date.
		for(Worktime worktime:worktimes){
			switch (worktime.type) {
			case 0://固定1 全满
				bmp = mIsFullBitmap;
				break;
			case 1://固定2 可预约号
				bmp = mRegBitmap;
				break;
			case 2://听诊
				 bmp = mTzbitmap;
				break;
			default:
				break;
			}
			// Example with zero padding, a 600x900 view (cells 200x60), day 3 and an 80x40 bitmap:
			// top = 180 + 10 = 190, left = 200 + 60 = 260, left2 = 400 + 60 = 460, which centres
			// the bitmap in its cell.
			top = getPaddingTop() 
					+ mCellHeight * worktime.day//得到行数
					+ (mCellHeight - bmp.getHeight()) / 2;
			left = getPaddingLeft()  //得到左边几个px
					+ mCellWidth * 1   //得到哪一列  1上午  2下午
					+ (mCellWidth - bmp.getWidth()) / 2;
			left2 = getPaddingLeft()  //得到左边几个px
					+ mCellWidth * 2   //得到哪一列  1上午  2下午
					+ (mCellWidth - bmp.getWidth()) / 2;
			
			// The number's baseline sits 66% down the cell and a third of a cell in from its left
			// edge; in the same example notop = 180 + 39 = 219 and noleft = 200 + 66 = 266.
			notop = getPaddingTop() 
					+ mCellHeight * worktime.day//得到行数
					+ mCellHeight * 66/100;
			noleft = getPaddingLeft()  //得到左边几个px
				+ mCellWidth * 1   //得到哪一列  1上午  2下午
				+ mCellWidth / 3;
			noleft2 = getPaddingLeft()  //得到左边几个px
			+ mCellWidth * 2   //得到哪一列  1上午  2下午
			+ mCellWidth / 3;
			// bcmc picks the column: 上午 uses column 1 and 下午 uses column 2, and any other value
			// draws nothing for that entry. A ztbz of -1 shows the bitmap alone, and a yuhao of 0
			// adds the number but no tap region.
			if(worktime.bcmc.equals("上午")){
				if(worktime.ztbz.equals("-1")){
					canvas.drawBitmap(bmp, left, top, null);
				}else if(worktime.yuhao.equals("0")){
					canvas.drawBitmap(bmp, left, top, null);
					canvas.drawText(worktime.yuhao, noleft, notop, mNo);
				}else{
					canvas.drawBitmap(bmp, left, top, null);
					canvas.drawText(worktime.yuhao, noleft, notop, mNo);
					// Only this branch makes a cell tappable, the whole cell.
					worktimeClickViews.add(new WorktimeClickView(getPaddingTop() + mCellHeight * worktime.day,
							getPaddingLeft() + mCellWidth * 1, mCellHeight, mCellWidth, worktime));
				}
			}else if(worktime.bcmc.equals("下午")){
				if(worktime.ztbz.equals("-1")){
					canvas.drawBitmap(bmp, left2, top, null);
				}else if(worktime.yuhao.equals("0")){
					canvas.drawBitmap(bmp, left2, top, null);
					canvas.drawText(worktime.yuhao, noleft2, notop, mNo);
				}else{
					canvas.drawBitmap(bmp, left2, top, null);
					canvas.drawText(worktime.yuhao, noleft2, notop, mNo);
					// Same region as in the morning case, shifted one column to the right.
					worktimeClickViews.add(new WorktimeClickView(getPaddingTop() + mCellHeight * worktime.day,
							getPaddingLeft() + mCellWidth * 2, mCellHeight, mCellWidth, worktime));
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is checked; that case falls through to default and the method returns
		// true, so the view consumes every touch event whether or not a slot was hit.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//获取event的值
			for(int i=0;i<worktimeClickViews.size();i++){
				// The first region containing the touch wins, and its Worktime fields are passed
				// to SelectRegTimeActivity as keyed extras.
				if(worktimeClickViews.get(i).isInThisView(event)){
					Intent intent = new Intent(mContext,SelectRegTimeActivity.class);
					intent.putExtra("PBID", worktimeClickViews.get(i).worktime.pbid);
					intent.putExtra("JZRQ", worktimeClickViews.get(i).worktime.jzrq);
					intent.putExtra("BCMC", worktimeClickViews.get(i).worktime.bcmc);
					intent.putExtra("BZKSDM", worktimeClickViews.get(i).worktime.bzksdm);
					intent.putExtra("YSDM", worktimeClickViews.get(i).worktime.ysdm);
					intent.putExtra("BZKSMC", worktimeClickViews.get(i).worktime.bzksmc);
					intent.putExtra("YSMC", worktimeClickViews.get(i).worktime.ysmc);
					intent.putExtra("BCBM", worktimeClickViews.get(i).worktime.bcbm);
					intent.putExtra("YYMC", worktimeClickViews.get(i).worktime.yymc);
					// Starts the activity from the view's context; the return stops the search
					// after one launch.
					mContext.startActivity(intent);
					return true;
				}
			}

		default:
			break;
		}
		return true;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// If the width mode is UNSPECIFIED, both sides stay 50; if it is AT_MOST, the height stays
		// 50, which makes rows 50/15 = 3 px.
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
	
		// Integer division drops the remainder: a width of 1000 gives 333 px columns with 1 px
		// left over, and a height of 900 gives 60 px rows.
		mCellWidth = width/3;
		mCellHeight = height/15;

		setMeasuredDimension(width, height);
		
		// Text sizes follow the row height, so 60 px rows give 24 px date text and 30 px slot
		// numbers.
		CELL_TEXT_SIZE = 0.4F * mCellHeight;
		CELL_NO_SIZE = 0.5F * mCellHeight;
		mDayTitle.setTextSize(CELL_TEXT_SIZE);
		mNo.setTextSize(CELL_NO_SIZE);
	}

	public void setWorktimes(ArrayList<Worktime> worktimes) {
		// Stores the caller's list itself, not a copy, and requests no redraw, so the new entries
		// show on the next onDraw.
		this.worktimes = worktimes;
	}
	
	/**
     * 为bitmap缩放
     */
    public Bitmap zoomBitmap(Bitmap bitmap, int w, int h){
        // The scale factors are target size over source size, so an 80x40 bitmap zoomed to 160x20
        // gets 2.0 and 0.5; createBitmap is called with filtering on.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidht = ((float)w / width);
        float scaleHeight = ((float)h / height);
        matrix.postScale(scaleWidht, scaleHeight);
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbmp;
    }

}
