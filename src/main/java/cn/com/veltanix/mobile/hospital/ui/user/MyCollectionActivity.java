/*
 * Screen that only inflates the activity_sys_configs layout on top of BaseActivity and adds no
 * logic of its own.
 */
package cn.com.veltanix.mobile.hospital.ui.user;

import android.os.Bundle;

import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.ui.R;

/**
 * 我的收藏
 * 
 */
public class MyCollectionActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_configs);
	}
}
