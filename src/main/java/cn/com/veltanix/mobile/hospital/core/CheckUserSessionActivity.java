package cn.com.veltanix.mobile.hospital.core;

import android.app.Activity;

/**
 * 检查用户会话的页面
 */
public class CheckUserSessionActivity extends Activity {
}
