package com.lantaria.homeshare.box;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lantaria.homeshare.xmpp.MagpiePushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandIns;

/** The launcher's two ways out of the Magpie login: a bound box and a box with no circle yet. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private StandIns standIns;

	@Before
	public void setUp() throws Exception {
		standIns = StandIns.start();
	}

	@After
	public void tearDown() {
		standIns.stop();
	}

	/** Starts the splash for boxAccount and waits until it has started something. */
	private ActivityController<SplashActivity> launch(String boxAccount) throws InterruptedException {
		standIns.pointAt(app, boxAccount);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		for (int i = 0; i < 200 && shadowOf(app).peekNextStartedService() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return splash;
	}

	@Test
	public void boundBoxHandsTheFileCloudLoginToTheServiceAndOpensHomeOnMessage2() throws Exception {
		ActivityController<SplashActivity> splash = launch("00:11:22:33:44:55");
		assertEquals(MagpiePushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.lantaria.homeshare.service", service.getAction());
		assertEquals(SplashActivity.LOGIN_MODE_NORMAL_LOGIN, SplashActivity.LOGIN_MODE);
		assertEquals("hs1001", service.getStringExtra("icv_account"));
		assertEquals("pass1001", service.getStringExtra("icv_password"));
		assertEquals(MagpieApplication.getSessionID(), service.getStringExtra("magpie_session"));

		SplashActivity.splashControlHandler.obtainMessage(2).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FirstPagectivity.class.getName(),
				shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void boxWithoutCircleOpensTheIntroWithItsShareCode() throws Exception {
		ActivityController<SplashActivity> splash = launch("00:11:22:33:44:66");
		Intent intro = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MagpieTVShowActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals("HS1002", intro.getStringExtra("shareCode"));
	}
}
