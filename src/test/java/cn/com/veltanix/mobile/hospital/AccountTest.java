/*
 * Drives the account screens end to end under Robolectric: auto-login at start, login with its
 * checks and remembered fields, registration with the SMS code, and password reset and change.
 * Each step types into fields, clicks, then waits for the toast, dialog or next activity that the
 * server's reply should produce. The tests share static state (AppContext.userSession, configs and
 * the preferences). The reset test changes the account's password and then sets it back, because
 * other tests log in with it.
 */
package cn.com.veltanix.mobile.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.moveView.MainActivity;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;
import cn.com.veltanix.mobile.hospital.ui.user.AlertPasswordActivity;
import cn.com.veltanix.mobile.hospital.ui.user.LoginActivity;
import cn.com.veltanix.mobile.hospital.ui.user.PersonalInformationActivity;
import cn.com.veltanix.mobile.hospital.ui.user.RegActivity;
import cn.com.veltanix.mobile.hospital.ui.user.RegSureActivity;
import cn.com.veltanix.mobile.hospital.ui.user.ResetPasswordActivity;

import com.veltanix.common.Security;

import hospitalserver.HospitalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Auto-login at start, login, register and reset password, against the server stand-in. */
public class AccountTest extends AppTestBase {

	/**
	 * Sets the field's text directly, as if pasted; no key events are sent.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The message of the dialog shown last, or null. */
	private static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no alert has been shown yet or the latest one has no message, so a
		// wait can poll this before the reply arrives.
		return d == null || shadowOf(d).getMessage() == null ? null : shadowOf(d).getMessage().toString();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the click posted, such as starting the next screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app starts with testuser's saved name, that password and auto-login on. */
	private static MainActivity startWithAutoLogin(String password) {
		// The preferences are written before onCreate is called again, because AppContext.onCreate
		// reloads configs and sets loginstate from the saved auto-login flag; in the reverse
		// order, the old settings would stay.
		RuntimeEnvironment.getApplication().getSharedPreferences("configs", Context.MODE_PRIVATE).edit()
				.putString("userName", "testuser").putString("password", password).putBoolean("ifAutoLogin", true).commit();
		RuntimeEnvironment.getApplication().onCreate();
		// setup runs the activity lifecycle through resume, which is where MainActivity begins the
		// auto-login.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void autoLoginAtStartWelcomesOrToastsFailure() {
		MainActivity main = startWithAutoLogin("123456");
		// Success needs both: the session set and loginstate back to false.
		waitUntil(() -> AppContext.userSession != null && !AppContext.configs.isLoginstate());
		assertEquals("欢迎您：testuser，进入个人中心！", text(main, R.id.user_login));

		// Clearing the session keeps the first run's login from satisfying the second run's
		// checks.
		AppContext.userSession = null;
		startWithAutoLogin("654321");
		// A wrong saved password ends in a toast, no session, and loginstate reset, so the login
		// no longer shows as in progress.
		waitUntil(() -> "自动登录失败，请手动登陆".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AppContext.userSession);
		assertFalse(AppContext.configs.isLoginstate());

		// a reply that is no message at all ends the auto-login too
		serverReplies("not json");
		MainActivity third = startWithAutoLogin("123456");
		// No toast is expected here, so the test waits for the label to leave its in-progress
		// text.
		waitUntil(() -> !"自动登录中...".equals(text(third, R.id.user_login)));
		assertNull(AppContext.userSession);
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswordThenReturnsToTheAskingScreen() {
		PersonalInformationActivity account = Robolectric.buildActivity(PersonalInformationActivity.class).setup().get();
		LoginActivity login = next(account, LoginActivity.class);
		// Both fields are empty, so the check stops before any request is sent.
		login.findViewById(R.id.sign_in).performClick();
		assertEquals("用户名或密码不能为空！", ShadowToast.getTextOfLatestToast());

		type(login, R.id.userName, "testuser");
		type(login, R.id.password, "654321");
		login.findViewById(R.id.sign_in).performClick();
		waitUntil(() -> "用户名或密码错误,请重试！".equals(dialogText()));
		// A refused login leaves no session.
		assertNull(AppContext.userSession);

		type(login, R.id.password, "123456");
		((CheckBox) login.findViewById(R.id.rememberPD)).setChecked(true);
		((CheckBox) login.findViewById(R.id.automaticLogin)).setChecked(true);
		// With remember and auto-login ticked, a successful login saves the password, and the next
		// login screen reads it back.
		login.findViewById(R.id.sign_in).performClick();
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals("李华", text(next(login, PersonalInformationActivity.class), R.id.real));
		assertTrue(AppContext.configs.isIfRemember());
		assertTrue(AppContext.configs.isIfAutoLogin());
		// the next login screen is filled in from what was remembered
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("testuser", text(again, R.id.userName));
		assertEquals("123456", text(again, R.id.password));
	}

	@Test
	public void progressDialogBelongsToTheScreenThatShowsIt() {
		// Back cancels reset password's dialog, then the screen is closed: the login screen's dialog is its own
		ActivityController<ResetPasswordActivity> reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
		// The dialog is cancelled and its screen destroyed, so the dialog shown next must be
		// created for the login screen, not reused.
		MainDialog.showProgressDialog(reset.get(), "处理中，请稍候...").cancel();
		reset.pause().stop().destroy();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The dialog's context wraps its activity, so the base context is the one compared.
		assertSame(login, ((ContextWrapper) MainDialog.showProgressDialog(login, "登录中，请稍候...").getContext()).getBaseContext());
	}

	@Test
	public void registerRefusesAShortNameThenTakesTheSmsCodeAndLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.registration).performClick();
		RegActivity reg = next(login, RegActivity.class);
		type(reg, R.id.userName, "wang");
		type(reg, R.id.pwd, "wang2024");
		type(reg, R.id.realName, "王芳");
		type(reg, R.id.idCard, "110101199003071233");
		type(reg, R.id.mobileFhone, "13900139000");
		type(reg, R.id.address, "江城市人民路 8 号");
		reg.findViewById(R.id.getVCode).performClick();
		// A four-character name is refused on the device before any code is requested.
		assertEquals("用户名长度不得少于6位", ShadowToast.getTextOfLatestToast());

