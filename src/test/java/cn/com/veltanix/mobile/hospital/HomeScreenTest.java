/*
 * Robolectric tests of MainActivity that build it fully, then check its clickable surface. The
 * scroll view is walked depth-first to pair menu titles with the views that open them, and each
 * pair must start the expected screen with the same fixed extras. The tests also cover the ad
 * slider's dot state, the support-phone line and the logged-out login button. They also drive the
 * options menu, including the exit dialog, which both the menu and Back must raise.
 */
package cn.com.veltanix.mobile.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.veltanix.mobile.hospital.moveView.MainActivity;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.doctor.DoctorListActivity;
import cn.com.veltanix.mobile.hospital.ui.doctor.SectionsListActivity;
import cn.com.veltanix.mobile.hospital.ui.hospital.HospitalGuideActivity;
import cn.com.veltanix.mobile.hospital.ui.sys.ConfigsActivity;
import cn.com.veltanix.mobile.hospital.ui.user.LoginActivity;
import cn.com.veltanix.mobile.hospital.ui.user.PersonalInformationActivity;
import cn.com.veltanix.mobile.hospital.ui.user.RegisteredHistoryActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen, its menu entries, the ad slider, the options menu and Back. */
public class HomeScreenTest extends AppTestBase {

	/**
	 * setup() runs the activity through create, start and resume, so its views exist before any
	 * findViewById.
	 */
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The menu entries in the order they are laid out: title text and the view that opens them. */
	private static void collectEntries(View v, List<TextView> titles, List<View> buttons) {
		// TextView is tested before ViewGroup and before the listener check, so a Button (a
		// TextView subclass) lands in titles, never in buttons. A ViewGroup with its own listener
		// is descended into rather than added. Only clickable views that are neither, such as
		// image views, count as buttons.
		if (v instanceof TextView) {
			titles.add((TextView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectEntries(((ViewGroup) v).getChildAt(i), titles, buttons);
			}
		} else if (v.hasOnClickListeners()) {
			buttons.add(v);
		}
	}

	@Test
	public void homeScreenShowsMenuAdsPhoneAndLogin() {
		MainActivity activity = start();
		List<TextView> titles = new ArrayList<TextView>();
		List<View> buttons = new ArrayList<View>();
		collectEntries(activity.findViewById(R.id.scrollview), titles, buttons);
		String[] expected = { "医院查询", "科室查询", "医生查询", "预约历史", "账户信息" };
		Class<?>[] screens = { HospitalGuideActivity.class, SectionsListActivity.class,
				DoctorListActivity.class, RegisteredHistoryActivity.class, PersonalInformationActivity.class };
		// Only the title count is asserted. Titles and buttons are paired purely by index, so the
		// i-th clickable view found must belong to the i-th title in layout order.
		assertEquals(expected.length, titles.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], titles.get(i).getText().toString());
			buttons.get(i).performClick();
			// getNextStartedActivity removes the intent from the shadow's queue, so each click is
			// checked on its own. A click that starts nothing gives null and fails on the next
			// line.
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("0", next.getStringExtra("DEPTID"));
			assertEquals("B003", next.getStringExtra("JYM"));
		}

		// The ad slider: one dot per screen, the current one disabled; tapping a dot moves to it.
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.llayout);
		// Two dots mean two slider pages. The disabled dot marks the page shown, and tapping dot 1
		// must move that mark from dot 0 to dot 1.
		assertEquals(2, dots.getChildCount());
		assertFalse(dots.getChildAt(0).isEnabled());
		dots.getChildAt(1).performClick();
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());

		TextView phone = (TextView) activity.findViewById(R.id.image_telephone1);
		// The expected text is built from the loaded configuration at run time, so the test
		// follows whatever telephone that configuration holds.
		assertEquals("技术支持电话:" + cn.com.veltanix.mobile.hospital.core.AppContext.configs.getTelephone(),
				phone.getText().toString());

		// Logged out: the login button opens LoginActivity.
		((Button) activity.findViewById(R.id.user_login)).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void optionsMenuAboutAndExit() {
		MainActivity activity = start();
		// ITEM0 to ITEM2 are MainActivity's own menu ids, clicked through the shadow without
		// opening the menu.
		shadowOf(activity).clickMenuItem(MainActivity.ITEM0);
		assertEquals(ConfigsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		shadowOf(activity).clickMenuItem(MainActivity.ITEM1);
		// getLatestDialog gives the most recently shown dialog, which here is the about box raised
		// by ITEM1.
		AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String text = shadowOf(about).getMessage().toString();
		// The about message must arrive with its line breaks turned into real newlines, with no
		// literal break tags left in the text.
		assertTrue(text.contains("\n"));
		assertFalse(text.contains("<br>"));

		// 退出 shows the exit dialog, Cancel keeps the app; Back shows it again and OK finishes it.
		shadowOf(activity).clickMenuItem(MainActivity.ITEM2);
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the click posted, so the dismissal has happened
		// before isShowing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());
		// The check after this key event is made on the same dialog object. Back must therefore
		// re-show the dialog the menu created rather than a new one.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(exit.isShowing());
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
