/*
 * Walks the read-only screens (hospital guide, departments, doctor list and search, the doctor
 * page with its timetable grid, the illness guide) against the server's data, and checks how a
 * server error and a missing server show. fromHome starts each path from the home menu as a user
 * does, and next, waitRows and tapWhenLoaded follow list loads that run on worker threads. The
 * doctor-page test rebuilds the grid's drawing positions and hit areas from the cell size the grid
 * reports, then checks what was drawn and which taps open a session.
 */
package cn.com.veltanix.mobile.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.veltanix.mobile.hospital.moveView.MainActivity;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;
import cn.com.veltanix.mobile.hospital.ui.doctor.DoctorGoodAtActivity;
import cn.com.veltanix.mobile.hospital.ui.doctor.DoctorInforActivity;
import cn.com.veltanix.mobile.hospital.ui.doctor.DoctorListActivity;
import cn.com.veltanix.mobile.hospital.ui.doctor.SectionsListActivity;
import cn.com.veltanix.mobile.hospital.ui.hospital.HospitalDetailActivity;
import cn.com.veltanix.mobile.hospital.ui.hospital.HospitalGuideActivity;
import cn.com.veltanix.mobile.hospital.ui.hospital.HospitalInfoActivity;
import cn.com.veltanix.mobile.hospital.ui.illness.IllnessGuideActivity;
import cn.com.veltanix.mobile.hospital.ui.registered.SelectRegTimeActivity;
import cn.com.veltanix.mobile.hospital.ui.user.MyCollectionActivity;
import cn.com.veltanix.mobile.hospital.view.WorkTimeView31;
import cn.com.veltanix.mobile.hospital.vo.Worktime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

/** Hospitals, departments, doctors, the doctor's page, illnesses. */
public class BrowsingTest extends AppTestBase {

	/** Taps the home menu entry with that title; returns the screen it opens. */
	private static <T extends Activity> T fromHome(String title, Class<T> cls) {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ArrayList<View> found = new ArrayList<View>();
		home.findViewById(R.id.scrollview).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		// findViewsWithText finds the title's TextView; the menu entry is its grandparent, and the
		// view that takes the click is the first child of the entry's first child.
		ViewGroup entry = (ViewGroup) found.get(0).getParent().getParent();
		((ViewGroup) entry.getChildAt(0)).getChildAt(0).performClick();
		return next(home, cls);
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** Waits for the list to hold n rows ("加载更多" not counted). */
	private static void waitRows(ListView list, int n) {
		// getCount includes footer views, so the "加载更多" footer is subtracted to count only data
		// rows.
		waitUntil(() -> list.getCount() - list.getFooterViewsCount() == n);
	}

	private static void tapWhenLoaded(ListView list, int n, int i) {
		waitRows(list, n);
		// Clicks position i with id 0.
		list.performItemClick(null, i, 0);
	}

	@Test
	public void hospitalToItsDepartmentsAndDoctors() {
		HospitalGuideActivity guide = fromHome("医院查询", HospitalGuideActivity.class);
		// The guide lists three hospitals; the first one is opened.
		tapWhenLoaded(list(guide), 3, 0);
		HospitalInfoActivity info = next(guide, HospitalInfoActivity.class);
		// The hospital details arrive in the background, so the wait ends on the name being filled
		// in.
		waitUntil(() -> text(info, R.id.hospital_name).equals("江城市第一人民医院"));
		assertEquals("三级甲等", text(info, R.id.hospital_grade));

		info.findViewById(R.id.hospital_totalintro_detail).performClick();
		HospitalDetailActivity intro = next(info, HospitalDetailActivity.class);
		assertTrue(text(intro, R.id.intro_tv_detailhospital).startsWith("江城市第一人民医院始建于"));
		// Both detail links open HospitalDetailActivity, whose title and text depend on which link
		// was clicked.
		info.findViewById(R.id.detailhospital_yuyue_fl).performClick();
		HospitalDetailActivity notes = next(info, HospitalDetailActivity.class);
		assertEquals("预约注意事项", text(notes, R.id.hospital_detail_title));
		assertTrue(text(notes, R.id.intro_tv_detailhospital).contains("请携带预约时登记的身份证就诊。\n2. 请于"));

		// H01's departments: 内科 and 外科 and 五官科 (B003), then 内科's own (B004), then 心血管内科's doctors.
		info.findViewById(R.id.detailhospital_totallab_fl).performClick();
		SectionsListActivity depts = next(info, SectionsListActivity.class);
		// The first tap, on a top-level row, replaces the list with that department's three
		// sub-departments; the second tap, on a sub-department, starts the doctor list.
		tapWhenLoaded(list(depts), 3, 0);
		tapWhenLoaded(list(depts), 3, 0);
		DoctorListActivity doctors = next(depts, DoctorListActivity.class);
		waitRows(list(doctors), 1);
		assertEquals("张明远", ((Map<?, ?>) list(doctors).getItemAtPosition(0)).get("ysmc"));
	}

	@Test
	public void departmentsFromHomeMenu() {
		SectionsListActivity depts = fromHome("科室查询", SectionsListActivity.class);
		// From home, with no hospital chosen, the top level has four departments; tapping the
		// first leads to three sub-departments.
		tapWhenLoaded(list(depts), 4, 0);
		waitUntil(() -> list(depts).getCount() == 3);
		depts.findViewById(R.id.reflash).performClick(); // 刷新 starts over at the first level
		tapWhenLoaded(list(depts), 4, 0);
		waitUntil(() -> list(depts).getCount() == 3);
		// Back on a sub-level returns to the top level instead of closing the screen, as the count
		// and isFinishing show.
		depts.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, list(depts).getCount());
		assertEquals("外科", ((Map<?, ?>) list(depts).getItemAtPosition(1)).get("ITEM_TITLE"));
		assertTrue(!depts.isFinishing());
		// Refresh on the top level reloads the same four departments.
		depts.findViewById(R.id.reflash).performClick();
		waitUntil(() -> list(depts).getCount() == 4);
		assertEquals("外科", ((Map<?, ?>) list(depts).getItemAtPosition(1)).get("ITEM_TITLE"));
		tapWhenLoaded(list(depts), 4, 0);
		// Row 1 of the sub-level opens a doctor list with two doctors.
		tapWhenLoaded(list(depts), 3, 1);
		DoctorListActivity doctors = next(depts, DoctorListActivity.class);
		waitRows(list(doctors), 2);
		assertEquals("杨帆", ((Map<?, ?>) list(doctors).getItemAtPosition(1)).get("ysmc"));
	}

