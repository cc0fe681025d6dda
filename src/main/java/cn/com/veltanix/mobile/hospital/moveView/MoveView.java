/*
 * Stacks the left menu and the home content in one FrameLayout.
 */
package cn.com.veltanix.mobile.hospital.moveView;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 首页的内容视图：左侧菜单在下层，主视图（首页）覆盖在上层
 */
public class MoveView extends FrameLayout {
	private BaseView homeView;
	private LeftMenuView left_show_view;

	public MoveView(Context context) {
		super(context);
	}

	public void setHomeView(BaseView homeView) {
		this.homeView = homeView;
	}

	/**
	 * 放入主视图与左侧菜单，并记下当前页签
	 */
	public void setMainView(BaseView main, LeftMenuView left, int currentTab) {
		// Clearing first lets setMainView be called again without piling up children; the menu is
		// added before the main view, so the main view is drawn on top and covers it.
		removeAllViews();
		this.left_show_view = left;
		left.setCurrentTab(currentTab);
		addView(left.getView());
		addView(main.getView());
	}

	public LeftMenuView getLeft_show_view() {
		return left_show_view;
	}
}
