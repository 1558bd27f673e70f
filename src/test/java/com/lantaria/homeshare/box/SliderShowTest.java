package com.lantaria.homeshare.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.lantaria.homeshare.photoplay.AudioBookPlayActivity;
import com.lantaria.homeshare.testing.Box;
import com.lantaria.homeshare.testing.HostedPages;
import com.lantaria.magpie.module.libMagpie;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** J10, J11 and J16: SliderShow started with the extras its callers give it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SliderShowTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Box box = Box.loggedIn();
	@Rule
	public final HostedPages pages = new HostedPages();
	private ActivityController<SliderShow> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		FirstPagectivity.mgHandler = null;
	}

	private SliderShow open(Intent extras) {
		controller = Robolectric.buildActivity(SliderShow.class, extras.setClass(app, SliderShow.class)).setup().visible();
		// The first frame lays the window out and makes it visible, as the screen does at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return controller.get();
	}

	/** The picture of a photo page (the flipper's frame holds the page, which holds the picture). */
	private static ImageView imageOf(View frame) {
		return (ImageView) ((ViewGroup) ((ViewGroup) frame).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void aPackageShowsItsPhotoThenMovesOnAfterTheInterval() throws Exception {
		app.getSharedPreferences("Setting", 0).edit().putString("interval", "5").commit();
		// As the home screen's latest row opens a package (upload 503: a photo, then an audio-photo).
		SliderShow show = open(new Intent().putExtra("display_type", 2).putExtra("display_mode", 2)
				.putExtra("contentType", "lastest").putExtra("uploadId", "503").putExtra("contentCount", 100));
		MyViewFlipper flipper = show.findViewById(R.id.flipper1);
		Box.await(() -> flipper.getCurrentView() != null && imageOf(flipper.getCurrentView()).getDrawable() instanceof BitmapDrawable
				&& flipper.isFlipping());
		assertEquals(0, flipper.getDisplayedChild());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(0, flipper.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, flipper.getDisplayedChild());
		assertTrue(show.getLocalActivityManager().getActivity("1") instanceof AudioBookPlayActivity);
		// The unread photo was logged as seen.
		Box.await(() -> libMagpie.ListContentByUploadId(MagpieApplication.getSessionID(), "HS1001", "503", -1, 0, 10)
				.shareContentList.get(0).isRead);
	}

	@Test
	public void aVideoPlaysTheFileCloudsShareUrlAndItsEndMovesThePackageOn() throws Exception {
		// As MemberHomePage opens a member's package (601: the video, then a photo).
		SliderShow show = open(new Intent().putExtra("FromClass", "PackagePlayer").putExtra("display_mode", 2)
				.putExtra("display_type", 1).putExtra("nickName", "爸爸").putExtra("packageName", "海边旅行")
				.putExtra("packageID", "601").putExtra("memberID", "13800000001").putExtra("selectPosition", 0)
				.putExtra("packageDate", "2025-11-20"));
		MyViewFlipper flipper = show.findViewById(R.id.flipper1);
		Box.await(() -> show.getLocalActivityManager().getActivity("0") instanceof VideoPlayActivity);
		VideoView video = show.getLocalActivityManager().getActivity("0").findViewById(R.id.video_view);
		Box.await(() -> shadowOf(video).getVideoURIString() != null);
		assertTrue(shadowOf(video).getVideoURIString().startsWith(box.standIns.icv.url() + "/icv/share/"));
		assertFalse(flipper.isFlipping());

		shadowOf(video).getOnCompletionListener().onCompletion(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(1, flipper.getDisplayedChild());
	}

	@Test
	public void aSongPlaysTheShareUrlWithItsVisualizer() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// As the home screen's latest row opens a loose upload (502: one song).
		SliderShow show = open(new Intent().putExtra("display_type", 2).putExtra("display_mode", 1)
				.putExtra("contentType", "lastest").putExtra("uploadId", "502").putExtra("contentCount", 100));
		Box.await(() -> show.getLocalActivityManager().getActivity("0") instanceof MusicPlayActivity);
		MusicPlayActivity page = (MusicPlayActivity) show.getLocalActivityManager().getActivity("0");
		Box.await(() -> page.mMediaPlayer != null && page.mMediaPlayer.isPlaying());
		String source = ReflectionHelpers.getField(shadowOf(page.mMediaPlayer).getDataSource(), "dataSource");
		assertTrue(source, source.startsWith(box.standIns.icv.url() + "/icv/share/"));
		ViewGroup visualizer = page.findViewById(R.id.VisualizerView);
		assertTrue(visualizer.getChildAt(0) instanceof VisualizerView);
	}

	@Test
	public void okPausesAPackageAndLeavingAsksHomeToRefresh() throws Exception {
		List<Integer> homeMessages = new ArrayList<>();
		FirstPagectivity.mgHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				homeMessages.add(msg.what);
			}
		};
		SliderShow show = open(new Intent().putExtra("display_type", 2).putExtra("display_mode", 2)
				.putExtra("contentType", "lastest").putExtra("uploadId", "503").putExtra("contentCount", 100));
		MyViewFlipper flipper = show.findViewById(R.id.flipper1);
		Box.await(flipper::isFlipping);
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertFalse(flipper.isFlipping());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		assertEquals(0, flipper.getDisplayedChild());
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(flipper.isFlipping());

		controller.pause().stop().destroy();
		controller = null;
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(9, 8, 7), homeMessages);
	}

	@Test
	public void aThumbnailPickedInTheStripReturnsToThatItem() throws Exception {
		SliderShow show = open(new Intent().putExtra("display_mode", 2).putExtra("display_type", 1)
				.putExtra("packageID", "601").putExtra("memberID", "13800000001").putExtra("selectPosition", 0));
		MyViewFlipper flipper = show.findViewById(R.id.flipper1);
		Box.await(() -> show.getLocalActivityManager().getActivity("0") != null);

		// MENU, then the menu's first entry: the thumbnail strip.
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Box.await(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		GridView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.myGrid);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		ShadowActivity.IntentForResult strip = shadowOf(show).getNextStartedActivityForResult();
		assertEquals(PhotoPlayActivity.class.getName(), strip.intent.getComponent().getClassName());

		PhotoPlayActivity thumbnails = Robolectric.buildActivity(PhotoPlayActivity.class, strip.intent).setup().get();
		Gallery gallery = thumbnails.findViewById(R.id.gallery);
		Box.await(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2);
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		assertTrue(thumbnails.isFinishing());

		shadowOf(show).receiveResult(strip.intent, shadowOf(thumbnails).getResultCode(), shadowOf(thumbnails).getResultIntent());
		Box.await(() -> flipper.getDisplayedChild() == 1);
	}
}
