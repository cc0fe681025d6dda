/*
 * Base for screens that live inside a MoveView and act on the Activity that the context refers to.
 * Helpers look up title, back-button and other views through findViewById on that Activity, show
 * toasts and bind click listeners. Two inner listeners navigate either back to MainActivity or to
 * the profile or login screen, depending on the shared user session.
 */
package cn.com.veltanix.mobile.hospital.moveView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.user.LoginActivity;
import cn.com.veltanix.mobile.hospital.ui.user.PersonalInformationActivity;

public class BaseView {
	protected Context context;
	public MoveView moveView;
	protected AppContext appContext;
	public View view;
	public boolean isScroll = false;

	/**
	 * Left null here; the field is shared with subclasses.
	 */
	protected Handler mHandler = null;

	public void setmoveView(MoveView moveView) {
		this.moveView = moveView;
	}

	public boolean isScroll() {
		return isScroll;
	}

	public void setScroll(boolean isScroll) {
		this.isScroll = isScroll;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public BaseView() {
		AppContext.getAppContext(context);
	}

	/**
	 * The context must be an Activity, because it is cast before lookup. Title and back button are
	 * each optional, so a layout lacking either is skipped rather than failing.
	 */
	public void initTbar(int titleId) {
		TextView tbar_title = (TextView) ((Activity) context)
				.findViewById(R.id.title);
		if (tbar_title != null) {
			tbar_title.setText(titleId);
		}

		Button btn_back = (Button) ((Activity) context)
				.findViewById(R.id.back);
		if (btn_back != null) {
			btn_back
					.setOnClickListener(new BackButtonOnclickListener());
		}
	}

	public void showMsgLong(int msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public void showMsgShort(int msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns null when the id is not in the current layout.
	 */
	public TextView getTextView(int viewId) {
		return (TextView) ((Activity) context).findViewById(viewId);
	}

	/**
	 * Unlike initTbar there is no null check, so viewId must exist in the Activity's current
	 * layout.
	 */
	public void setTextViewValue(int viewId, int text) {
		TextView tv = (TextView) ((Activity) context).findViewById(viewId);
		tv.setText(text);
	}

	/**
	 * Returns the bound button so callers can configure it further; the id must exist, or
	 * setOnClickListener fails.
	 */
	public Button bingBtn(int viewId, View.OnClickListener l) {
		Button btn = (Button) ((Activity) context).findViewById(viewId);
		btn.setOnClickListener(l);
		return btn;
	}

	/**
	 * Always starts MainActivity with a new Intent.
	 */
	public class BackButtonOnclickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, MainActivity.class);
			context.startActivity(intent);
		}
	}

	/**
	 * Reads the static AppContext.userSession at click time, so a login made after binding is
	 * picked up.
	 */
	public class LoginOnclickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			if (AppContext.userSession != null) {
				intent.setClass(context, PersonalInformationActivity.class);
			} else {
				intent.setClass(context, LoginActivity.class);
			}
			context.startActivity(intent);
		}
	}
}
