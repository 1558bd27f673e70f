/*
 * Checks the first-run screens of a box that belongs to no circle yet: the intro's Start button
 * hiding and coming back, the voice guide turning pages as each sound ends, and the whole path
 * from the splash through the guide to a bound box. The last test starts the splash, the push
 * channel and HomeShareService itself, then plays the server's side through box.standIns, pushing
 * a create request and then its result.
 */
package com.lantaria.homeshare.box;

import static com.lantaria.homeshare.testing.Box.awaitStill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lantaria.homeshare.testing.Box;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The intro video, and the guide with the confirm of a circle created with this box. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Box box = Box.pointedAt(Box.UNBOUND);

	/**
	 * With every sound lasting 1000 ms, each page's voice ends after one second of looper time.
	 */
	@Before
	public void setUp() throws Exception {
		// Every sound (the voice guide) plays for one second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * A generated code shows as a BitmapDrawable; any other drawable, or none, counts as no code.
	 */
	private static boolean hasQrCode(View page, int id) {
		return ((ImageView) page.findViewById(id)).getDrawable() instanceof BitmapDrawable;
	}

	@Test
	public void introHidesStartAfterFiveIdleSecondsAndOkOpensTheGuide() throws Exception {
		Intent intent = new Intent(app, MagpieTVShowActivity.class).putExtra("shareCode", "HS1002");
		MagpieTVShowActivity intro = Robolectric.buildActivity(MagpieTVShowActivity.class, intent).setup().get();
		View start = intro.findViewById(R.id.start_use);
		// The shadowed VideoView never prepares by itself, so onPrepared is fired by hand.
		shadowOf((VideoView) intro.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(null);
		awaitStill(() -> start.getVisibility() == View.INVISIBLE);

		intro.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		// Runs the work the DOWN press posted, which brings Start back.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		Intent guide = shadowOf(intro).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		// The share code handed to the intro is passed on to the guide.
		assertEquals("HS1002", guide.getStringExtra("shareCode"));
		assertTrue(intro.isFinishing());
	}

	@Test
	public void voiceGuideTurnsThePages() throws Exception {
		Intent intent = new Intent(app, GuideActivity.class).putExtra("shareCode", "HS1002");
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.indicateViewPage);
		assertEquals(0, pages.getCurrentItem());
		// Kept to check that the first page's player was released after the page turned.
		MediaPlayer first = guide.mMediaPlayer;
		// One second, the length of a sound, turns to page 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, pages.getCurrentItem());
		// The first page's voice is done with once the next one plays.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		// Another second turns to page 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(2, pages.getCurrentItem());
	}

	@Test
	public void guideShowsTheCodesAndAgreeingToACreateRequestBindsTheBoxAndOpensHome() throws Exception {
		// A box no seed file knows: the splash registers it, starts its push channel and the service
		// (whose login fails: no circle yet) and opens the intro with the share code handed out.
		box.standIns.pointAt(app, "00:11:22:33:44:77");
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		// Waits until the splash has started the intro, which carries the handed-out share code.
		awaitStill(() -> shadowOf(splash).peekNextStartedActivity() != null);
		String shareCode = shadowOf(splash).getNextStartedActivity().getStringExtra("shareCode");
		// The next service the app started is the push channel; its userId extra addresses the
		// later pushes.
		Intent push = shadowOf(app).getNextStartedService();
		box.startPush(push);
		// The service after that is HomeShareService, built from the intent the app started it
		// with.
		box.running(Robolectric.buildService(HomeShareService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1));
		awaitStill(() -> Collections.frequency(box.standIns.magpie.calls(), "TVBoxLogin") == 2);

		Intent intent = new Intent(app, GuideActivity.class).putExtra("shareCode", shareCode);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		// Page 0 of the pager holds the share code and both QR codes.
		View page = ((ViewPager) guide.findViewById(R.id.indicateViewPage)).getChildAt(0);
		assertEquals(shareCode, ((TextView) page.findViewById(R.id.shareCode1)).getText().toString());
		assertTrue(hasQrCode(page, R.id.qrcode_img1));
		assertTrue(hasQrCode(page, R.id.shareCode_QR1));
		String user = push.getStringExtra("userId");
		// requestCreate builds the body of a create request from 13900000009 named 奶奶, and push
		// must report success.
		assertTrue(box.standIns.xmpp.push(user, box.standIns.magpie.requestCreate(shareCode, "13900000009", "奶奶")));
		// The request arrives as a confirm dialog naming the asker and their number.
		awaitStill(() -> ShadowDialog.getLatestDialog() != null);

		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("奶奶", ((TextView) confirm.findViewById(R.id.dialog_type1_username)).getText().toString());
		assertEquals("13900000009", ((TextView) confirm.findViewById(R.id.dialog_type1_userphonenumber)).getText().toString());
		confirm.findViewById(R.id.dialog_button_agree).performClick();
		// Agreeing sends TVBoxConfirmHomeShareCreate and closes the dialog.
		awaitStill(() -> box.standIns.magpie.calls().contains("TVBoxConfirmHomeShareCreate"));
		assertFalse(confirm.isShowing());

		// The server tells the box the circle exists: the service logs in, and its file-cloud login
		// closes the guide and has the splash open home.
		assertTrue(box.standIns.xmpp.push(user, "HomeShareCreateResult;13900000009;奶奶;" + shareCode + ";1"));
		awaitStill(guide::isFinishing);
		// The app now holds the new circle's share code.
		assertEquals(shareCode, MagpieApplication.getShareCode());
		assertEquals("家庭分享圈创建成功", ShadowToast.getTextOfLatestToast());
		assertEquals(FirstPagectivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
