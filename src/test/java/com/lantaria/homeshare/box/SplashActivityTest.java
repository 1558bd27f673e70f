/*
 * Launches SplashActivity under Robolectric for a bound and an unbound box account, and checks
 * where it goes after the Magpie login. launch configures the chosen account, builds the activity
 * and waits until a service start is queued. The bound case then reads the started services'
 * intents and posts message 2 to the static splashControlHandler, after which FirstPagectivity
 * must be started.
 */
package com.lantaria.homeshare.box;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lantaria.homeshare.testing.Box;
import com.lantaria.homeshare.xmpp.MagpiePushService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher's two ways out of the Magpie login: a bound box and a box with no circle yet. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Box box = Box.started();

	/** Starts the splash for boxAccount and waits until it has started something. */
	private ActivityController<SplashActivity> launch(String boxAccount) throws InterruptedException {
		// This is called before setup, so the activity is created with the account already
		// configured.
		box.standIns.pointAt(app, boxAccount);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		// peekNextStartedService leaves the intent queued, so the bound test can still pop both
		// services in order.
		Box.awaitStill(() -> shadowOf(app).peekNextStartedService() != null);
		return splash;
	}

	@Test
	public void boundBoxHandsTheFileCloudLoginToTheServiceAndOpensHomeOnMessage2() throws Exception {
		ActivityController<SplashActivity> splash = launch(Box.BOUND);
		// The first queued service is MagpiePushService; the one popped next carries the file
		// cloud login extras.
		assertEquals(MagpiePushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.lantaria.homeshare.service", service.getAction());
		assertEquals(SplashActivity.LOGIN_MODE_NORMAL_LOGIN, SplashActivity.LOGIN_MODE);
		assertEquals("hs1001", service.getStringExtra("icv_account"));
		assertEquals("pass1001", service.getStringExtra("icv_password"));
		assertEquals(MagpieApplication.getSessionID(), service.getStringExtra("magpie_session"));

		// Message 2 is sent by hand, and the looper is idled so that the handler runs before the
		// check.
		SplashActivity.splashControlHandler.obtainMessage(2).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FirstPagectivity.class.getName(),
				shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void boxWithoutCircleOpensTheIntroWithItsShareCode() throws Exception {
		ActivityController<SplashActivity> splash = launch(Box.UNBOUND);
		Intent intro = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MagpieTVShowActivity.class.getName(), intro.getComponent().getClassName());
		// The intro must carry HS1002, the share code of the unbound account.
		assertEquals("HS1002", intro.getStringExtra("shareCode"));
	}
}
