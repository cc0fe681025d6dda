/*
 * Lays its children side by side, each as wide as the layout, and scrolls between them. A drag
 * moves the content directly; on release, a fling or the nearest position picks the screen, which
 * the Scroller then animates to through computeScroll. mCurScreen is the screen last chosen, and
 * snapToScreen updates it and tells the view-change listener. Touches reach the children until a
 * horizontal move passes the touch slop, and then onInterceptTouchEvent takes the gesture over.
 */
package cn.com.veltanix.oasis.evolution1.mobile.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏滑动控件：子视图一屏一个，拖动后停到最近的一屏
 */
public class MyScrollLayout extends ViewGroup {
	/**
	 * The unit is pixels per second, since the velocity is computed over 1000 ms.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private final int mTouchSlop;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private float mLastMotionX;
	private float mDownX;
	private OnViewChangeListener mOnViewChangeListener;
	private OnMyScrollLayoutTouchStatusListener mTouchStatusListener;

	/**
	 * 手指动作监听
	 */
	public interface OnMyScrollLayoutTouchStatusListener {
		void touchInfo(int action);
	}

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	public void setMyScrollLayoutTouchStatusListener(OnMyScrollLayoutTouchStatusListener listener) {
		mTouchStatusListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
		// Scrolling back to the current screen keeps it in view after the width changes, for
		// example on rotation.
		scrollTo(mCurScreen * getMeasuredWidth(), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Children are placed left to right from 0; a GONE child takes no space, so the
				// screens after it shift left.
				child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
				left += child.getMeasuredWidth();
			}
		}
	}

	/**
	 * 滑到第whichScreen屏
	 */
	public void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The animation takes 2 ms per pixel: width 480, scrollX 200 and screen 1 give a delta
			// of 280 and 560 ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		}
		if (mCurScreen != whichScreen) {
			mCurScreen = whichScreen;
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.OnViewChange(mCurScreen);
			}
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// This keeps redrawing until the Scroller reports that the animation has ended.
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// mLastMotionX is set here too because, once this view intercepts on a MOVE,
			// onTouchEvent never sees the DOWN and measures the first drag from this point.
			mDownX = mLastMotionX = ev.getX();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTouchStatusListener != null) {
			// The listener sees every raw action before this view handles it.
			mTouchStatusListener.touchInfo(event.getAction());
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left makes deltaX positive and scrolls toward the next screen; the
			// clamp keeps the content between the first and last screens.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int max = (getChildCount() - 1) * getWidth();
			scrollTo(Math.max(0, Math.min(max, getScrollX() + deltaX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			// Positive velocity is a rightward swipe and goes back one screen; the current-screen
			// checks stop a fling past either end.
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				int width = Math.max(1, getWidth());
				// Example: width 480 and scrollX 700 give (700 + 240) / 480 = 1, so more than half
				// a screen past a boundary rounds to the next screen.
				snapToScreen((getScrollX() + width / 2) / width);
			}
			mVelocityTracker.recycle();
			// Nulling the tracker after recycle makes the next gesture obtain a fresh one.
			mVelocityTracker = null;
			break;
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
}
