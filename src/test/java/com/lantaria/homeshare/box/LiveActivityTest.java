/*
 * Drives LiveActivity against a LiveServer started for each test, using the extras array that the
 * UGLStart push or home's live tile would pass. It checks playback, the end screen, the failure
 * dialog, the boost dialog and what stops once the activity is destroyed. setUp fakes a connected
 * ethernet link and makes LiveActivity the top task. It also gives every media source a 60 s
 * duration, so the shadow player accepts any data source. open invokes the surface callbacks by
 * hand, since Robolectric creates no real surface. tearDown destroys any activity a test left
 * alive, then stops the server.
 */
package com.lantaria.homeshare.box;

import static com.lantaria.homeshare.testing.Box.awaitStill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import standin.LiveServer;

/** LiveActivity against the live stand-in, started as the UGLStart push or home's live tile starts it. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

	private LiveServer live;
	/**
	 * Null once a test has destroyed the activity itself, which tells tearDown not to do it a
	 * second time.
	 */
	private ActivityController<LiveActivity> controller;

	@Before
	public void setUp() throws Exception {
		live = LiveServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// The box is on its wire, and LiveActivity is the task's top activity.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_ETHERNET, 0, true, true));
		// A single task whose top activity is LiveActivity, so any check of the running task sees
		// this screen in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app.getPackageName(), LiveActivity.class.getName());
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Duration 60000 ms and no preparation delay, whatever source the activity sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			// Pause, stop and destroy in that order, as the lifecycle requires.
			controller.pause().stop().destroy();
		}
		live.stop();
	}

	/** The extras FirstPagectivity's live tile (and the UGLStart dialog) hand LiveActivity. */
	private LiveActivity open(String programid, String accessid) {
		// Type "0" is the default; the boost test passes "1".
		return open(programid, accessid, "0");
	}

	private LiveActivity open(String programid, String accessid, String type) {
		// Positions matter: 3 holds the access ID, 4 the program ID, 6 the server's host and port,
		// and 9 the type; 8 is left null.
		String[] msgs = {"UGLStart", "13800000002", "妈妈", accessid, programid, "客厅直播", live.hostPort(), "HS1001", null, type};
		// setup runs create, start and resume, so the activity is in front when this returns.
		controller = Robolectric.buildActivity(LiveActivity.class, new Intent().putExtra("content", msgs)).setup();
		LiveActivity activity = controller.get();
		// The system creates the surface.
		SurfaceView surface = activity.findViewById(R.id.surfaceview);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		return activity;
	}

	private LiveActivity playing() throws InterruptedException {
		LiveActivity activity = open("P2001", "AC2001");
		// Waits until the shadow player reports playing; tests that need a running stream start
		// from here.
		awaitStill(() -> activity.mediaPlayer.isPlaying());
		return activity;
	}

	@Test
	public void playsTheStreamUrlTheServerHandsOut() throws Exception {
		LiveActivity activity = playing();
		// The test expects program P2001 on this server to hand out stream S2001 over http.
		assertEquals(DataSource.toDataSource(live.streamUrl("S2001", "http")), shadowOf(activity.mediaPlayer).getDataSource());
	}

	@Test
	public void programEndedAndUglStopBringsTheEndScreen() throws Exception {
		LiveActivity activity = playing();
		// The server marks the program ended first, then the stop message goes to the static
		// handler as a UGL stop push would; the end view must become visible.
		live.endProgram("P2001");
		LiveActivity.mHandler2.obtainMessage(LiveActivity.MESSAGE_UGL_STOP_DATA).sendToTarget();
		awaitStill(() -> activity.findViewById(R.id.ugl_end).getVisibility() == View.VISIBLE);
	}

	@Test
	public void unknownProgramOffersRetryAndGiveUpLeaves() throws Exception {
		// P9999 is a program the server does not know.
		LiveActivity activity = open("P9999", "AC2001");
		// The status poll keeps failing; the 30 s check then gives up on the stream.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// The dialog is found by its no button, so an earlier dialog without one is not taken for
		// it.
		awaitStill(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_no) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The yes button offers a retry; the no button must finish the activity once the main
		// looper runs its click.
		assertEquals(activity.getString(R.string.newwork_retry), ((Button) dialog.findViewById(R.id.dialog_button_yes)).getText().toString());
		dialog.findViewById(R.id.dialog_button_no).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void afterLeavingTheClockAndTheTitleStandStill() throws Exception {
		LiveActivity activity = playing();
		TextView clock = activity.findViewById(R.id.live_time);
		View title = activity.findViewById(R.id.title);
		String shown = clock.getText().toString();
		// Destroying here rather than in tearDown lets the test watch the views afterwards;
		// nulling the controller keeps tearDown from doing it again.
		controller.pause().stop().destroy();
		controller = null;
		// Any clock tick or title change still posted would run in these six seconds of looper
		// time; the text and visibility must stay as they were.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(shown, clock.getText().toString());
		assertEquals(View.VISIBLE, title.getVisibility());
	}

	@Test
	public void aSurfaceCreatedAgainAfterAnotherScreenStillReachesThePlayer() throws Exception {
		LiveActivity activity = playing();
		SurfaceView surface = activity.findViewById(R.id.surfaceview);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// The store opens on top: the surface goes, and comes again on the way back.
		controller.pause().stop();
		// Callbacks are copied before iterating because one may remove itself from the holder when
		// told the surface is gone.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceDestroyed(surface.getHolder());
		}
		controller.restart().start().resume();
		// The activity must register with the holder again on the way back, or the next
		// surfaceCreated would not reach it.
		assertTrue(holder.getCallbacks().contains(activity));
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(surface.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Playback resumes with the same data source, not a new one.
		assertTrue(activity.mediaPlayer.isPlaying());
		assertEquals(DataSource.toDataSource(live.streamUrl("S2001", "http")), shadowOf(activity.mediaPlayer).getDataSource());
	}

	@Test
	public void boostTappedBeforeTheStreamAddressDoesNothingAndLeavingClosesTheOffer() throws Exception {
		// Type "1" with an unknown program, so no stream address ever arrives.
		LiveActivity activity = open("P9999", "AC2001", "1");
		// odvllTime is static; it is nonzero only for this test and reset in finally so other
		// tests see 0.
		FirstPagectivity.odvllTime = 30;
		try {
			activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			Dialog boost = ShadowDialog.getLatestDialog();
			boost.findViewById(R.id.odvll_live_speed).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// The tap changes nothing: the dialog stays open.
			assertTrue(boost.isShowing());
			controller.pause().stop().destroy();
			controller = null;
			// Destroying the activity must dismiss the dialog it showed.
			assertFalse(boost.isShowing());
		} finally {
			FirstPagectivity.odvllTime = 0;
		}
	}

	@Test
	public void leavingStopsTheOdvllLine() throws Exception {
		LiveActivity activity = playing();
		// Installs an ODVLLServices on the static field and marks its line up; destroying the
		// activity must clear VPH_STATUS, which awaitStill polls for.
		FirstPagectivity.odvllServices = new ODVLLServices(activity);
		ODVLLServices.VPH_STATUS = true;
		try {
			controller.pause().stop().destroy();
			controller = null;
			awaitStill(() -> !ODVLLServices.VPH_STATUS);
		} finally {
			// Cleared in finally so the static field keeps no hold on this activity in later
			// tests.
			FirstPagectivity.odvllServices = null;
		}
	}
}
