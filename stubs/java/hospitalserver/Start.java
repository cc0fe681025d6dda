/*
 * Stand-in for the device that hosts the app: the start of the program here. It starts the
 * hospital server stand-in, then launches MainActivity in Robolectric (the app's host) and prints
 * what the home screen shows. A start, not a test: run it with `mvn -q test-compile exec:exec`.
 */
package hospitalserver;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.veltanix.mobile.hospital.moveView.MainActivity;
import cn.com.veltanix.mobile.hospital.ui.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * main starts the server, then runs this test under Robolectric, which builds MainActivity, waits
 * a second and idles the main looper so posted work runs. It prints the home screen's texts and
 * exits 0 only on success.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		HospitalServer.start();
		Result result = new JUnitCore().run(Start.class);
		for (org.junit.runner.notification.Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launchMainActivity() throws InterruptedException {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Thread.sleep(1000);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ViewGroup ads = (ViewGroup) activity.findViewById(R.id.ScrollLayout);
		System.out.println("== 首页 (MainActivity) ==");
		System.out.println("广告: " + ads.getChildCount() + " 屏");
		System.out.println(((TextView) activity.findViewById(R.id.image_telephone1)).getText());
		TextView login = (TextView) activity.findViewById(R.id.user_login);
		System.out.println("登录按钮: " + (login.getText().length() == 0 ? "[登录]" : login.getText()));
		System.out.println("业务菜单:");
		printTexts(activity.findViewById(R.id.scrollview));
	}

	private static void printTexts(View v) {
		if (v instanceof TextView) {
			System.out.println("  " + ((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
