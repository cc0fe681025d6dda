/*
 * Robolectric test of the update flow against HospitalServer, all on one MainActivity. The first
 * step is an automatic check at start when the "ischeck" preference is "0". The second is a manual
 * check from ConfigsActivity that downloads the file and starts the package installer. The third
 * is a check against an equal server version, which only shows a toast. The last is an offered
 * file that cannot be fetched, which closes the download dialog with an error toast. Dialogs are
 * told apart by object identity, and the server version is restored in finally so later tests see
 * the update again.
 */
package cn.com.veltanix.mobile.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import cn.com.veltanix.mobile.hospital.moveView.MainActivity;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.sys.ConfigsActivity;

import java.io.File;
import java.nio.file.Files;

import hospitalserver.HospitalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check at start and from the settings screen, with a newer version on the server and without. */
public class UpdateCheckTest extends AppTestBase {

	/**
	 * Each call opens the settings screen through MainActivity's ITEM0 menu item and returns the
	 * newly started ConfigsActivity.
	 */
	private ConfigsActivity configs(MainActivity main) {
		shadowOf(main).clickMenuItem(MainActivity.ITEM0);
		return next(main, ConfigsActivity.class);
	}

	@Test
	public void updateOfferedAndDownloadedOrUpToDate() throws Exception {
		// The server offers version 2 (installed: 1). With automatic checks on, the start offers it.
		RuntimeEnvironment.getApplication().getSharedPreferences("checkvalue", 0).edit().putString("ischeck", "0").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog atStart = ShadowAlertDialog.getLatestAlertDialog();
		// Declining the offer keeps this dialog as a reference, so the wait below can spot the
		// next dialog by identity.
		atStart.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// From the settings: the notice, then the download with its progress, then the installer.
		ConfigsActivity configs = configs(main);
		configs.findViewById(R.id.update).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != atStart);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The start-up offer and the manual check must show the same message.
		assertEquals(shadowOf(atStart).getMessage(), shadowOf(notice).getMessage());
		assertEquals("检测到新版本，立即更新吗？", shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted, so the download dialog is the latest one when it
		// is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar progress = (ProgressBar) download.findViewById(R.id.update_progress);
		waitUntil(() -> shadowOf(configs).peekNextStartedActivity() != null);
		Intent install = shadowOf(configs).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("hospital-update.apk", apk.getName());
		// The saved file must hold exactly the bytes the server serves for version 2, which proves
		// the download was written rather than merely named.
		assertEquals("PK\3\4 placeholder update file of the hospital server stand-in, version 2",
				new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		// The bar must end at 100 and the dialog must have closed itself once the installer was
		// started.
		assertEquals(100, progress.getProgress());
		assertFalse(download.isShowing());

		// The server's version is not newer: "up to date".
		HospitalServer.setVersion(1);
		try {
			configs(main).findViewById(R.id.update).performClick();
			waitUntil(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(download, ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			HospitalServer.setVersion(2);
		}

		// The file it offers can't be fetched: the download dialog closes and says so, nothing is installed.
		serverReplies("{\"head\":{\"succflag\":\"0\"},\"body\":{\"version\":\"2\",\"name\":\"hospital-update.apk\","
				+ "\"url\":\"http://" + HospitalServer.HOST + ":1/hospital-update.apk\",\"size\":\"10\"}}");
		// The canned reply points the download at port 1, and the test expects that download to
		// fail.
		ConfigsActivity again = configs(main);
		again.findViewById(R.id.update).performClick();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != download);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog failing = ShadowAlertDialog.getLatestAlertDialog();
		waitUntil(() -> !failing.isShowing() && "网络连接异常，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// No installer intent may be queued after a failed download.
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}
}