	@Test
	public void doctorsFromHomeMenu() {
		DoctorListActivity doctors = fromHome("医生查询", DoctorListActivity.class);
		ListView list = list(doctors);
		// 10 doctors: a page of 8 with "加载更多" under it, which loads the last 2 and goes.
		waitRows(list, 8);
		// The footer sits at position 8, after eight rows; its view is fetched through the adapter
		// and clicked to load the rest.
		list.getAdapter().getView(8, null, list).performClick();
		// A footer count of 0 shows the footer is removed once nothing more remains.
		waitUntil(() -> list.getCount() == 10 && list.getFooterViewsCount() == 0);
		// The photo comes through URL.getContent, which the base class makes return the response
		// stream.
		waitUntil(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.doctor_photo)).getDrawable() != null);

		search(doctors, "李静");
		waitRows(list, 1);
		search(doctors, "lj"); // pinyin initials: 李静 LJ and 刘建国 LJG
		waitRows(list, 2);
		assertEquals("刘建国", ((Map<?, ?>) list.getItemAtPosition(1)).get("ysmc"));
		search(doctors, "xyz");
		// A search with no match shows noinfo_linly and leaves the list empty.
		waitUntil(() -> doctors.findViewById(R.id.noinfo_linly).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());

		search(doctors, "");
		// An empty search restores the first page of eight; row 3 is Y004 at H01, the doctor whose
		// sessions BookingTest books.
		tapWhenLoaded(list, 8, 3);
		Intent row = shadowOf(doctors).getNextStartedActivity();
		assertEquals(DoctorInforActivity.class.getName(), row.getComponent().getClassName());
		assertEquals("Y004", row.getStringExtra("YSDM"));
		assertEquals("H01", row.getStringExtra("HOSPID"));
	}

	private static void search(DoctorListActivity doctors, String words) {
		((TextView) doctors.findViewById(R.id.search_edit)).setText(words);
		doctors.findViewById(R.id.searchButton).performClick();
	}

	@Test
	public void doctorPage() {
		DoctorListActivity doctors = fromHome("医生查询", DoctorListActivity.class);
		tapWhenLoaded(list(doctors), 8, 0);
		DoctorInforActivity doctor = next(doctors, DoctorInforActivity.class);
		WorkTimeView31 grid = (WorkTimeView31) doctor.findViewById(R.id.worktimeview_detaildoctor);
		ImageView photo = (ImageView) doctor.findViewById(R.id.detaildoctor_photo_img);
		waitUntil(() -> grid.getVisibility() == View.VISIBLE && photo.getDrawable() != null);
		assertEquals("张明远", text(doctor, R.id.doctor_name));
		assertEquals("心血管内科", text(doctor, R.id.doctor_section));
		assertEquals("主任医师", text(doctor, R.id.doctor_position));
		assertEquals("江城市第一人民医院", text(doctor, R.id.doctor_hospital));
		assertEquals("擅长 ：高血压、冠心病、心律失常", text(doctor, R.id.doctor_goodat));

		// Two weeks of Mon am/pm, Wed am (stopped), Fri am (full), Sat am: 14 rows of 50 px, columns of 106.
		assertEquals(50, grid.mCellHeight);
		assertEquals(10, grid.getWorktimes().size());
		// A bitmap of the grid's size; Robolectric's ShadowCanvas records the draw calls as text,
		// which the asserts search.
		Canvas canvas = new Canvas(Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888));
		grid.draw(canvas);
		String drawn = shadowOf(canvas).getDescription();
		Set<String> counts = new HashSet<String>();
		// Each drawn text becomes text@x,y with integer coordinates, for exact matching.
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent t = shadowOf(canvas).getDrawnTextEvent(i);
			counts.add(t.text + "@" + (int) t.x + "," + (int) t.y);
		}
		Worktime open = null;
		for (Worktime w : grid.getWorktimes()) {
			boolean stopped = w.ztbz.equals("-1"), full = w.yuhao.equals("0");
			// Morning is column 1 and afternoon column 2, and day d starts at (d-1)*50. Example:
			// an afternoon on day 3 puts the icon at (2*106+23, 100+9) = (235,109) and the count
			// at (247,133).
			int col = w.bcmc.equals("上午") ? 1 : 2, top = (w.day - 1) * 50;
			String icon = stopped ? "tingzhen" : full ? "full" : "quick";
			assertTrue(drawn, drawn.contains("yuyue_" + icon + "_btn_nor at (" + (col * 106 + 23) + "," + (top + 9) + ")"));
			// A stopped session draws no count; the others draw yuhao, which is "0" when full.
			assertEquals(!stopped, counts.contains(w.yuhao + "@" + (col * 106 + 35) + "," + (top + 33)));
			// open ends as the last session that is neither stopped nor full; the taps below need
			// one to exist.
			if (!stopped && !full) open = w;
		}

		doctor.findViewById(R.id.goodat_frame_detaildoctor).performClick();
		AlertDialog goodAt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("高血压、冠心病、心律失常", shadowOf(goodAt).getMessage().toString());

		// The tap lands in the middle of open's cell: 1.5 or 2.5 cell widths across, half a row
		// into its day.
		float x = grid.mCellWidth * (open.bcmc.equals("上午") ? 1.5f : 2.5f), y = (open.day - 0.5f) * 50;
		grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Intent session = shadowOf(doctor).getNextStartedActivity();
		assertEquals(SelectRegTimeActivity.class.getName(), session.getComponent().getClassName());
		assertEquals(open.pbid, session.getStringExtra("PBID"));
		// The upper part of the row below is the next day's (empty) cell: it opens nothing.
		grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, open.day * 50 + 5, 0));
		// That tap, 5 px below the cell's row, starts no activity.
		assertNull(shadowOf(doctor).getNextStartedActivity());

		open.yuhao = "0"; // booked up since: redrawn, the grid no longer opens it
		// Redrawing is what makes the grid take up the changed yuhao; the same tap then starts
		// nothing.
		grid.draw(canvas);
		grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		assertNull(shadowOf(doctor).getNextStartedActivity());
	}

	/** Waits until the screen closes its progress dialog; returns the last toast. */
	private static String toastOnceDialogClosed(Activity a) {
		// Waits on the dialog MainDialog holds for a; closing it afterwards keeps it from carrying
		// over to the next screen checked here.
		waitUntil(() -> !MainDialog.getProDialog(a).isShowing());
		MainDialog.closeProgressDialog();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void serverErrorsAreShown() throws Exception {
		// Every request gets this reply, succflag "-1" with a retmsg, and each screen must show
		// retmsg as a toast.
		serverReplies("{\"head\":{\"succflag\":\"-1\",\"retmsg\":\"系统维护中\"},\"body\":{}}");
		Activity guide = Robolectric.buildActivity(HospitalGuideActivity.class).setup().get();
		assertEquals("系统维护中", toastOnceDialogClosed(guide));
		Intent h01 = new Intent(guide, HospitalInfoActivity.class).putExtra("HOSPID", "H01");
		assertEquals("系统维护中", toastOnceDialogClosed(Robolectric.buildActivity(HospitalInfoActivity.class, h01).setup().get()));
		Intent all = new Intent(guide, DoctorListActivity.class).putExtra("HOSPID", "").putExtra("DEPTID", "0");
		assertEquals("系统维护中", toastOnceDialogClosed(Robolectric.buildActivity(DoctorListActivity.class, all).setup().get()));
	}

	@Test
	public void illnessGuide() {
		IllnessGuideActivity guide = Robolectric.buildActivity(IllnessGuideActivity.class).setup().get();
		ListView list = (ListView) guide.findViewById(R.id.myListView);
		waitUntil(() -> list.getCount() == 10);
		// A letter header shows only on the first illness of each initial; null marks rows that
		// share the previous row's letter.
		String[] headers = { "B", "F", "G", null, null, "L", "W", "X", null, "Y" };
		for (int i = 0; i < 10; i++) {
			ViewGroup section = (ViewGroup) list.getAdapter().getView(i, null, list).findViewById(R.id.section);
			assertEquals(headers[i] == null ? View.GONE : View.VISIBLE, section.getVisibility());
			if (headers[i] != null) assertEquals(headers[i], ((TextView) section.getChildAt(0)).getText().toString());
		}
		View bar = guide.findViewById(R.id.sideBar);
		// The bar has 27 equal letter bands, so 7.5/27 of its height is the middle of the eighth
		// band, G; the touch must scroll the list to the first G row, position 2.
		float g = bar.getHeight() * 7.5f / 27; // "#ABCDEFG": G is the 8th of 27 letters
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, g, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getFirstVisiblePosition());

		// Row 6 is the first row under W.
		list.performItemClick(null, 6, 0); // 胃炎: its doctors only
		DoctorListActivity doctors = next(guide, DoctorListActivity.class);
		waitRows(list(doctors), 2);
		assertEquals("李静", ((Map<?, ?>) list(doctors).getItemAtPosition(0)).get("ysmc"));
		assertEquals("杨帆", ((Map<?, ?>) list(doctors).getItemAtPosition(1)).get("ysmc"));

		// no server: the dialog closes with the network-error message (the worker thread threw)
		serverDown();
		// serverDown moves IP to an address where nothing listens; the worker's connection failure
		// must end as this toast.
		Robolectric.buildActivity(IllnessGuideActivity.class).setup();
		waitUntil(() -> "网络连接异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void goodAtShowsIntroductionAndGoodAt() {
		// Both texts come in as extras and are shown unchanged.
		Intent intent = new Intent().putExtra("YSJS", "从事心血管内科临床工作 25 年。").putExtra("SCJB", "高血压、冠心病");
		Activity a = Robolectric.buildActivity(DoctorGoodAtActivity.class, intent).setup().get();
		assertEquals("从事心血管内科临床工作 25 年。", text(a, R.id.detaildoc_intro));
		assertEquals("高血压、冠心病", text(a, R.id.detaildoc_goodat));
		assertNull(a.findViewById(R.id.back)); // no title bar whose 返回 nothing binds
	}

	@Test
	public void collectionOpens() {
		Activity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		// Only checks that the screen opens, is shown and is not finishing.
		assertTrue(!a.isFinishing() && a.getWindow().getDecorView().isShown());
	}
}
