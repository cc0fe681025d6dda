/*
 * A list footer that shows a "load more" prompt. Tapping it disables further taps and calls
 * CallBack.click once. toLoadingState shows the progress bar and blocks taps. toReadyState hides
 * the bar and re-enables taps, so the owner must call it after each load finishes.
 */
package cn.com.veltanix.mobile.hospital.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.veltanix.mobile.hospital.ui.R;

public class LoadMoreView extends LinearLayout{
	ProgressBar proBar;
	TextView tip_tv;
	CallBack mCallBack;
	/**
	 * Guards the click handler. It is cleared on a tap and by toLoadingState, and set again only
	 * by toReadyState.
	 */
	private boolean clickable=true;
	public interface CallBack{
		void click();
	}
	
	public LoadMoreView(Context context,CallBack callBack) {
		super(context,null);
			mCallBack=callBack;
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.loadingmore_listview,this);
		proBar=(ProgressBar)findViewById(R.id.loadmore_probar_pro);
		tip_tv=(TextView)findViewById(R.id.loadmore_loadtip_tv);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(clickable){
					setClickable(false);
					// mCallBack is called without a null check, so the constructor's callBack must
					// be non-null for taps to work.
					mCallBack.click();

				}
			}
		});
	}
	
	/*--------加载中：显示进度条，文字为“加载中”，不可点击-------*/
	public void toLoadingState(){
		setVisibility(View.VISIBLE);
		proBar.setVisibility(View.VISIBLE);
		tip_tv.setVisibility(View.VISIBLE);
		tip_tv.setText("加载中");
		clickable = false;
	}
	
	/*--------加载完成：进度条消失，文字复原为“加载更多”，可点击-------*/
	public void toReadyState(){
		setVisibility(View.VISIBLE);
		proBar.setVisibility(View.GONE);
		tip_tv.setVisibility(View.VISIBLE);
		tip_tv.setText("加载更多");
		clickable = true;
		setClickable(true);
	}

}
