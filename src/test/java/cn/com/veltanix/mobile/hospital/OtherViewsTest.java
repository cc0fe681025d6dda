/*
 * Robolectric tests of the schedule views and ProgressView. DoctorInforActivity is opened for Y001
 * and its schedule grid is waited on until the data has loaded. That list is then handed to a
 * WorkTimeView (7 days) and a WorkTimeView2 (14 days). Each view is laid out at a size that makes
 * every cell exactly 100 or 200 px, drawn into a bitmap and tapped at a cell centre. Which tap
 * opens SelectRegTimeActivity, and with which extras, shows how the view maps pixels to slots.
 * schedule() must run first in each test, because it sets the page that the views use as context
 * and that assertOpens reads.
 */
package cn.com.veltanix.mobile.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.doctor.DoctorInforActivity;
import cn.com.veltanix.mobile.hospital.ui.registered.SelectRegTimeActivity;
import cn.com.veltanix.mobile.hospital.view.ProgressView;
import cn.com.veltanix.mobile.hospital.view.WorkTimeView;
import cn.com.veltanix.mobile.hospital.view.WorkTimeView2;
import cn.com.veltanix.mobile.hospital.view.WorkTimeView31;
import cn.com.veltanix.mobile.hospital.vo.Worktime;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** WorkTimeView and WorkTimeView2 draw a doctor's schedule and open a tapped slot; ProgressView. */
public class OtherViewsTest extends AppTestBase {

	/**
	 * Set by schedule(). The views are created with it as their context, so the activities they
	 * start are seen through shadowOf(page).
	 */
	private DoctorInforActivity page;

