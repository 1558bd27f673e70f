package com.lantaria.homeshare.store;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.magpie.module.ResponseTVBoxLogin;
import com.lantaria.magpie.module.libMagpie;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** For the store tests: the stand-ins, and the bound box logged in as the start leaves it (session and share code). */
public final class LoggedInBox {

	public static final String BOUND_BOX = "00:11:22:33:44:55";

	private LoggedInBox() {
	}

	public static StandIns start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandIns standIns = StandIns.start();
		standIns.pointAt(app, BOUND_BOX);
		String[] address = standIns.magpie.hostPort().split(":");
		libMagpie.Init(address[0], address[1], null, app, null);
		ResponseTVBoxLogin login = libMagpie.TVBoxLogin(BOUND_BOX);
		MagpieApplication.setSessionID(login.sessionID);
		MagpieApplication.setShareCode(login.shareCode);
		return standIns;
	}

	/** Runs the main looper until done holds (the app's replies come on worker threads), at most 5 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}
}
