/*
 * Drives booking, the booking history and the account screens end to end against the server's data
 * for user testuser. Each test builds activities with Robolectric, follows the intents they start
 * through next or started, and waits for server answers through waitUntil, ok and toastSaying.
 * loginFirst plays the round trip a protected screen makes through LoginActivity while logged out.
 * It returns the same controller, so later pause and resume calls act on the screen a user would
 * see again. The tests that change the address or the password set them back at the end, since the
 * server keeps them for later tests.
 */
package cn.com.veltanix.mobile.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.moveView.MainActivity;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.registered.RegisterActivity;
import cn.com.veltanix.mobile.hospital.ui.registered.RegisterSureActivity;
import cn.com.veltanix.mobile.hospital.ui.registered.SelectRegTimeActivity;
import cn.com.veltanix.mobile.hospital.ui.user.AlertPasswordActivity;
import cn.com.veltanix.mobile.hospital.ui.user.CompleteInformationActivity;
import cn.com.veltanix.mobile.hospital.ui.user.LoginActivity;
import cn.com.veltanix.mobile.hospital.ui.user.PersonalInformationActivity;
import cn.com.veltanix.mobile.hospital.ui.user.RegisteredHistoryActivity;
import cn.com.veltanix.oasis.evolution1.mobile.comm.NetTool;

