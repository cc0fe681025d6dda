/*
 * Builds the home screen's left menu in code: a vertical LinearLayout with a single home entry,
 * stored in the inherited view field so MoveView can add it.
 */
package cn.com.veltanix.mobile.hospital.moveView;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 首页左侧菜单
 */
public class LeftMenuView extends BaseView {
	private int currentTab;

	public LeftMenuView(Activity activity, MoveView moveView) {
		this.context = activity;
		this.moveView = moveView;
		LinearLayout menu = new LinearLayout(activity);
		menu.setOrientation(LinearLayout.VERTICAL);
		TextView home = new TextView(activity);
		home.setText("首页");
		menu.addView(home);
		view = menu;
	}

	public void setCurrentTab(int currentTab) {
		// currentTab is only recorded here; nothing in this class reads it.
		this.currentTab = currentTab;
	}
}
