package com.lantaria.homeshare.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.magpie.module.ResponseTVBoxLogin;
import com.lantaria.magpie.module.libMagpie;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/**
 * For the store tests (a rule): the stand-ins, and the bound box logged in as the start leaves it
 * (session and share code).
 */
public final class LoggedInBox extends ExternalResource {

	public static final String BOUND_BOX = "00:11:22:33:44:55";
	private static final Duration FRAME = Duration.ofMillis(16);

	public StandIns standIns;

	@Override
	protected void before() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		standIns = StandIns.start();
		standIns.pointAt(app, BOUND_BOX);
		String[] address = standIns.magpie.hostPort().split(":");
		libMagpie.Init(address[0], address[1], null, app, null);
		ResponseTVBoxLogin login = libMagpie.TVBoxLogin(BOUND_BOX);
		MagpieApplication.setSessionID(login.sessionID);
		MagpieApplication.setShareCode(login.shareCode);
	}

	@Override
	protected void after() {
		standIns.stop();
	}

	/**
	 * Runs the main looper, a frame at a time, until done holds (the app's replies come on worker
	 * threads), at most 5 s.
	 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(FRAME);
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idleFor(FRAME);
		assertTrue(done.getAsBoolean());
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
