/*
 * Runs SliderShow under Robolectric with the intent extras its callers send, and checks slide
 * timing, media URLs, key handling, the popup menu, the thumbnail strip, favourites and deletes
 * against the logged-in Box rule and HostedPages. Each test opens the show through open and then
 * uses Box.await for work done off the UI thread. It then moves the looper clock by exact amounts
 * to test timing. tearDown destroys any controller still held and clears the static
 * FirstPagectivity.mgHandler, which one test sets. The delete tests do their UI steps while
 * holding box.standIns.magpie's monitor.
 */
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

import java.io.OutputStream;
import java.io.PrintStream;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** SliderShow started with the extras its callers give it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SliderShowTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Box box = Box.loggedIn();
	@Rule
	public final HostedPages pages = new HostedPages();
	/**
	 * open sets this field. A test that destroys the activity itself nulls it, so tearDown never
	 * destroys it twice.
	 */
	private ActivityController<SliderShow> controller;

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		// mgHandler is static. Clearing it keeps later tests from posting home messages to the
		// handler list of a finished test.
		FirstPagectivity.mgHandler = null;
	}

	private SliderShow open(Intent extras) {
		// setClass replaces any component in the caller's intent, so only the extras vary between
		// tests.
		controller = Robolectric.buildActivity(SliderShow.class, extras.setClass(app, SliderShow.class)).setup().visible();
		// The first frame lays the window out and makes it visible, as the screen does at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		return controller.get();
	}

	/** The picture of a photo page (the flipper's frame holds the page, which holds the picture). */
	private static ImageView imageOf(View frame) {
		// The casts assume that the frame's first child is a ViewGroup whose first child is the
		// ImageView; any other page structure throws ClassCastException.
		return (ImageView) ((ViewGroup) ((ViewGroup) frame).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void aPackageShowsItsPhotoThenMovesOnAfterTheInterval() throws Exception {
		// The interval is stored as the first word of a times entry, so "5" gives a 5 s slide.
		app.getSharedPreferences("Setting", 0).edit().putString("interval", "5").commit();
		// As the home screen's latest row opens a package (upload 503: a photo, then an audio-photo).
		SliderShow show = open(new Intent().putExtra("display_type", 2).putExtra("display_mode", 2)
				.putExtra("contentType", "lastest").putExtra("uploadId", "503").putExtra("contentCount", 100));
		MyViewFlipper flipper = show.findViewById(R.id.flipper1);
		// The wait ends only once the bitmap is decoded and flipping has started, so the clock
		// steps below count from a known point.
		Box.await(() -> flipper.getCurrentView() != null && imageOf(flipper.getCurrentView()).getDrawable() instanceof BitmapDrawable
				&& flipper.isFlipping());
		assertEquals(0, flipper.getDisplayedChild());

		// At 4.9 s the first slide is still shown. The next 200 ms crosses the 5 s interval, and
		// the flipper moves to child 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(0, flipper.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, flipper.getDisplayedChild());
		// Pages are held by LocalActivityManager under their position as a string id, so "1" is
		// the second item, the audio-photo.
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
		// The page activity appears asynchronously, so the wait is for the id "0" to hold a
		// VideoPlayActivity.
		Box.await(() -> show.getLocalActivityManager().getActivity("0") instanceof VideoPlayActivity);
		VideoView video = show.getLocalActivityManager().getActivity("0").findViewById(R.id.video_view);
		Box.await(() -> shadowOf(video).getVideoURIString() != null);
		// The video URI must lie under the icv server's /icv/share/ path.
		assertTrue(shadowOf(video).getVideoURIString().startsWith(box.standIns.icv.url() + "/icv/share/"));
		// While the video plays the flipper is stopped, so only the completion below can advance
		// it.
		assertFalse(flipper.isFlipping());

		// Firing the completion listener by hand ends playback as far as the page knows. The 1.1 s
		// of looper time then lets the show move to child 1.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(1, flipper.getDisplayedChild());
	}

	@Test
	public void aSongPlaysTheShareUrlWithItsVisualizer() throws Exception {
		// Every data source reports a 3000 ms duration and no preparation delay, so the player can
		// prepare and start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// As the home screen's latest row opens a loose upload (502: one song).
		SliderShow show = open(new Intent().putExtra("display_type", 2).putExtra("display_mode", 1)
				.putExtra("contentType", "lastest").putExtra("uploadId", "502").putExtra("contentCount", 100));
		Box.await(() -> show.getLocalActivityManager().getActivity("0") instanceof MusicPlayActivity);
		MusicPlayActivity page = (MusicPlayActivity) show.getLocalActivityManager().getActivity("0");
		Box.await(() -> page.mMediaPlayer != null && page.mMediaPlayer.isPlaying());
		// getDataSource returns a wrapper object, and its private dataSource field holds the URL
		// string, which is read by reflection.
		String source = ReflectionHelpers.getField(shadowOf(page.mMediaPlayer).getDataSource(), "dataSource");
		assertTrue(source, source.startsWith(box.standIns.icv.url() + "/icv/share/"));
		ViewGroup visualizer = page.findViewById(R.id.VisualizerView);
		// The VisualizerView container must hold a VisualizerView as its first child.
		assertTrue(visualizer.getChildAt(0) instanceof VisualizerView);
	}

	@Test
	public void okPausesAPackageAndLeavingAsksHomeToRefresh() throws Exception {
		List<Integer> homeMessages = new ArrayList<>();
		// Only msg.what is recorded, in arrival order, for the final list comparison.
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
		// DPAD_CENTER toggles flipping. The first press pauses, the 10 s idle shows that the slide
		// stays at 0, and the second press resumes.
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertFalse(flipper.isFlipping());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
		assertEquals(0, flipper.getDisplayedChild());
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertTrue(flipper.isFlipping());

		// Destroying here, rather than in tearDown, lets the following idle deliver the messages
		// posted during teardown to the handler while the test still runs.
		controller.pause().stop().destroy();
		controller = null;
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly three messages, in exactly this order, must reach the home handler.
		assertEquals(Arrays.asList(9, 8, 7), homeMessages);
	}

	@Test
	public void aThumbnailPickedInTheStripReturnsToThatItem() throws Exception {
		SliderShow show = open(new Intent().putExtra("display_mode", 2).putExtra("display_type", 1)
				.putExtra("packageID", "601").putExtra("memberID", "13800000001").putExtra("selectPosition", 0));
		MyViewFlipper flipper = show.findViewById(R.id.flipper1);
		Box.await(() -> show.getLocalActivityManager().getActivity("0") != null);

		// MENU, then the menu's first entry: the thumbnail strip.
		pickFromMenu(show, 0);
		// The strip is started for a result. Its intent is reused below both to build the
		// PhotoPlayActivity and to deliver its result back.
		ShadowActivity.IntentForResult strip = shadowOf(show).getNextStartedActivityForResult();
		assertEquals(PhotoPlayActivity.class.getName(), strip.intent.getComponent().getClassName());

		PhotoPlayActivity thumbnails = Robolectric.buildActivity(PhotoPlayActivity.class, strip.intent).setup().get();
		Gallery gallery = thumbnails.findViewById(R.id.gallery);
		// Package 601 has two items, so a count of 2 shows that loading has finished.
		Box.await(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2);
		// Clicking position 1 must finish the strip with a result that names that item.
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		assertTrue(thumbnails.isFinishing());

		// The result is handed back by hand; SliderShow must then show child 1.
		shadowOf(show).receiveResult(strip.intent, shadowOf(thumbnails).getResultCode(), shadowOf(thumbnails).getResultIntent());
		Box.await(() -> flipper.getDisplayedChild() == 1);
	}

	@Test
	public void aGifInAPackageMovesOnOnceItIsRead() throws Exception {
		// share adds a new upload holding one GIF and returns its upload id, which is used as
		// uploadId below.
		String id = box.standIns.magpie.share("HS1001", "13800000002", "2025-11-23 09:00:00", "跳舞.gif");
		// The UI thread is slow to go on after it has the GIF's URL (here at its log line).
		PrintStream log = ShadowLog.stream;
		// The replacement stream discards all log output. When it sees the GIF URL line, it sleeps
		// 500 ms on the logging thread, which is the UI thread here.
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String line) {
				if (line.contains("GifImageURL,getview")) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			}
		};
		try {
			SliderShow show = open(new Intent().putExtra("display_type", 2).putExtra("display_mode", 2)
					.putExtra("contentType", "lastest").putExtra("uploadId", id).putExtra("contentCount", 100));
			MyViewFlipper flipper = show.findViewById(R.id.flipper1);
			// The test passes once flipping starts, showing that the delayed GIF still lets the
			// package move on.
			Box.await(flipper::isFlipping);
		} finally {
			// Restoring the stream in finally keeps the sleeping stream from affecting later
			// tests, even when the wait fails.
			ShadowLog.stream = log;
		}
	}

	@Test
	public void aDeleteInAPackageDeletesTheConfirmedItemsFile() throws Exception {
		// Upload 503 from the latest row: 蛋糕.png (file 2), then 生日歌.pha (file 5).
		SliderShow show = open(new Intent().putExtra("display_type", 2).putExtra("display_mode", 2)
				.putExtra("contentType", "lastest").putExtra("uploadId", "503").putExtra("contentCount", 100));
		MyViewFlipper flipper = show.findViewById(R.id.flipper1);
		Box.await(flipper::isFlipping);
		// MENU, delete the photo; the reply is pending while MENU closes the menu and the show moves on.
		pickFromMenu(show, 3);
		// The confirm click, the MENU press and the 3.2 s idle all run while this thread holds
		// box.standIns.magpie's monitor.
		synchronized (box.standIns.magpie) {
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_yes).performClick();
			show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
			// By now the show is on the second item, so the delete must still target the item that
			// was confirmed, not the one shown.
			assertEquals(1, flipper.getDisplayedChild());
		}
		// The show finishing is the point at which the files are checked.
		Box.await(show::isFinishing);
		// File 2 belongs to the confirmed photo and must be gone; file 5, belonging to the item
		// shown when the reply came, must remain.
		assertFalse(box.standIns.icv.hasFile(2));
		assertTrue(box.standIns.icv.hasFile(5));
	}

	@Test
	public void aFavouriteAddedWithNoHomeScreenBehindIsConfirmed() throws Exception {
		// As a push opens an upload (HomeShareService) while the home screen is closed: no FirstPagectivity.mgHandler.
		SliderShow show = open(new Intent().putExtra("FromClass", "HomeShareService").putExtra("display_type", 2)
				.putExtra("display_mode", 2).putExtra("uploadId", "503").putExtra("contentCount", 2));
		MyViewFlipper flipper = show.findViewById(R.id.flipper1);
		Box.await(flipper::isFlipping);
		pickFromMenu(show, 1);
		// The success toast must appear even though no home handler exists in this test.
		Box.await(() -> app.getString(R.string.add_favorite_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** MENU, then the menu's entry at that position. */
	private void pickFromMenu(SliderShow show, int position) throws Exception {
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Box.await(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		GridView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.myGrid);
		// performItemClick needs a view, so one is built from the grid's adapter for the same
		// position, and the id passed equals the position.
		menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
	}

	/** The thumbnail strip of package 601 (冲浪.mp4, 沙滩.jpg), as SliderShow's menu opens it. */
	private PhotoPlayActivity strip() throws Exception {
		PhotoPlayActivity thumbnails = Robolectric.buildActivity(PhotoPlayActivity.class, new Intent(app, PhotoPlayActivity.class)
				.putExtra("display_mode", 2).putExtra("display_type", 1).putExtra("packageID", "601")
				.putExtra("memberID", "13800000001").putExtra("position", 0)).setup().visible().get();
		Gallery gallery = thumbnails.findViewById(R.id.gallery);
		Box.await(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2);
		// The extra 100 ms lets the visible gallery settle on item 0 before a test acts on it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return thumbnails;
	}

	@Test
	public void aDeleteRemovesTheConfirmedThumbnailAndItsFileWhenTheReplyComes() throws Exception {
		PhotoPlayActivity thumbnails = strip();
		Gallery gallery = thumbnails.findViewById(R.id.gallery);
		// ItemClickEvent is an inner class, so it is created on this activity instance; DeletePic
		// opens the confirm dialog handled below.
		thumbnails.new ItemClickEvent().DeletePic();
		// The first thumbnail (冲浪.mp4, file 3) is deleted; the reply is pending while the user moves on to the next.
		synchronized (box.standIns.magpie) {
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_yes).performClick();
			thumbnails.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals("沙滩.jpg", Box.text(thumbnails.getWindow().getDecorView(), R.id.sub_title));
		}
		// Polls for up to 200 × 50 ms = 10 s, without running the main looper, until file 1 or
		// file 3 is gone.
		for (int i = 0; i < 200 && box.standIns.icv.hasFile(1) && box.standIns.icv.hasFile(3); i++) {
			Thread.sleep(50);
		}
		// The reply is in and the file is gone, but the list the gallery reads shrinks only on the UI thread.
		assertEquals(2, gallery.getAdapter().getCount());

		// Box.await lets the UI thread apply the removal, after which one item is left.
		Box.await(() -> gallery.getAdapter().getCount() == 1);
		assertFalse(box.standIns.icv.hasFile(3));
		assertTrue(box.standIns.icv.hasFile(1));
		assertEquals("沙滩.jpg", Box.text(thumbnails.getWindow().getDecorView(), R.id.sub_title));
		assertEquals(app.getString(R.string.delsuccess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDeleteTheServerRefusesIsShownAsFailed() throws Exception {
		PhotoPlayActivity thumbnails = strip();
		// A phone deleted the first item already.
		libMagpie.TVBoxDeleteHomeShareContent(MagpieApplication.getSessionID(), "HS1001", PhotoPlayActivity.sourceList.get(0).ID);
		thumbnails.new ItemClickEvent().DeletePic();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_yes).performClick();
		// The wait is for any toast; the next line checks that it is the failure text.
		Box.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(app.getString(R.string.delfail), ShadowToast.getTextOfLatestToast());
	}
}
