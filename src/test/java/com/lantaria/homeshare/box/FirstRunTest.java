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
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lantaria.homeshare.testing.Box;

import java.time.Duration;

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

/** J6 (the intro video) and J7 (the guide, and the confirm of a circle created with this box). */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Box box = Box.pointedAt(Box.UNBOUND);

	@Before
	public void setUp() throws Exception {
		// Every sound (the voice guide) plays for one second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static boolean hasQrCode(View page, int id) {
		return ((ImageView) page.findViewById(id)).getDrawable() instanceof BitmapDrawable;
	}

	@Test
	public void introHidesStartAfterFiveIdleSecondsAndOkOpensTheGuide() throws Exception {
		Intent intent = new Intent(app, MagpieTVShowActivity.class).putExtra("shareCode", "HS1002");
		MagpieTVShowActivity intro = Robolectric.buildActivity(MagpieTVShowActivity.class, intent).setup().get();
		View start = intro.findViewById(R.id.start_use);
		shadowOf((VideoView) intro.findViewById(R.id.video_view)).getOnPreparedListener().onPrepared(null);
		awaitStill(() -> start.getVisibility() == View.INVISIBLE);

		intro.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		Intent guide = shadowOf(intro).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("HS1002", guide.getStringExtra("shareCode"));
		assertTrue(intro.isFinishing());
	}

	@Test
	public void voiceGuideTurnsThePages() throws Exception {
		Intent intent = new Intent(app, GuideActivity.class).putExtra("shareCode", "HS1002");
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.indicateViewPage);
		assertEquals(0, pages.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(1, pages.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(2, pages.getCurrentItem());
	}

	@Test
	public void guideShowsTheCodesAndAgreeingToACreateRequestBindsTheBox() throws Exception {
		// What the splash starts for a box with no circle: the service (its login fails) and the push channel.
		SplashActivity.LOGIN_MODE = SplashActivity.LOGIN_MODE_NORMAL_NOT_LOGIN;
		box.running(Robolectric.buildService(HomeShareService.class, new Intent("com.lantaria.homeshare.service")).create().startCommand(0, 1));
		box.startPush("box1002", "xmpp1002");
		awaitStill(() -> box.standIns.magpie.calls().contains("TVBoxLogin"));

		Intent intent = new Intent(app, GuideActivity.class).putExtra("shareCode", "HS1002");
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		View page = ((ViewPager) guide.findViewById(R.id.indicateViewPage)).getChildAt(0);
		assertEquals("HS1002", ((TextView) page.findViewById(R.id.shareCode1)).getText().toString());
		assertTrue(hasQrCode(page, R.id.qrcode_img1));
		assertTrue(hasQrCode(page, R.id.shareCode_QR1));
		assertTrue(box.standIns.xmpp.push("box1002", box.standIns.magpie.requestCreate("HS1002", "13900000009", "奶奶")));
		awaitStill(() -> ShadowDialog.getLatestDialog() != null);

		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("奶奶", ((TextView) confirm.findViewById(R.id.dialog_type1_username)).getText().toString());
		assertEquals("13900000009", ((TextView) confirm.findViewById(R.id.dialog_type1_userphonenumber)).getText().toString());
		confirm.findViewById(R.id.dialog_button_agree).performClick();
		awaitStill(() -> box.standIns.magpie.calls().contains("TVBoxConfirmHomeShareCreate"));
		assertFalse(confirm.isShowing());

		// The server tells the box the circle exists: the service logs in, and its file-cloud login closes the guide.
		assertTrue(box.standIns.xmpp.push("box1002", "HomeShareCreateResult;13900000009;奶奶;HS1002;1"));
		awaitStill(guide::isFinishing);
		assertEquals("HS1002", MagpieApplication.getShareCode());
		assertEquals("家庭分享圈创建成功", ShadowToast.getTextOfLatestToast());
	}
}
