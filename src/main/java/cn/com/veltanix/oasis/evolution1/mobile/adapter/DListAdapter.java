/*
 * Feeds a list from maps, one row per map, using the list_view_style_doctors layout. getView
 * reuses recycled rows through a ViewHolder stored as the row's tag. It then fills one image and
 * four text fields from the map keys yszp, ysmc, yszc, yymc and scjb.
 */
package cn.com.veltanix.oasis.evolution1.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.oasis.evolution1.mobile.comm.img.BitmapManager;

import java.util.List;
import java.util.Map;

public class DListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mData;
	private Context mContext;
	public DListAdapter(Context context, List<? extends Map<String, ?>> data) {
		mInflater = LayoutInflater.from(context);
		// Keeps the caller's list by reference, so count and rows follow later changes to that
		// same list.
		mData = data;
		mContext=context;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		public ImageView yszp;
		public TextView ysmc, yszc, yymc, scjb;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row exists. Only then is the layout inflated, its
		// children looked up once and the holder saved as the tag for later calls.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.list_view_style_doctors,
					null);
			holder.yszp = (ImageView) convertView.findViewById(R.id.doctor_photo);
			holder.ysmc = (TextView) convertView.findViewById(R.id.doctor_name);
			holder.yszc = (TextView) convertView.findViewById(R.id.doctor_position);
			holder.yymc = (TextView) convertView.findViewById(R.id.doctor_hospital);
			holder.scjb = (TextView) convertView.findViewById(R.id.doctor_dec);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is reset on each call because a recycled row still shows the previous item's
		// values, photo included.
		holder.yszp.setBackgroundResource(R.drawable.doctor_logo);
		// The tag records which yszp value this row now shows, just before BitmapManager is asked
		// to load it with the arguments 84 and 120.
		holder.yszp.setTag((String)mData.get(position).get("yszp"));
		BitmapManager.INSTANCE.loadBitmap((String)mData.get(position).get("yszp"), holder.yszp,84,120);
		holder.ysmc.setText((String)mData.get(position).get("ysmc"));
		holder.yszc.setText((String)mData.get(position).get("yszc"));
		holder.yymc.setText((String)mData.get(position).get("yymc"));
		holder.scjb.setText((String)mData.get(position).get("scjb"));
		return convertView;
	}

}