import com.veltanix.common.Security;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a time, the booking history and the account screen. */
public class BookingTest extends AppTestBase {
	/** Next Tuesday: doctor Y004 刘建国 (H01, 骨科) works both half-days, 6 places each. */
	private static final String DAY = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.TUESDAY)).toString();

	/** The extras WorkTimeView31 gives a tapped open session of Y004 on DAY (bc "1" morning, "2" afternoon). */
	private static Intent session(Class<?> cls, String bc) {
		// Rebuilds by hand the extras a tapped session carries, so the booking screens can be
		// opened without going through the doctor page.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		// PBID joins the doctor code, DAY without dashes and bc: for DAY yyyy-MM-dd and bc "1" it
		// reads Y004-yyyyMMdd-1.
		String[] extras = { "PBID", "Y004-" + DAY.replace("-", "") + "-" + bc, "JZRQ", DAY, "BCMC", bc.equals("1") ? "上午" : "下午",
				"BCBM", bc, "BZKSDM", "0202", "BZKSMC", "骨科", "YSDM", "Y004", "YSMC", "刘建国", "YYMC", "江城市第一人民医院", "HOSPID", "H01" };
		// The array alternates key and value, so k steps by two and extras[k + 1] is the value for
		// extras[k].
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		return i;
	}

	/**
	 * Opens cls logged out: it asks for login first. Logs in there as testuser; the login screen
	 * brings the same screen back to the front (the platform's part: onNewIntent and resume).
	 */
	private static <T extends Activity> ActivityController<T> loginFirst(Class<T> cls, Intent intent, boolean autoLogin) {
		// With no session, setup() makes the screen start LoginActivity at once; that intent is
		// kept as toLogin for the real login below.
		ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
		Intent toLogin = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// Resuming while still logged out must ask again, and only once: the null from
		// peekNextStartedActivity shows no second login intent was queued.
		screen.pause().resume(); // back from the login screen, not logged in: it asks again
		assertEquals(LoginActivity.class.getName(), started(screen.get()));
		assertNull(shadowOf(screen.get()).peekNextStartedActivity()); // one login screen each time
		// The login screen is built from the intent the screen sent, with whatever extras that
		// intent carries.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((TextView) login.findViewById(R.id.userName)).setText("testuser");
		((TextView) login.findViewById(R.id.password)).setText("123456");
		((CheckBox) login.findViewById(R.id.automaticLogin)).setChecked(autoLogin);
		// autoLogin only sets the check box; tests read the outcome back through
		// AppContext.configs.
		login.findViewById(R.id.sign_in).performClick();
		// Login answers on another thread, and its result is the intent that brings cls back.
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent back = shadowOf(login).getNextStartedActivity();
		assertEquals(cls.getName(), back.getComponent().getClassName());
		// The flags must be exactly these two, so the existing instance receives the intent in
		// onNewIntent instead of a new one being created.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
		// Stopping, delivering the intent, then restarting and resuming mirrors how the platform
		// brings an existing activity back to the front; the controller still wraps the first
		// screen.
		return screen.pause().stop().newIntent(back).restart().resume();
	}

	/** The class of the activity that from started last. */
	private static String started(Activity from) {
		// Consumes the next intent like next does, but returns only its class name and creates no
		// activity.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** Waits for the dialog with that message and presses its OK. */
	private static void ok(String message) {
		// The dialog must be showing and carry exactly this message, so an older dialog still
		// recorded as the latest does not satisfy the wait.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		// After the click the looper idles, so the button's follow-up work has run before the
		// caller checks anything.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void toastSaying(String text) {
		// Only the newest toast is compared, and its text must match exactly.
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the history's list popup and picks the list named so. */
	private static void switchTo(RegisteredHistoryActivity history, String name) {
		history.findViewById(R.id.regtype).performClick();
		// The popup's content is a ViewGroup whose first child is the ListView of list names.
		ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView popup = (ListView) content.getChildAt(0);
		// Clicks every row whose item equals name: with unique names that is one click, and a name
		// that is not found clicks nothing.
		for (int i = 0; i < popup.getCount(); i++) if (name.equals(popup.getItemAtPosition(i))) popup.performItemClick(null, i, i);
	}

	/** The row of the history list whose time is yysj, or -1. */
	private static int rowOf(ListView list, String yysj) {
		// Rows keep YYSJ with its label in front, so the time DAY + " 08:20" is matched as "预约时间
		// ：" followed by that text.
		for (int i = 0; i < list.getCount(); i++)
			if (("预约时间 ：" + yysj).equals(((Map<?, ?>) list.getItemAtPosition(i)).get("YYSJ"))) return i;
		return -1;
	}

	/** Fills in the old, the new and the confirmed password and presses 确认修改. */
	private static void changePassword(AlertPasswordActivity screen, String... passwords) {
		int[] fields = { R.id.old_password, R.id.set_password, R.id.confirm_password };
		// passwords must hold at least three values, taken in field order: old, new, confirm.
		for (int i = 0; i < fields.length; i++) ((TextView) screen.findViewById(fields[i])).setText(passwords[i]);
		screen.findViewById(R.id.bottom_button2).performClick();
	}

	@Test
	public void bookFromAnOpenSession() {
		// Opens the morning session ("1") of DAY as the doctor page would.
		SelectRegTimeActivity times = Robolectric.buildActivity(SelectRegTimeActivity.class, session(SelectRegTimeActivity.class, "1")).setup().get();
		// 刷新 tapped again while a load runs: each time once.
		times.findViewById(R.id.reflash).performClick();
		// The second tap comes while the first load may still run; the count of 6 below shows that
		// the rows were not added twice.
		times.findViewById(R.id.reflash).performClick();
		ListView list = (ListView) times.findViewById(android.R.id.list);
		// Waiting for the loader thread to end before idling means all its posted results are
		// applied when the count is read.
		assertNoThreadIn(SelectRegTimeActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, list.getCount());
		// Row 1, at 08:20, is the slot booked below; the confirmation shows it with seconds added.
		assertEquals("08:20", ((Map<?, ?>) list.getItemAtPosition(1)).get("YYSJ"));
		list.performItemClick(null, 1, 1);

		// Logged out: RegisterActivity asks for login first, then comes back with the session's fields.
		ActivityController<RegisterActivity> screen = loginFirst(RegisterActivity.class, shadowOf(times).getNextStartedActivity(), false);
		RegisterActivity register = screen.get();
		// After login the form is filled from the logged-in user's own details.
		assertEquals("testuser", text(register, R.id.login_name));
		assertEquals("李华", text(register, R.id.real_name));
		assertEquals("110101198506121234", text(register, R.id.id_card));
		assertEquals("13800138000", text(register, R.id.tel));

		// A bad ID card is refused.
		((TextView) register.findViewById(R.id.id_card)).setText("110101198506121235");
		// The card differs from the valid one only in its last digit; it is refused before
		// anything is started, as the null next intent shows.
		register.findViewById(R.id.register_commit).performClick();
		assertEquals("身份证号不正确,请重新填写", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(register).peekNextStartedActivity());

		// An earlier patient from B010 (李华, then 李芳).
		waitUntil(() -> register.findViewById(R.id.choose_otherUserInfo).hasOnClickListeners());
		// The chooser gets its listener only once the earlier patients have loaded, hence the wait
		// above; row 1 of the dialog list is the second patient.
		register.findViewById(R.id.choose_otherUserInfo).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		assertEquals("李芳", text(register, R.id.real_name));
		assertEquals("110101198803082462", text(register, R.id.id_card));
		register.findViewById(R.id.register_commit).performClick();

		RegisterSureActivity sure = next(register, RegisterSureActivity.class);
		// The register screen comes back to the front later; its fields must keep the chosen
		// patient rather than reload the logged-in user's.
		screen.pause().resume(); // back from the confirmation, later: the patient chosen stays
		assertEquals("李芳", text(register, R.id.real_name));
		assertEquals("李芳", text(sure, R.id.userName));
		assertEquals("女", text(sure, R.id.sex));
		assertEquals("110101198803082462", text(sure, R.id.IdCardNo));
		assertEquals("江城市第一人民医院", text(sure, R.id.hospital));
		assertEquals("骨科", text(sure, R.id.section));
		assertEquals("刘建国", text(sure, R.id.doctor));
		// The slot time gains seconds on this screen: 08:20 shows as DAY 08:20:00.
		assertEquals(DAY + " 08:20:00", text(sure, R.id.time));
		sure.findViewById(R.id.sure).performClick();
		ok("预约成功，点击确定前往预约信息列表!");

		RegisteredHistoryActivity history = next(sure, RegisteredHistoryActivity.class);
		ListView bookings = (ListView) history.findViewById(android.R.id.list);
		// The history loads in the background; the wait ends when the new booking's row appears.
		waitUntil(() -> rowOf(bookings, DAY + " 08:20") >= 0);

		// The same time again: the server's message.
		sure.findViewById(R.id.sure).performClick();
		// sure is still alive after next, so a second tap books the same slot again and the
		// refusal arrives as a toast.
		toastSaying("该时间已被预约");
	}

	@Test
	public void selectTimeShowsTheServersRefusal() {
		// Y001 has stopped next Wednesday morning's session.
		String wednesday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.WEDNESDAY)).toString().replace("-", "");
		// Only PBID is passed; the server's refusal for a stopped session must arrive as a toast.
		Robolectric.buildActivity(SelectRegTimeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SelectRegTimeActivity.class).putExtra("PBID", "Y001-" + wednesday + "-1")).setup();
		toastSaying("该班次已停诊");
		// The progress dialog opened for the load must have been closed after the refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void historySwitchesListsAndCancelsAWaitingBooking() {
		// YYJL "1" is the same extra the account screen puts on its history link.
		RegisteredHistoryActivity history = loginFirst(RegisteredHistoryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisteredHistoryActivity.class).putExtra("YYJL", "1"), false).get();
		ListView list = (ListView) history.findViewById(android.R.id.list);

		// The popup switches to seen / cancelled / missed.
		String[][] lists = { { "已就诊列表", "状        态 ：已就诊" }, { "预约取消列表", "状        态 ：您已于 " }, { "失约列表", "状        态 : 已失约" } };
		// Each pair is a list's popup name and the prefix its rows' STATE begins with; the wait
		// proves the rows really changed, and the title must follow.
		for (String[] l : lists) {
			switchTo(history, l[0]);
			waitUntil(() -> list.getCount() > 0 && String.valueOf(((Map<?, ?>) list.getItemAtPosition(0)).get("STATE")).startsWith(l[1]));
			assertEquals(l[0], text(history, R.id.title));
		}
		// 刷新 tapped again while a load runs: the one missed booking once.
		history.findViewById(R.id.reflash).performClick();
		// After the loop the missed list is shown; two quick refreshes must still leave its single
		// row once.
		history.findViewById(R.id.reflash).performClick();
		assertNoThreadIn(RegisteredHistoryActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());

		// A booking made on the confirmation screen waits; a long press cancels it.
		Intent book = session(RegisterSureActivity.class, "2").putExtra("FZXH", "1").putExtra("YYSJ", DAY + " 14:00:00")
				.putExtra("brxm", "李华").putExtra("sfzhm", "110101198506121234").putExtra("brxb", "1").putExtra("csny", "1985-06-12");
		// The intent carries the afternoon session's extras plus FZXH, YYSJ and the patient fields
		// brxm, sfzhm, brxb and csny, as the booking screens pass them on.
		RegisterSureActivity sure = Robolectric.buildActivity(RegisterSureActivity.class, book).setup().get();
		sure.findViewById(R.id.sure).performClick();
		ok("预约成功，点击确定前往预约信息列表!");
		RegisteredHistoryActivity waiting = next(sure, RegisteredHistoryActivity.class);
		ListView rows = (ListView) waiting.findViewById(android.R.id.list);
		waitUntil(() -> rowOf(rows, DAY + " 14:00") >= 0);
		int row = rowOf(rows, DAY + " 14:00");
		// The long-click listener is called directly with the row's position as both position and
		// id; the view argument is null.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, row, row);
		// The first dialog asks for confirmation; its OK sends the cancellation, whose success
		// comes back as a toast.
		ok("您想取消此预约吗?");
		toastSaying("预约已成功取消");

		// After cancelling, the screen starts a fresh history screen, on whose cancelled list the
		// slot must appear.
		RegisteredHistoryActivity after = next(waiting, RegisteredHistoryActivity.class);
		switchTo(after, "预约取消列表");
		ListView cancelled = (ListView) after.findViewById(android.R.id.list);
		waitUntil(() -> rowOf(cancelled, DAY + " 14:00") >= 0);
	}

	/** Logs in as testuser; then the same user logs in on another device: the server issues a new key, this one's is stale. */
	private static void loginWithAStaleKey() {
		login("testuser", "123456");
		// Builds an A002 login request the way the app sends one: the JSON encrypted with
		// Security.encryptionDes and its MD5 as zy. Sending it straight through NetTool makes the
		// server issue a new key, so the session that login() stored becomes stale.
		String a002 = Security.encryptionDes("{\"head\":{\"trcode\":\"A002\"},\"body\":{\"yhm\":\"testuser\",\"mm\":\"123456\"}}", "DES_KEY_PLACEHOLDER");
		// Uses the same IP and port 8080 as the app, so the request reaches the server the app is
		// pointed at.
		NetTool.sendTxt("http://" + ConfigsParam.IP + ":8080/wsyy/ComService?yhm=testuser&jym=A002&bwnr=" + a002 + "&zy=" + Security.encryptionMd5(a002));
	}

	@Test
	public void historyLogsOutOnMinus2() {
		loginWithAStaleKey();
		// The history's first request uses the stale key; the reply must make the app show this
		// message, drop the session, turn auto-login off and start LoginActivity.
		RegisteredHistoryActivity history = Robolectric.buildActivity(RegisteredHistoryActivity.class).setup().get();
		ok("登录已失效，请重新登录");
		assertNull(AppContext.userSession);
		assertFalse(AppContext.configs.isIfAutoLogin());
		assertEquals(LoginActivity.class.getName(), started(history));
	}

	@Test
	public void changePasswordClosesOnMinus2() {
		// The screen needs the session: Back from the login screen doesn't lead to it with none.
		loginWithAStaleKey();
		// Built directly while the stale session exists; the password request with the old key is
		// what triggers the logout.
		AlertPasswordActivity change = Robolectric.buildActivity(AlertPasswordActivity.class).setup().get();
		changePassword(change, "123456", "abc123", "abc123");
		ok("登录已失效，请重新登录");
		assertEquals(LoginActivity.class.getName(), started(change));
		// Unlike the history screen, this screen also finishes itself after sending the user to
		// log in.
		assertTrue(change.isFinishing());
	}

	@Test
	public void accountShowsUserCompletesInformationAndLogsOut() {
		// No intent is given, and auto-login is turned on so the tests can check whether later
		// steps keep it.
		ActivityController<PersonalInformationActivity> screen = loginFirst(PersonalInformationActivity.class, null, true);
		PersonalInformationActivity account = screen.get();
		assertEquals("李华", text(account, R.id.real));
		assertEquals("13800138000", text(account, R.id.telephone));
		assertEquals("110101198506121234", text(account, R.id.idcardinfo));
		// The current address is kept so the loop below can write it back at the end.
		String address = text(account, R.id.addressinfo);

		account.findViewById(R.id.user_order_number).performClick();
		Intent history = shadowOf(account).getNextStartedActivity();
		assertEquals(RegisteredHistoryActivity.class.getName(), history.getComponent().getClassName());
		// The history link marks itself with YYJL "1".
		assertEquals("1", history.getStringExtra("YYJL"));

		// Complete information: a bad phone number is refused; a new address is saved (then set back).
		account.findViewById(R.id.alert_information).performClick();
		CompleteInformationActivity info = next(account, CompleteInformationActivity.class);
		((TextView) info.findViewById(R.id.tel)).setText("1380013800");
		// The number has only ten digits and is refused locally with a toast.
		info.findViewById(R.id.edit_commit).performClick();
		assertEquals("手机号不正确,请重新填写", ShadowToast.getTextOfLatestToast());
		((TextView) info.findViewById(R.id.tel)).setText("13800138000");
		// Two rounds: first a new address, then the original, so the server ends as it began; each
		// save starts MainActivity, and the resumed account screen must show the saved address.
		for (String dz : new String[] { "江城市解放路 2 号", address }) {
			((TextView) info.findViewById(R.id.address)).setText(dz);
			info.findViewById(R.id.edit_commit).performClick();
			ok("修改成功，点击确定返回主界面");
			assertEquals(MainActivity.class.getName(), started(info));
			screen.pause().resume();
			assertEquals(dz, text(account, R.id.addressinfo));
		}
		// Saving information keeps the saved login, whereas a password change clears it.
		assertTrue(AppContext.configs.isIfAutoLogin()); // the saved login stays
		assertEquals("123456", AppContext.configs.getPassword());

		// Clicking nomorl clears the session and starts MainActivity.
		account.findViewById(R.id.nomorl).performClick();
		assertNull(AppContext.userSession);
		assertEquals(MainActivity.class.getName(), started(account));
	}

	@Test
	public void changePasswordRefusesAWrongOldOneAndLogsOut() {
		PersonalInformationActivity account = loginFirst(PersonalInformationActivity.class, null, true).get();
		assertTrue(AppContext.configs.isIfAutoLogin());
		account.findViewById(R.id.alert_password).performClick();
		AlertPasswordActivity change = next(account, AlertPasswordActivity.class);
		// A wrong old password is refused with a toast and the screen stays open for the retry.
		changePassword(change, "654321", "abc123", "abc123");
		toastSaying("原密码错误");
		changePassword(change, "123456", "abc123", "abc123");
		ok("密码修改成功，请重新登陆");
		// A successful change clears both the session and the saved auto-login.
		assertNull(AppContext.userSession);
		assertFalse(AppContext.configs.isIfAutoLogin());
		assertEquals(MainActivity.class.getName(), started(change));

		// The new password logs in; the old one is set back for the other tests.
		login("testuser", "abc123");
		// A new AlertPasswordActivity under the new login changes the password back, so later
		// tests can still log in with 123456.
		changePassword(Robolectric.buildActivity(AlertPasswordActivity.class).setup().get(), "abc123", "123456", "123456");
		ok("密码修改成功，请重新登陆");
	}
}
