/*
 * Shows a read-only page whose heading and toolbar both come from the TITLE extra and whose body
 * is the YYJS extra rendered as HTML. The page does no network work, so the progress dialog opened
 * here is closed again before onCreate returns.
 */
package cn.com.veltanix.mobile.hospital.ui.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;

public class HospitalDetailActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
    	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_hospital_detail);
		
		Intent intent=getIntent();
		
		initTbar(intent.getStringExtra("TITLE"));
		
		String YYJS=intent.getStringExtra("YYJS");
		
		//显示加载框
		MainDialog.showProgressDialog(this, "正在处理，请稍候...");
		
		TextView hospital_title = (TextView) findViewById(R.id.hospital_detail_title);
	    
	    TextView hospital_totalintro = (TextView) findViewById(R.id.intro_tv_detailhospital);
	    
	    hospital_title.setText(intent.getStringExtra("TITLE"));
	    
		// Html.fromHtml turns markup in YYJS into styled text; HospitalInfoActivity sends either
		// its bz or its yyjs reply value here.
		hospital_totalintro.setText(Html.fromHtml(YYJS));
		
		MainDialog.closeProgressDialog();
		
	}	
}
