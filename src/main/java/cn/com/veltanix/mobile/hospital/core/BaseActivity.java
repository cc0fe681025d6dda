/*
 * Base for the business screens: it keeps the activity in context for subclasses and wires a
 * shared title bar from the layout. initTbar must run after the subclass has set its content view,
 * because it looks up the title and back views by id and silently skips any that are absent.
 */
package cn.com.veltanix.mobile.hospital.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.moveView.MainActivity;
import cn.com.veltanix.mobile.hospital.ui.R;

/**
 * 各业务页面的基类：标题栏、返回、提示
 */
public class BaseActivity extends Activity {
	protected Context context;
	protected Handler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
	}

	public void initTbar(int titleId) {
		initTbar(getString(titleId));
	}

	public void initTbar(String title) {
		TextView tbar_title = (TextView) findViewById(R.id.title);
		if (tbar_title != null) {
			tbar_title.setText(title);
		}
		Button btn_back = (Button) findViewById(R.id.back);
		if (btn_back != null) {
			btn_back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The title-bar back button behaves exactly like the hardware Back key, so a
					// subclass that overrides onBackPressed changes both.
					onBackPressed();
				}
			});
		}
	}

	public void showMsgShort(int msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public TextView getTextView(int viewId) {
		return (TextView) findViewById(viewId);
	}

	/**
	 * 回到首页
	 */
	public class HomeButtonOnclickListener implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(BaseActivity.this, MainActivity.class);
			startActivity(intent);
		}
	}
}
