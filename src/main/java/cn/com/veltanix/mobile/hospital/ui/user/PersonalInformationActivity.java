/*
 * Shows the signed-in user's account details and the entries that lead to editing them. init runs
 * on every onResume, so the screen checks login state each time it comes to the front. During
 * auto-login it finishes. With no session it sends the user to LoginActivity and passes its own
 * class as the return target. Otherwise it fills the fields from AppContext.userSession and wires
 * the profile, password, booking-history and logout entries. Back always opens MainActivity.
 */
package cn.com.veltanix.mobile.hospital.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.core.CheckUserSessionActivity;
import cn.com.veltanix.mobile.hospital.moveView.MainActivity;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.oasis.evolution1.mobile.annotation.Business;

/**
 * 个人信息
 * 
 * 
 */
@Business(icon = R.drawable.index_personal_logo, sort = 50, title = "账户信息")
public class PersonalInformationActivity extends BaseActivity {
    CheckUserSessionActivity checkusersession = new CheckUserSessionActivity();

    /**
     * Running init on each resume means that after a login through LoginActivity the details
     * appear when this screen returns.
     */
    protected void onResume() {
	init();
	super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_user_personalinformation);
    }

    // 返回主页面
    @Override
    public void onBackPressed() {

	// super is not called, so this activity is not finished; MainActivity is simply started on top
	// of it.
	Intent intent = new Intent(PersonalInformationActivity.this,
		MainActivity.class);
	startActivity(intent);
    }

    public void init() {
	// A true loginstate is taken to mean auto-login is still running, so the screen closes instead
	// of showing stale data.
	if (AppContext.configs.isLoginstate()) {
	    Toast.makeText(this, "自动登录中，请在登陆后操作！", Toast.LENGTH_SHORT).show();
	    this.finish();
	} else {
	    // 检测用户登入状态
	    if (AppContext.userSession == null) {// 未登录
		showMsgShort(R.string.user_error_nologin);
		System.out.println("message");
		Intent intent = new Intent(this, LoginActivity.class);
		// LoginActivity reads this extra as nextActivity and reopens this class after a successful
		// login.
		intent.putExtra("nextactivity", getClass());
		startActivityForResult(intent, 1000);
	    } else {
		// Listeners are assigned again on every resume, replacing the previous ones.
		initTbar(R.string.user_personalInformation);
		TextView realName = (TextView) findViewById(R.id.real);
		realName.setText(AppContext.userSession.getUserRealName());
		TextView telephone = (TextView) findViewById(R.id.telephone);
		telephone.setText(AppContext.userSession.getMobilePhone());
		TextView idcard = (TextView) findViewById(R.id.idcardinfo);
		idcard.setText(AppContext.userSession.getIdCard());
		TextView address = (TextView) findViewById(R.id.addressinfo);
		address.setText(AppContext.userSession.getAddress());

		// 我的个人信息
		ViewGroup alertInformation = (ViewGroup) findViewById(R.id.alert_information);
		alertInformation.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(PersonalInformationActivity.this,
				CompleteInformationActivity.class);
			startActivity(intent);
		    }
		});

		// 修改密码
		ViewGroup alertPassword = (ViewGroup) findViewById(R.id.alert_password);
		alertPassword.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(PersonalInformationActivity.this,
				AlertPasswordActivity.class);
			startActivity(intent);
		    }
		});

		// 点击预约记录
		ViewGroup userOrderNumber = (ViewGroup) findViewById(R.id.user_order_number);
		userOrderNumber.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("YYJL", "1");
			intent.setClass(PersonalInformationActivity.this,
				RegisteredHistoryActivity.class);
			startActivity(intent);
		    }
		});

		// 注销登录
		Button logoutBtn = (Button) findViewById(R.id.nomorl);
		logoutBtn.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			// 取消自动登录
			AppContext.userSession.setIfAutoLogin(false);
			AppContext.configs.updateConfig();
			AppContext.userSession = null;
			Intent intent = new Intent();
			intent.setClass(PersonalInformationActivity.this,
				MainActivity.class);
			startActivity(intent);
		    }
		});
	    }

	}
    }

}
