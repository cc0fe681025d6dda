/*
 * Draws 27 labels evenly down its height and, on any touch, maps the touch's y to a label and
 * scrolls the attached ListView to that section. This works only if setListView was given a list
 * whose adapter implements SectionIndexer; otherwise touches are consumed and nothing moves.
 */
package cn.com.veltanix.oasis.evolution1.mobile.alphabetlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 字母索引条（# 与 A–Z）：触摸某个字母时，列表移到该字母的第一行
 */
public class SideBar extends View {
	private static final char[] LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ListView list;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView list) {
		this.list = list;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		// Example: with height 540 and y = 100, 100 * 27 / 540 = 5, which is 'E'. max(1, height)
		// avoids division by zero before layout, and a y above the top or past the bottom is
		// clamped next.
		int index = (int) (event.getY() * LETTERS.length / Math.max(1, getHeight()));
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		Adapter adapter = list == null ? null : list.getAdapter();
		if (adapter instanceof SectionIndexer) {
			// The char is widened to its code, so 'A' asks for section 65, and the adapter's
			// sections must be numbered by char code; -1 means no row, and the list stays where it
			// is.
			int position = ((SectionIndexer) adapter).getPositionForSection(LETTERS[index]);
			if (position != -1) {
				list.setSelection(position);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: a height of 540 gives 20 px per label, a text size of 16 and a first baseline
		// at 16.
		float step = (float) getHeight() / LETTERS.length;
		paint.setTextSize(step * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, step * (i + 1) - step * 0.2f, paint);
		}
	}
}