		// The '&' must be encoded before NetTool splits the query, or the name would be cut there.
		type(reg, R.id.userName, "wang&fang"); // URL-encoded where it goes into a request
		reg.findViewById(R.id.getVCode).performClick();
		waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null);
		RegSureActivity sure = next(reg, RegSureActivity.class);
		// This is the code that the server side issued for that phone number.
		type(sure, R.id.vCode, HospitalServer.smsCode("13900139000"));
		sure.findViewById(R.id.register).performClick();
		waitUntil(() -> "注册成功，点击确定返回主界面".equals(dialogText()));
		// The session keeps the name exactly as typed, '&' included.
		assertEquals("wang&fang", AppContext.userSession.getUserName());
		assertEquals("1990-03-07", AppContext.userSession.getBirthTime());
		ok();
		// Confirming the success dialog returns to MainActivity.
		waitUntil(() -> shadowOf(sure).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(sure).getNextStartedActivity().getComponent().getClassName());
		assertNoThreadIn(RegSureActivity.class);
		// the server finds the new user's key by the name that the request carries: a wrong old password, not a stale login
		AlertPasswordActivity change = Robolectric.buildActivity(AlertPasswordActivity.class).setup().get();
		// wang2025 differs from the registered wang2024, so the expected answer is the refusal of
		// the old password.
		type(change, R.id.old_password, "wang2025");
		type(change, R.id.set_password, "wang2026");
		type(change, R.id.confirm_password, "wang2026");
		change.findViewById(R.id.bottom_button2).performClick();
		waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void regSureToastsARefusedResendAndANetworkError() {
		// RegSureActivity is started directly with the extras the registration screen passes,
		// skipping the form.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RegSureActivity.class).putExtra("sjhm", "13900139001")
				.putExtra("yhm", "zhaolei").putExtra("mm", "zhao2024");
		RegSureActivity sure = Robolectric.buildActivity(RegSureActivity.class, i).setup().get();
		// The reply is DES-encrypted like the server's messages and carries succflag "1"; the
		// toast must show its retmsg text.
		serverReplies(Security.encryptionDes("{\"head\":{\"succflag\":\"1\",\"retmsg\":\"短信发送失败\"}}", "DES_KEY_PLACEHOLDER"));
		sure.findViewById(R.id.resent).performClick();
		waitUntil(() -> "短信发送失败".equals(ShadowToast.getTextOfLatestToast()));

		// With the server unreachable, register must toast the network error and leave no thread
		// behind.
		serverDown();
		type(sure, R.id.vCode, "123456");
		sure.findViewById(R.id.register).performClick();
		waitUntil(() -> "网络连接异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertNoThreadIn(RegSureActivity.class);
	}

	@Test
	public void resetPasswordClosesItsDialogOnAMalformedReply() {
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
		type(reset, R.id.reset_userName, "testuser");
		type(reset, R.id.reset_phoneNum, "13800138000");
		// no message at all; a message without its head
		for (String reply : new String[] { "not json", Security.encryptionDes("{}", "DES_KEY_PLACEHOLDER") }) {
			serverReplies(reply);
			reset.findViewById(R.id.resetpassword_confirm).performClick();
			// Taken right after the click, this is the progress dialog that the failure has to
			// close.
			Dialog progress = ShadowDialog.getLatestDialog();
			waitUntil(() -> !progress.isShowing() && "网络连接异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void resetPasswordRefusesAnotherPhoneAndGivesANewPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.password_reset).performClick();
		ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
		type(reset, R.id.reset_userName, "testuser");
		type(reset, R.id.reset_phoneNum, "13900000000");
		reset.findViewById(R.id.resetpassword_confirm).performClick();
		// A phone number that does not match the account is refused in a dialog.
		waitUntil(() -> "手机号码与用户不符,请重试！".equals(dialogText()));

		type(reset, R.id.reset_phoneNum, "13800138000");
		reset.findViewById(R.id.resetpassword_confirm).performClick();
		waitUntil(() -> dialogText().startsWith("密码重置成功，您的新密码是："));
		// Takes the text between the full-width colon and the next space: "...：ab12cd 请..." gives
		// "ab12cd".
		String password = dialogText().replaceAll("^.*：(\\S+) .*$", "$1");
		ok();
		next(reset, LoginActivity.class);
		// Logging in with the new password proves that the reset took effect on the server.
		login("testuser", password);

		// put the demo user's password back for the other tests (change password, C006)
		AlertPasswordActivity change = Robolectric.buildActivity(AlertPasswordActivity.class).setup().get();
		// The reset password is the old one here, and the new one is 123456 again.
		type(change, R.id.old_password, password);
		type(change, R.id.set_password, "123456");
		type(change, R.id.confirm_password, "123456");
		change.findViewById(R.id.bottom_button2).performClick();
		waitUntil(() -> "密码修改成功，请重新登陆".equals(dialogText()));
	}
}
