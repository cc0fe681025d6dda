/*
 * Gives every Robolectric test a running HospitalServer and no logged-in user, then offers helpers
 * that drive screens against it. Before each test ConfigsParam.IP is pointed at the server's host.
 * serverReplies and serverDown repoint it to neighbouring loopback addresses, one with a
 * fixed-reply server and one with none, and that holds until the next @Before resets it. waitUntil
 * is the shared pump: it idles the main looper and polls a condition while worker threads make
 * their HTTP calls, and login, assertNoThreadIn and the subclasses' helpers all rest on it.
 */
package cn.com.veltanix.mobile.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.com.veltanix.mobile.hospital.core.AppContext;
import cn.com.veltanix.mobile.hospital.core.ConfigsParam;
import cn.com.veltanix.mobile.hospital.ui.R;
import cn.com.veltanix.mobile.hospital.ui.dialog.MainDialog;
import cn.com.veltanix.mobile.hospital.ui.user.LoginActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import hospitalserver.HospitalServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the server stand-in and leaves no login behind; helpers for screens that talk to it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	static {
		// As on Android, URL.getContent() gives the response stream for every type (the JVM's own
		// handlers would give an image as an ImageProducer). Set once per JVM.
		try {
			// setContentHandlerFactory may be set only once per JVM and throws an Error after
			// that, so the catch below lets a later run of this initializer go on with the factory
			// already in place.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
		}
	}

	@Before
	public void startServerLoggedOut() {
		HospitalServer.start();
		// Undoes any redirection that serverReplies or serverDown left from an earlier test.
		ConfigsParam.IP = HospitalServer.HOST;
		// With no session every test starts logged out, so screens that need a login open
		// LoginActivity first.
		AppContext.userSession = null;
		// Closes any progress dialog an earlier test left showing, so checks on MainDialog start
		// from a closed dialog.
		MainDialog.closeProgressDialog();
	}

	/**
	 * Created on first use and then kept; faultyReply is volatile because the HttpServer's handler
	 * threads read it while tests set it on the test thread.
	 */
	private static HttpServer faulty;
	private static volatile String faultyReply;

	/** The loopback address 127.0.k.N, beside the stand-in's 127.0.0.N. */
	private static String beside(int k) {
		return HospitalServer.HOST.replaceFirst("^127\\.0\\.0\\.", "127.0." + k + ".");
	}

	/** Points the app at a faulty server on port 8080 that answers every request with reply. */
	protected static synchronized void serverReplies(String reply) {
		faultyReply = reply;
		// The server is built and started only once; later calls only swap faultyReply and repoint
		// IP.
		if (faulty == null) {
			try {
				// Uses the same port as HospitalServer, so URLs the app builds with that port
				// reach this server once IP is switched.
				faulty = HttpServer.create(new InetSocketAddress(beside(2), HospitalServer.PORT), 10);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			// Every path gets status 200 and the current reply as UTF-8, with its byte length sent
			// as the content length.
			faulty.createContext("/", ex -> {
				byte[] b = faultyReply.getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(200, b.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(b);
				}
			});
			HospitalServer.startAsDaemon(faulty);
		}
		ConfigsParam.IP = beside(2);
	}

	/** Points the app at an address where no server listens: every request fails to connect. */
	protected static void serverDown() {
		ConfigsParam.IP = beside(3);
	}

	/** Fails when, a while after its work ended, a thread still runs code of cls (such as a looper never quit). */
	protected static void assertNoThreadIn(Class<?> cls) {
		// Flattens the stack frames of every live thread and passes once no frame's class name
		// starts with cls's name, which also covers its nested and anonymous classes such as
		// cls$1.
		waitUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
				.noneMatch(f -> f.getClassName().startsWith(cls.getName())));
	}

	/** Runs the main looper until the condition holds, while the app's threads talk to the server. */
	protected static void waitUntil(Callable<Boolean> condition) {
		try {
			// 200 rounds with a 50 ms sleep give about ten seconds before the test fails.
			for (int i = 0; i < 200; i++) {
				// Idling first runs what worker threads posted to the main thread, so the
				// condition sees its effects.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(50);
			}
		} catch (Exception e) {
			// A condition that throws, or an interrupted sleep, fails the test at once rather than
			// being retried.
			throw new AssertionError(e);
		}
		fail("condition not reached");
	}

	/** The activity that from started last, checked to be of class cls, now created and shown. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
		// the one after it, or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start, postCreate, resume and visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The text of the TextView id on a. */
	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Logs in through LoginActivity as a user does; returns the login screen. */
	protected static LoginActivity login(String userName, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.userName)).setText(userName);
		((TextView) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in).performClick();
		// Login answers on another thread; the idle after the wait runs what LoginActivity posted
		// once the session was set.
		waitUntil(() -> AppContext.userSession != null);
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}
}