	/** Y001's schedule as the doctor page gets it from the server (B008). */
	private ArrayList<Worktime> schedule() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorInforActivity.class)
				.putExtra("YSDM", "Y001").putExtra("HOSPID", "H01").putExtra("YYMC", "第一人民医院");
		page = Robolectric.buildActivity(DoctorInforActivity.class, intent).setup().get();
		WorkTimeView31 grid = (WorkTimeView31) page.findViewById(R.id.worktimeview_detaildoctor);
		// The detail page fills its grid only after setup returns, so the list is read once it is
		// non-empty.
		waitUntil(() -> !grid.getWorktimes().isEmpty());
		return grid.getWorktimes();
	}

	/** The first slot in the view's days that is open (true) or full or stopped (false). */
	private static Worktime slot(ArrayList<Worktime> all, int days, boolean open) {
		for (Worktime w : all) {
			// A slot is open when ztbz is "0" and yuhao is not "0". Anything else counts as
			// closed, and the first match in list order wins. Having no match fails the test with
			// an AssertionError rather than a later null dereference.
			if (w.day <= days && open == (w.ztbz.equals("0") && !w.yuhao.equals("0"))) {
				return w;
			}
		}
		throw new AssertionError("no such slot");
	}

	/** Lays the view out at w x h, draws it and taps (x, y); returns the drawing. */
	private static Bitmap drawAndTap(View view, int w, int h, int x, int y) {
		// EXACTLY specs fix the size whatever the view would ask for, so the cell arithmetic in
		// the tests holds.
		view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
		Bitmap drawing = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawing));
		// Only ACTION_DOWN is sent, with no UP, so these views must open a slot on the down event
		// alone. The coordinates are view-local because the layout starts at 0,0.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		return drawing;
	}

	private void assertOpens(Worktime slot) {
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(SelectRegTimeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(slot.pbid, next.getStringExtra("PBID"));
		assertEquals(slot.bcmc, next.getStringExtra("BCMC"));
		assertEquals("Y001", next.getStringExtra("YSDM"));
	}

	@Test
	public void workTimeViewDrawsAWeekAndOpensATappedSlot() throws Exception {
		ArrayList<Worktime> all = new ArrayList<Worktime>();
		for (Worktime w : schedule()) {
			if (w.day <= 7) { // the week it shows
				all.add(w);
			}
		}
		WorkTimeView week = new WorkTimeView(page, null);
		week.setWorktimes(all);
		// 8 columns (month, then today and the 6 days after it) by 3 rows (dates, 上午, 下午) of 100 px.
		Worktime open = slot(all, 7, true);
		// Column 0 holds the month, so day d sits in column d. For example, an afternoon slot on
		// day 3 gives x = 350 and y = 250, the centre of its cell.
		int x = 100 * open.day + 50, y = (open.bcmc.equals("上午") ? 100 : 200) + 50;
		Bitmap drawing = drawAndTap(week, 800, 300, x, y);
		// Only "not white" is asserted: something is drawn under an open slot, whatever its
		// colour.
		assertNotEquals(Color.WHITE, drawing.getPixel(x, y));
		assertOpens(open);
		drawAndTap(week, 800, 300, x + 60, y); // the left part of the next day's (empty) cell
		assertNull(shadowOf(page).getNextStartedActivity());

		all.remove(open); // a new schedule without it: redrawn, the view no longer opens it
		// A fresh list is passed, not the mutated old one. Only setWorktimes itself can therefore
		// make the view drop the slot.
		week.setWorktimes(new ArrayList<Worktime>(all));
		drawAndTap(week, 800, 300, x, y);
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void workTimeView2DrawsTwoWeeksAndOpensOnlyOpenSlots() throws Exception {
		ArrayList<Worktime> all = schedule();
		WorkTimeView2 grid = new WorkTimeView2(page, null);
		grid.setWorktimes(all);
		// 3 columns (date, 上午, 下午) of 200 px by 15 rows (header, then 14 days) of 100 px.
		Worktime open = slot(all, 14, true);
		// Rows are days and columns are half-days here. For example, a morning slot on day 2 gives
		// x = 300 and y = 250.
		int x = (open.bcmc.equals("上午") ? 200 : 400) + 100, y = 100 * open.day + 50;
		Bitmap drawing = drawAndTap(grid, 600, 1500, x, y);
		assertNotEquals(Color.WHITE, drawing.getPixel(x, y));
		assertOpens(open);
		drawAndTap(grid, 600, 1500, x, y + 60); // the upper part of the next day's (empty) cell
		assertNull(shadowOf(page).getNextStartedActivity());

		Worktime closed = slot(all, 14, false);
		drawAndTap(grid, 600, 1500, (closed.bcmc.equals("上午") ? 200 : 400) + 100, 100 * closed.day + 50);
		assertNull(shadowOf(page).getNextStartedActivity());

		// This mutates the very object the grid already holds, with no new setWorktimes. The grid
		// must therefore read yuhao again when it redraws or is tapped.
		open.yuhao = "0"; // booked up since: redrawn, the grid no longer opens it
		drawAndTap(grid, 600, 1500, x, y);
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void progressViewShowsLoadingThenNoInfo() {
		// The view is built from the application context with no attributes, so only its inflated
		// children are checked.
		ProgressView progress = new ProgressView(RuntimeEnvironment.getApplication(), null);
		progress.toLoadingState();
		assertEquals(View.VISIBLE, progress.findViewById(R.id.probar_pb).getVisibility());
		assertEquals(View.VISIBLE, progress.findViewById(R.id.tip_tv).getVisibility());
		assertEquals(View.GONE, progress.findViewById(R.id.noinfo_linly).getVisibility());

		progress.toNoinfoState("暂无排班信息");
		assertEquals(View.GONE, progress.findViewById(R.id.probar_pb).getVisibility());
		assertEquals(View.GONE, progress.findViewById(R.id.tip_tv).getVisibility());
		assertEquals(View.VISIBLE, progress.findViewById(R.id.noinfo_linly).getVisibility());
		assertEquals("暂无排班信息", ((TextView) progress.findViewById(R.id.noinfotip_tv)).getText().toString());
	}
}
