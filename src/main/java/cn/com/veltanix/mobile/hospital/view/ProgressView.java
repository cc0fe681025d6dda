/*
 * A placeholder panel with two states. toLoadingState shows a spinner and tip text and hides the
 * no-info block. toNoinfoState hides the spinner and tip text and shows the no-info block with
 * caller-supplied text.
 */
package cn.com.veltanix.mobile.hospital.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.veltanix.mobile.hospital.ui.R;

	public class ProgressView extends LinearLayout{
		
		Context mContext;
		LayoutInflater inflater;
		ProgressBar probar_pb;
		TextView tip_tv;
		LinearLayout noinfo_linly;
	 	TextView noinfotip_tv;
		public ProgressView(Context c,AttributeSet attrs) {
			super(c, attrs);
			mContext=c;
			inflater =(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout is inflated into this view itself, so the four children found below must
			// exist in progress_linely.
			inflater.inflate(R.layout.progress_linely,this);
			probar_pb=(ProgressBar)findViewById(R.id.probar_pb);
			tip_tv=(TextView)findViewById(R.id.tip_tv);
			noinfo_linly=(LinearLayout)findViewById(R.id.noinfo_linly);
			noinfotip_tv=(TextView)findViewById(R.id.noinfotip_tv);
		}
		
		public void toLoadingState(){
			setVisibility(View.VISIBLE);
			probar_pb.setVisibility(View.VISIBLE);
			// Besides showing the spinner, this asks it for focus and a redraw.
			probar_pb.requestFocus();
			probar_pb.invalidate();
			tip_tv.setVisibility(View.VISIBLE);
			
			noinfo_linly.setVisibility(View.GONE);
		}
		public void toNoinfoState(String tipContent){
			setVisibility(View.VISIBLE);
			probar_pb.setVisibility(View.GONE);
			tip_tv.setVisibility(View.GONE);
			
			// tipContent is set before the block is made visible, so the new text appears with it.
			noinfotip_tv.setText(tipContent);
			noinfo_linly.setVisibility(View.VISIBLE);
		}
		
}
