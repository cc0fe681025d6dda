/*
 * Adds no behavior to ListView; the two-argument constructor is the one that XML inflation calls.
 */
package cn.com.veltanix.oasis.evolution1.mobile.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 应用的列表控件
 */
public class SimpleListView extends ListView {

	public SimpleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
