package com.lantaria.homeshare.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.lantaria.homeshare.photoplay.AudioBookPlayActivity;
import com.lantaria.homeshare.store.LoggedInBox;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.module.ResponseTVBoxLogin;
import com.lantaria.magpie.module.libMagpie;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import standin.StandIns;

/** J10, J11 and J16: SliderShow started with the extras its callers give it, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SliderShowTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final LoggedInBox box = new LoggedInBox();
	private StandIns standIns;
	private ActivityController<SliderShow> controller;

	@Before
	public void setUp() throws Exception {
		standIns = box.standIns;
		hostPages(standIns);
	}

	/**
	 * The file-cloud session and ODVLL services FirstPagectivity keeps for the players, and a
	 * Robolectric that shows an ActivityGroup's pages as Android does.
	 */
	public static void hostPages(StandIns standIns) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ResponseTVBoxLogin login = libMagpie.TVBoxLogin(LoggedInBox.BOUND_BOX);
		libICV.Init("127.0.0.1", "" + standIns.icv.port(), LoggedInBox.BOUND_BOX + "id", app, "ICVDebug");
		FirstPagectivity.icvSession = libICV.Login(login.storageAccount, login.storagePassword).session;
		FirstPagectivity.odvllServices = new ODVLLServices(app);
		// The window manager shows the activity's window (a flipper flips only in a visible window).
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
		// A gallery reports its selection after layout, with the selected view (PhotoPlayActivity reads it).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Frames come with the clock, as on the screen (the players' blinking marks animate forever).
		ShadowChoreographer.setPaused(true);
		// Robolectric's ActivityThread cannot answer the SDK-sandbox check that launching an
		// ActivityGroup's hosted activities makes on API 35; with the flag off the check is skipped.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		Field featureFlags = Flags.class.getDeclaredField("FEATURE_FLAGS");
		featureFlags.setAccessible(true);
		featureFlags.set(null, flags);
	}

	/** Gives Robolectric back its own window and spinner habits. */
	public static void releaseHost() {
		System.clearProperty("robolectric.areWindowsMarkedVisible");
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		FirstPagectivity.mgHandler = null;
		releaseHost();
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
		LoggedInBox.await(() -> flipper.getCurrentView() != null && imageOf(flipper.getCurrentView()).getDrawable() instanceof BitmapDrawable
				&& flipper.isFlipping());
		assertEquals(0, flipper.getDisplayedChild());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertEquals(0, flipper.getDisplayedChild());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, flipper.getDisplayedChild());
		assertTrue(show.getLocalActivityManager().getActivity("1") instanceof AudioBookPlayActivity);
		// The unread photo was logged as seen.
		LoggedInBox.await(() -> libMagpie.ListContentByUploadId(MagpieApplication.getSessionID(), "HS1001", "503", -1, 0, 10)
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
		LoggedInBox.await(() -> show.getLocalActivityManager().getActivity("0") instanceof VideoPlayActivity);
		VideoView video = show.getLocalActivityManager().getActivity("0").findViewById(R.id.video_view);
		LoggedInBox.await(() -> shadowOf(video).getVideoURIString() != null);
		assertTrue(shadowOf(video).getVideoURIString().startsWith(standIns.icv.url() + "/icv/share/"));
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
		LoggedInBox.await(() -> show.getLocalActivityManager().getActivity("0") instanceof MusicPlayActivity);
		MusicPlayActivity page = (MusicPlayActivity) show.getLocalActivityManager().getActivity("0");
		LoggedInBox.await(() -> page.mMediaPlayer != null && page.mMediaPlayer.isPlaying());
		String source = ReflectionHelpers.getField(shadowOf(page.mMediaPlayer).getDataSource(), "dataSource");
		assertTrue(source, source.startsWith(standIns.icv.url() + "/icv/share/"));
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
		LoggedInBox.await(flipper::isFlipping);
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
		LoggedInBox.await(() -> show.getLocalActivityManager().getActivity("0") != null);

		// MENU, then the menu's first entry: the thumbnail strip.
		show.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		LoggedInBox.await(() -> shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing());
		GridView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.myGrid);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		ShadowActivity.IntentForResult strip = shadowOf(show).getNextStartedActivityForResult();
		assertEquals(PhotoPlayActivity.class.getName(), strip.intent.getComponent().getClassName());

		PhotoPlayActivity thumbnails = Robolectric.buildActivity(PhotoPlayActivity.class, strip.intent).setup().get();
		Gallery gallery = thumbnails.findViewById(R.id.gallery);
		LoggedInBox.await(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2);
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		assertTrue(thumbnails.isFinishing());

		shadowOf(show).receiveResult(strip.intent, shadowOf(thumbnails).getResultCode(), shadowOf(thumbnails).getResultIntent());
		LoggedInBox.await(() -> flipper.getDisplayedChild() == 1);
	}
}
