/*
 * Pairs a Worktime with the screen rectangle drawn for it, so a touch handler can find which slot
 * a MotionEvent hit by testing bounds.
 */
package cn.com.veltanix.mobile.hospital.vo;

import android.view.MotionEvent;

public class WorktimeClickView {
	public int top;
	public int left; 
	public int hight;
	public int width;
	public Worktime worktime;
	public String param;
	public WorktimeClickView(int _top, int _left,int _hight, int _width, Worktime _worktime){
		this.top = _top;
		this.left = _left;
		this.hight = _hight;
		this.width = _width;
		this.worktime = _worktime;
	}
	//判断点击位置是否在该view中
	public boolean isInThisView(MotionEvent ev){
		float x = ev.getX();
		float y = ev.getY();
		// Every edge is exclusive: with left 10 and width 20, only 10 < x < 30 counts as a hit.
		return x > this.left && x < this.left + this.width
				&& y > this.top && y < this.top + this.hight;
	}
	public void setWorktime(Worktime _worktime){
		this.worktime = _worktime;
	}
}
