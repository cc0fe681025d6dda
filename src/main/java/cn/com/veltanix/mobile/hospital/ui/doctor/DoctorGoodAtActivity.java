/*
 * Shows a doctor's introduction and specialties, taken from the YSJS and SCJB intent extras, in
 * two text views. The shared progress dialog is opened and closed within onCreate itself, because
 * all the data is already in the intent and no request is made.
 */
package cn.com.veltanix.mobile.hospital.ui.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.com.veltanix.mobile.hospital.core.BaseActivity;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;

/**
 * 医生详细信息界面
 */
public class DoctorGoodAtActivity extends BaseActivity{

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_goodat);
		
		Intent intent = this.getIntent();
		
		String YSJS = intent.getStringExtra("YSJS");
		String SCJB = intent.getStringExtra("SCJB");
		
		MainDialog.showProgressDialog(this, "正在处理，请稍候...");
		
		//医生简介
		TextView doctor_totalintro = (TextView)findViewById(R.id.detaildoc_intro);
		doctor_totalintro.setText(YSJS);
		
		//医生擅长
		TextView doctor_goodat = (TextView)findViewById(R.id.detaildoc_goodat);
		doctor_goodat.setText(SCJB);
		
		MainDialog.closeProgressDialog();
	}
}
