/*
 * Sends server pushes through box.standIns.xmpp to a bound box and checks what HomeShareService
 * does with each: the pop-up it shows, the activity its button opens, the preferences it writes,
 * or nothing. Most tests call box.connect, which skips the service's own login; the first test
 * logs in so it can check the push channel the service starts. push waits until the count of
 * handled pushes has grown, so the assertions after it see the handling done. inFront sets the top
 * running task, which decides whether a storage warning is shown now or kept for later.
 */
package com.lantaria.homeshare.box;

import static com.lantaria.homeshare.testing.Box.awaitStill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.lantaria.homeshare.store.HomeShareStoreActivity;
import com.lantaria.homeshare.testing.Box;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Pushes from the server reach HomeShareService through the box's XMPP channel. */
@RunWith(RobolectricTestRunner.class)
public class HomeSharePushTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The box is bound, and pushes to it go to user box1001.
	 */
	@Rule
	public final Box box = Box.pointedAt(Box.BOUND);

	/** The bound box's service logs in and starts the push channel it asks for. */
	private void logIn() throws InterruptedException {
		// The splash's static login mode is set, as after a normal start without login, before the
		// service is built.
		SplashActivity.LOGIN_MODE = SplashActivity.LOGIN_MODE_NORMAL_NOT_LOGIN;
		box.running(Robolectric.buildService(HomeShareService.class, new Intent("com.lantaria.homeshare.service")).create()
				.startCommand(0, 1));
		// The service asks for the push channel by starting another service, whose intent is
		// handed to box.startPush.
		awaitStill(() -> shadowOf(app).peekNextStartedService() != null);
		box.startPush(shadowOf(app).getNextStartedService());
	}

	/** Pushes body to the bound box and waits until HomeShareService has handled it. */
	private void push(String body) throws InterruptedException {
		// Handled pushes are counted across the test, so a count taken before sending tells this
		// push from earlier ones.
		long before = Box.handledPushes();
		assertTrue(box.standIns.xmpp.push("box1001", body));
		awaitStill(() -> Box.handledPushes() > before);
	}

	/** The app's own screen is in front, as the top task. */
	private void appInFront() {
		inFront(new ComponentName(app, FirstPagectivity.class));
	}

	private void inFront(ComponentName activity) {
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = activity;
		// One running task whose top activity is the given one, so that activity counts as the
		// front screen.
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(top));
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void contentChangeShowsWhoSharedWhatAndViewOpensIt() throws Exception {
		logIn();
		assertTrue(box.standIns.xmpp.isRegistered("box1001") && box.standIns.xmpp.isOnline("box1001"));
		String url = box.standIns.icv.url() + "/icv/file/2?id=2&t=0";
		// The sharer's name is taken out of 妈妈(13800000002), and the URL and 1004 come back as
		// extras when the content is opened.
		push("ContentChange;HS1001;0;妈妈(13800000002);" + url + ";蛋糕.png;1004");

		Dialog pop = ShadowDialog.getLatestDialog();
		assertEquals("妈妈", text(pop, R.id.sharer));
		assertEquals("分享了一张照片", text(pop, R.id.message));
		// dialog_left is the view button; it opens the shared content in SliderShow.
		pop.findViewById(R.id.dialog_left).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(SliderShow.class.getName(), view.getComponent().getClassName());
		assertEquals(0, view.getIntExtra("display_mode", -1));
		assertEquals("1004", view.getStringExtra("ID"));
		assertEquals(url, view.getStringExtra("url"));
		// Opening also logs the action with the server, so the test waits for that call.
		awaitStill(() -> box.standIns.magpie.calls().contains("TVBoxLogShareContentAction"));
	}

	@Test
	public void withDoNotDisturbOnNoPopUpShows() throws Exception {
		// Set before connecting, so the flag is already stored when the push arrives.
		app.getSharedPreferences("Setting", 0).edit().putBoolean("DisturbMode", true).commit();
		box.connect();
		push("ContentChange;HS1001;0;妈妈(13800000002);" + box.standIns.icv.url() + "/icv/file/2?id=2&t=0;蛋糕.png;1004");
		// push has waited until the push was handled, yet no dialog appeared.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void packageSharedShowsThePackageAndViewOpensItByUpload() throws Exception {
		box.connect();
		// The upload ID 503 in this push is what opens the package, in display mode 2.
		push("multiContentChange;503;2;13800000002;妈妈;602;生日聚会");
		Dialog pop = ShadowDialog.getLatestDialog();
		assertEquals("妈妈", text(pop, R.id.sharer));
		assertEquals("分享了一个分享包", text(pop, R.id.message));
		pop.findViewById(R.id.dialog_left).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(SliderShow.class.getName(), view.getComponent().getClassName());
		assertEquals(2, view.getIntExtra("display_mode", -1));
		assertEquals("503", view.getStringExtra("uploadId"));
	}

	@Test
	public void liveStartedInvitesToWatchAndYesOpensTheLive() throws Exception {
		box.connect();
		push("UGLStart;13800000002;妈妈;AC2001;P2001;客厅直播;127.0.0.1:1;HS1001;我们的家;0");
		Dialog invite = ShadowDialog.getLatestDialog();
		assertEquals("妈妈", text(invite, R.id.dialog_type1_username));
		assertEquals("正在直播一段标清节目，是否观看？", text(invite, R.id.dialog_share_msg));
		invite.findViewById(R.id.dialog_button_yes).performClick();
		Intent live = shadowOf(app).getNextStartedActivity();
		assertEquals(LiveActivity.class.getName(), live.getComponent().getClassName());
		// Index 4 of the content array is the fifth push field, P2001.
		assertEquals("P2001", live.getStringArrayExtra("content")[4]);
	}

	@Test
	public void recordedLiveWithoutAStartPushShowsItCanBeWatched() throws Exception {
		box.connect();
		push("UglUploaded;HS1001;1;妈妈(13800000002);" + box.standIns.icv.url() + "/icv/file/2?id=2&t=1;客厅直播;1005");
		// No UGLStart came first, yet the recording still gets its pop-up.
		assertEquals("妈妈的直播已录制完成，可以回看了", text(ShadowDialog.getLatestDialog(), R.id.message));
	}

	@Test
	public void circleDeletedEndsAtTheSplashInANewTask() throws Exception {
		// The stored nickname is the one the deletion message names as administrator.
		app.getSharedPreferences("Setting", 0).edit().putString("nickName", "爸爸").commit();
		box.connect();
		push("homeshareDeleted;HS1001");
		assertTrue(app.getSharedPreferences("com.lantaria.homeshare.box", 0).getBoolean("access", false));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DeleteHomeshareDialog.class.getName(), started.getComponent().getClassName());

		DeleteHomeshareDialog deleted = Robolectric.buildActivity(DeleteHomeshareDialog.class, started).setup().get();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("管理员爸爸已删除本家庭分享圈。", text(prompt, R.id.dialog_introduce));
		prompt.findViewById(R.id.dialog_button_yes).performClick();
		Intent splash = shadowOf(deleted).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		// Exactly these two flags, so the splash starts a fresh task with the old screens cleared.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
		assertTrue(deleted.isFinishing());
	}

	@Test
	public void unboundBoxIsToldAndRestartsAtTheSplash() throws Exception {
		app.getSharedPreferences("Setting", 0).edit().putString("nickName", "爸爸").commit();
		box.connect();
		push("tvboxBindHomeStatus;HS1001;13800000001;爸爸;00:11:22:33:44:55;1");
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("管理员爸爸已将本盒子从家庭分享圈中解除绑定。", text(prompt, R.id.dialog_introduce));
		prompt.findViewById(R.id.dialog_button_yes).performClick();
		Intent splash = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		// Unbinding sets the same access flag as a deleted circle.
		assertTrue(app.getSharedPreferences("com.lantaria.homeshare.box", 0).getBoolean("access", false));
	}

	@Test
	public void aPushBroadcastByAnotherAppIsNotHandled() throws Exception {
		box.connect();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.app";
		shadowOf(app.getPackageManager()).installPackage(other);
		// Same action and extras as a real push, but sent from another package's context.
		app.createPackageContext("com.other.app", 0).sendBroadcast(new Intent(HomeShareService.PUSS_MESSAGE_STRING)
				.putExtra("push_command_content", new String[] {"homeshareDeleted", "HS1001"}));
		shadowOf(Looper.getMainLooper()).idle();
		// The counter stays at zero and nothing is started, so the service ignored the broadcast.
		assertEquals(0, Box.handledPushes());
		assertNull(shadowOf(app).getNextStartedActivity());
		push("homeshareDeleted;HS1001"); // the box's own push channel still reaches the service
		assertEquals(DeleteHomeshareDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storageLackOnTopWarnsAndBuyOpensTheStore() throws Exception {
		appInFront();
		box.connect();
		// 104857600 bytes is 100 × 1048576, shown as 100MB.
		push("storageLack;HS1001;104857600");
		Dialog warn = ShadowDialog.getLatestDialog();
		assertTrue(text(warn, R.id.extend_middle).contains("100MB"));
		warn.findViewById(R.id.dialog_button_yes).performClick();
		assertEquals(HomeShareStoreActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void storageLackBehindAnotherAppIsKeptForHome() throws Exception {
		// The top task belongs to another app, so the warning is not shown now.
		inFront(new ComponentName("com.other.app", "com.other.app.Main"));
		box.connect(); // as after the launcher's login: the service's own login never ran
		push("storageLack;HS1001;104857600");
		// Kept as 100MB in storagelack, the value FirstPagectivityTest shows the home screen
		// warning about and clearing when it starts.
		assertEquals("100MB", app.getSharedPreferences("storagelack", 0).getString("space", null));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void timeRunningOutShowsMinutesAndDueDate() throws Exception {
		box.connect();
		push("ServiceEndTime;time;5400;HS1001;2026-01-01");
		// 5400 seconds is 90 minutes; the due date is shown as sent.
		assertEquals("您的e瞬牵还剩90分钟，将于2026-01-01到期，请及时充值。", text(ShadowDialog.getLatestDialog(), R.id.etime_suggest));
	}

	@Test
	public void newVersionOpensTheUpgradePromptWhichOpensTheApk() throws Exception {
		appInFront();
		box.connect();
		push("tvboxVersion;1.1.0;2");
		// With the app in front, the version push starts VersionUpgradeDialog.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(VersionUpgradeDialog.class.getName(), started.getComponent().getClassName());

		VersionUpgradeDialog upgrade = Robolectric.buildActivity(VersionUpgradeDialog.class, started).setup().get();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，请升级", text(prompt, R.id.dialog_title));
		prompt.findViewById(R.id.dialog_button_yes).performClick();
		// Yes hands the new version to an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(upgrade).getNextStartedActivity().getAction());
	}
}
