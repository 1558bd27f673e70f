/*
 * Checks the box's background login. A boot broadcast must resolve to HomeShareService, and
 * starting that service must run a login. The login's results land in MagpieApplication's static
 * session ID, share code and login flag, and it also starts the push channel. A failed login must
 * be tried again on the main looper. Each test clears that static state first and starts the
 * service through box.running. It then polls until the APIServices login worker threads have
 * ended, because the login runs off the test thread.
 */
package com.lantaria.homeshare.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.lantaria.homeshare.testing.Box;
import com.lantaria.homeshare.xmpp.MagpiePushService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Boot starts the service, which logs in; what the login keeps, and its retry. */
@RunWith(RobolectricTestRunner.class)
public class HomeShareServiceTest {

	/**
	 * The Robolectric application; the second test casts it to MagpieApplication to read
	 * loginFlag.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Box box = Box.pointedAt(Box.BOUND);

	@Before
	public void setUp() {
		// Session ID, share code and login mode are static and outlive a test, so they are reset
		// here; otherwise a login left by an earlier test could satisfy the assertions.
		MagpieApplication.setSessionID(null);
		MagpieApplication.setShareCode(null);
		SplashActivity.LOGIN_MODE = SplashActivity.LOGIN_MODE_NORMAL_NOT_LOGIN;
	}

	/** Waits for APIServices' login threads to end. */
	private static void awaitLogin() throws InterruptedException {
		// Polls up to 200 times at 50 ms, so it waits about 10 s at most; if the threads are still
		// alive then, it returns without failing and the assertions that follow report the
		// problem.
		for (int i = 0; i < 200; i++) {
			boolean running = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// The class is matched by its name as a string, so a renamed login thread class
				// would make this loop return at once.
				running |= t.getClass().getName().equals("com.lantaria.homeshare.utils.APIServices$Login");
			}
			if (!running) {
				return;
			}
			Thread.sleep(50);
		}
	}

	private static long loginCalls() {
		// The retry test treats each log line on the libMagpie tag that starts with the TVBoxLogin
		// marker as one login attempt.
		return ShadowLog.getLogsForTag("libMagpie").stream().filter(l -> l.msg.startsWith("[libMagpie.TVBoxLogin]")).count();
	}

	@Test
	public void bootCompletedStartsTheServiceWhichLogsTheBoxIn() throws Exception {
		app.getSharedPreferences("com.lantaria.homeshare.box", 0).edit().putBoolean("access", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Runs the receivers the broadcast queued, so the service start they make is recorded
		// before it is read back.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Resolving the started intent through the package manager checks where it really goes,
		// even when the intent names no component.
		ResolveInfo service = app.getPackageManager().resolveService(started, 0);
		assertEquals(HomeShareService.class.getName(), service.serviceInfo.name);

		// The service is built from the very intent the boot receiver started, so the test runs
		// what boot would run.
		box.running(Robolectric.buildService(HomeShareService.class, started).create().startCommand(0, 1));
		awaitLogin();
		assertTrue(box.standIns.magpie.calls().contains("TVBoxLogin"));
		assertEquals("HS1001", MagpieApplication.getShareCode());
	}

	@Test
	public void loginKeepsTheSessionAndStartsThePushChannelWithTheXmppAccount() throws Exception {
		box.running(Robolectric.buildService(HomeShareService.class, new Intent("com.lantaria.homeshare.service")).create().startCommand(0, 1));
		awaitLogin();
		assertTrue(MagpieApplication.getSessionID() != null);
		assertEquals("HS1001", MagpieApplication.getShareCode());
		assertTrue(((MagpieApplication) app).loginFlag);
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(MagpiePushService.class.getName(), push.getComponent().getClassName());
		assertEquals("box1001", push.getStringExtra("userId"));
		assertEquals("xmpp1001", push.getStringExtra("passWord"));
		assertTrue(box.standIns.magpie.calls().contains("GetVersion"));
	}

	@Test
	public void withTheServerDownTheLoginIsRetriedEveryFiveSeconds() throws Exception {
		// With the servers stopped the first login fails, so the service has to schedule another
		// attempt.
		box.standIns.stop();
		box.running(Robolectric.buildService(HomeShareService.class, new Intent("com.lantaria.homeshare.service")).create().startCommand(0, 1));
		awaitLogin();
		assertEquals(1, loginCalls());
		// 4900 ms of looper time is just short of the five-second delay, so there is still one
		// attempt; the next 100 ms reaches 5000 ms and exactly one more is made.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		awaitLogin();
		assertEquals(1, loginCalls());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		awaitLogin();
		assertEquals(2, loginCalls());
	}
}
