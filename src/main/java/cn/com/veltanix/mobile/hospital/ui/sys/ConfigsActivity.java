/*
 * Shows the settings screen with its refresh button hidden and makes the update row start an
 * update check through UpdateManager.checkUpdate2, at most once per second.
 */
package cn.com.veltanix.mobile.hospital.ui.sys;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.oasis.evolution1.mobile.comm.UpdateManager;

public class ConfigsActivity extends BaseActivity {

	private Button btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_configs);
		initTbar(R.string.more);
		btn = (Button) findViewById(R.id.reflash);
		// The refresh button from this layout is never shown on this screen.
		btn.setVisibility(View.GONE);
		// 检查更新
		ViewGroup searchUpdate = (ViewGroup) findViewById(R.id.update);
		searchUpdate.setOnClickListener(new android.view.View.OnClickListener() {
			long lastClick;

			public void onClick(View v) {

				// lastClick starts at 0, so the first tap always passes. A second tap 400 ms later
				// is ignored, and one 1200 ms later builds a fresh UpdateManager.
				if (System.currentTimeMillis() - lastClick > 1000) {
					lastClick = System.currentTimeMillis();
					UpdateManager manager = new UpdateManager(
							ConfigsActivity.this);
					manager.checkUpdate2();
				}

			}

		});

	}


}
