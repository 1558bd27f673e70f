package com.lantaria.homeshare.box;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.lantaria.homeshare.factorymode.FactoryModeData;
import com.lantaria.homeshare.testing.Box;
import com.lantaria.homeshare.testing.HostedPages;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** VideoPlayActivity on its own, not in a slideshow, with the extras SliderShow gives it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {

	@Rule
	public final Box box = Box.loggedIn();
	@Rule
	public final HostedPages pages = new HostedPages();
	/**
	 * Holds the running activity. A test that has already destroyed it sets this back to null so
	 * tearDown skips it.
	 */
	private ActivityController<VideoPlayActivity> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// The flag is static and shared across tests. Resetting it keeps the acceleration offer
		// out of the next test.
		FactoryModeData.Default_ODVLL_UGC = "off";
	}

	/** The video of upload 501 (file 3), playing. */
	private VideoPlayActivity playing() throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("title", "冲浪.mp4")
				.putExtra("url", box.standIns.icv.url() + "/icv/file/3?id=3&t=1").putExtra("isplay", true)
				.putExtra("activity_id", 0).putExtra("playmode", 0).putExtra("count", 1);
		controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
		VideoView video = controller.get().findViewById(R.id.video_view);
		// Playback starts asynchronously after setup, so the helper returns only once the view
		// reports playing.
		Box.await(video::isPlaying);
		return controller.get();
	}

	@Test
	public void leavingAndComingBackGoesOnPlaying() throws Exception {
		VideoView video = playing().findViewById(R.id.video_view);
		// Pause then stop must halt the video, and restart, start, resume in that order must bring
		// it back without any other call.
		controller.pause().stop();
		assertFalse(video.isPlaying());
		controller.restart().start().resume();
		assertTrue(video.isPlaying());
	}

	@Test
	public void escapeWithTheAccelerationOfferShownClosesTheOffer() throws Exception {
		// Set before the activity starts, because the offer dialog is shown while it starts up.
		FactoryModeData.Default_ODVLL_UGC = "on";
		VideoPlayActivity activity = playing();
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(offer.isShowing());
		// onKeyDown is called directly on the activity rather than dispatched through the window.
		activity.onKeyDown(KeyEvent.KEYCODE_ESCAPE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		// Cleared so tearDown does not destroy the activity a second time. The assertion after it
		// shows the offer is closed only once the activity is destroyed, not merely once it is
		// finishing.
		controller = null;
		assertFalse(offer.isShowing());
	}
}
