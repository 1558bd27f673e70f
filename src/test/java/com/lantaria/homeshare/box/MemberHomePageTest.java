/*
 * Exercises MemberHomePage on a Box rule that is already logged in. It covers loading the timeline
 * and its further pages, the saved filter, jumping to a date and OK on a day. It also covers the
 * MENU actions favourite, delete and download, checking each result on screen and through
 * libMagpie calls and the file server. Home's static handler is swapped for one that records
 * message codes, and the static download queue and database handle are reset, so each test starts
 * clean. Key presses send DOWN then UP and then idle the main looper, so handlers and posted work
 * have run before the next step. awaitStill covers work that finishes on other threads.
 */
package com.lantaria.homeshare.box;

import static com.lantaria.homeshare.testing.Box.awaitStill;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalio.android.view.HorzListViewInTimeAxis;
import com.lantaria.homeshare.downloadservice.DownlaodDB;
import com.lantaria.homeshare.downloadservice.DownloadDBUtils;
import com.lantaria.homeshare.downloadservice.DownloadService;
import com.lantaria.homeshare.spinnerwheel.AbstractWheel;
import com.lantaria.homeshare.testing.Box;
import com.lantaria.magpie.module.UnionContentPackage;
import com.lantaria.magpie.module.libMagpie;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/** A member's timeline and its MENU: delete, favourite, download. */
@RunWith(RobolectricTestRunner.class)
public class MemberHomePageTest {

	/**
	 * The two members the tests open: the server gives MUM a package day followed by a day of
	 * loose content, and DAD a single package day.
	 */
	private static final String MUM = "13800000002", DAD = "13800000001";

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Box box = Box.loggedIn();
	/** What home's static handler was asked to do (8 reload latest, 9 reload favourites). */
	private final List<Integer> home = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		// Replaced before each test so messages meant for home are recorded in home; set to null
		// after so no later test posts into this list.
		FirstPagectivity.mgHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				home.add(msg.what);
			}
		};
		// The download queue and database handle are static: each test starts from a new process's.
		DownloadService.mDownloadList.clear();
		// With the handle null, no test reuses a database handle left by an earlier one.
		DownlaodDB.dbInstance = null;
	}

	@After
	public void tearDown() {
		FirstPagectivity.mgHandler = null;
	}

	/** Started as home starts it on a member tile's OK. */
	private MemberHomePage open(String mobile, String nickName) throws InterruptedException {
		Bundle bundle = new Bundle();
		bundle.putString("nickName", nickName);
		bundle.putString("imageURL", box.standIns.magpie.base() + "/UserPhotos/" + mobile + ".jpg");
		bundle.putString("shareCode", MagpieApplication.getShareCode());
		bundle.putString("sessionID", MagpieApplication.getSessionID());
		bundle.putString("mobileNumber", mobile);
		// FLAG_ACTIVITY_CLEAR_TOP matches the start from home; share code and session ID come from
		// the login the rule made.
		Intent intent = new Intent(app, MemberHomePage.class).putExtras(bundle).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		final MemberHomePage page = Robolectric.buildActivity(MemberHomePage.class, intent).setup().get();
		// Returns only once a day row exists, since the timeline loads after setup has returned.
		awaitStill(() -> timeline(page).getChildCount() > 0);
		return page;
	}

	private static HorzListViewInTimeAxis timeline(MemberHomePage page) {
		return (HorzListViewInTimeAxis) page.findViewById(R.id.horzList);
	}

	/** The days shown, and the name on each day's first page. */
	private static String days(MemberHomePage page) {
		StringBuilder s = new StringBuilder();
		HorzListViewInTimeAxis list = timeline(page);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Each row gives "year day package;", and a day with no package still keeps the space
			// before the semicolon, as the expected strings show.
			s.append(((TextView) row.findViewById(R.id.year)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.day)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.packagename)).getText()).append(';');
		}
		return s.toString();
	}

	/**
	 * Both halves of the key press are sent, then the looper is idled so whatever the handler
	 * posted has run before the caller checks.
	 */
	private static void press(Dialog target, int keyCode) {
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(View target, int keyCode) {
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(MemberHomePage page, int keyCode) {
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** MENU, then OK on the menu cell at position (0 date, 1 favourite, 2 download, 3 delete); returns the cell. */
	private View menu(MemberHomePage page, int position) {
		// Opens the menu with MENU, then picks the cell through performItemClick, which calls the
		// grid's item listener as OK would.
		press(page, KeyEvent.KEYCODE_MENU);
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		GridView cells = (GridView) menu.getContentView().findViewById(R.id.myGrid);
		View cell = cells.getChildAt(position);
		// Position and ID are the same number here.
		cells.performItemClick(cell, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return cell;
	}

	private void primaryStorageOnly() {
		// Registers one mounted primary volume at external storage; the USB test adds a removable
		// one beside it.
		StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
				"box", UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
	}

	@Test
	public void okOnAPackageStartsItsSlideshowAndOnADayOfLooseContentsOpensItsGrid() throws Exception {
		MemberHomePage page = open(MUM, "妈妈");
		assertEquals("2025 11月22日 生日聚会;2025 11月21日 ;", days(page));

		// OK on the first day, a package, starts SliderShow in display mode 2 with that package's
		// ID.
		press(page, KeyEvent.KEYCODE_DPAD_CENTER);
		Intent slides = shadowOf(page).getNextStartedActivity();
		assertEquals(SliderShow.class.getName(), slides.getComponent().getClassName());
		assertEquals(2, slides.getIntExtra("display_mode", -1));
		assertEquals("602", slides.getStringExtra("packageID"));

		// After RIGHT, OK on the loose-content day opens a popup grid instead; picking its item
		// starts SliderShow in mode 1 for that date, waiting for a result.
		press(page, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(page, KeyEvent.KEYCODE_DPAD_CENTER);
		final GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.allcontentgrid);
		// The grid fills asynchronously; that day has one item.
		awaitStill(() -> grid.getChildCount() == 1);
		assertEquals("摇篮曲.mp3", ((TextView) grid.getChildAt(0).findViewById(R.id.titleText)).getText().toString());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent item = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(SliderShow.class.getName(), item.getComponent().getClassName());
		assertEquals(1, item.getIntExtra("display_mode", -1));
		assertEquals("2025-11-21", item.getStringExtra("packageDate"));
	}

	/** 小明 with 22 days of photos: his page, its first 20 days loaded, moved right to the 18th. */
	private MemberHomePage atTheEighteenthOfTwentyTwoDays() throws InterruptedException {
		for (int day = 1; day <= 22; day++) {
			// One photo a day for 22 days for a member who had none before; the page loads 20 of
			// them at first.
			box.standIns.magpie.share("HS1001", "13800000003", String.format("2025-10-%02d 09:00:00", day), "第" + day + "天.jpg");
		}
		MemberHomePage page = open("13800000003", "小明");
		assertEquals(20, timeline(page).getCount());
		// 17 presses of RIGHT from position 0 select position 17, the 18th day.
		for (int i = 0; i < 17; i++) {
			press(page, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		return page;
	}

	@Test
	public void rightThreeDaysBeforeTheEndOfTwentyLoadsTheNextDays() throws Exception {
		MemberHomePage page = atTheEighteenthOfTwentyTwoDays();
		final HorzListViewInTimeAxis list = timeline(page);
		assertEquals(17, list.getSelectedItemPosition());
		// Position 17 leaves three days of the 20 (17, 18, 19): this RIGHT loads the next page
		// while the selection stays at 17.
		press(page, KeyEvent.KEYCODE_DPAD_RIGHT);
		// The next page starts at the last day held (10-03), which is not repeated.
		awaitStill(() -> list.getCount() == 22);
		assertEquals(17, list.getSelectedItemPosition());
	}

	@Test
	public void aPageThatFailsCanBeAskedForAgain() throws Exception {
		MemberHomePage page = atTheEighteenthOfTwentyTwoDays();
		final HorzListViewInTimeAxis list = timeline(page);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the page request fails and logs "InHome ERROR"; once the network
		// is back, RIGHT must load the page again, so a failed request must not block the next
		// one.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		press(page, KeyEvent.KEYCODE_DPAD_RIGHT);
		awaitStill(() -> ShadowLog.getLogsForTag("MemberHomePage").stream().anyMatch(l -> l.msg.endsWith("InHome ERROR")));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		press(page, KeyEvent.KEYCODE_DPAD_RIGHT);
		awaitStill(() -> list.getCount() == 22);
	}

	/** The filter saved in the menu's preferences, as the filter menu leaves it. */
	private void savedFilter(int selection, int type, boolean onlyPackages) {
		// Keys must match what MemberHomePage reads from MENU_SHAREDPREFENCE_NAME; commit writes
		// them before the page is built.
		app.getSharedPreferences(MemberHomePage.MENU_SHAREDPREFENCE_NAME, 0).edit().putInt("menu_item_selection", selection)
				.putInt("Order_Type", type).putBoolean("is_only_package", onlyPackages).commit();
	}

	@Test
	public void theSavedFilterHoldsForTheFirstLoadAndTheNextPages() throws Exception {
		// Selection 1 with onlyPackages true: only the package day is listed.
		savedFilter(1, -1, true);
		MemberHomePage page = open(MUM, "妈妈");
		assertEquals("2025 11月22日 生日聚会;", days(page));
		page.finish();

		// Photos only: 20 days of photos, then 12-02, 12-01 and the birthday's photo of 11-22, not the lullaby of 11-21.
		savedFilter(2, 0, false);
		for (int day = 1; day <= 22; day++) {
			box.standIns.magpie.share("HS1001", MUM, String.format("2025-12-%02d 09:00:00", day), "第" + day + "天.jpg");
		}
		page = open(MUM, "妈妈");
		final HorzListViewInTimeAxis list = timeline(page);
		assertEquals(20, list.getCount());
		// 18 presses pass the point three from the end that loads the next page.
		for (int i = 0; i < 18; i++) {
			press(page, KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		awaitStill(() -> list.getCount() > 20);
		// The next page keeps the filter, so there are exactly 23 days; without the filter the
		// lullaby day would make 24.
		assertEquals(23, list.getCount());
	}

	@Test
	public void theRefreshBroadcastReloadsTheTimeline() throws Exception {
		MemberHomePage page = open(MUM, "妈妈");
		// As SliderShow deletes the day's only loose content, then tells the timeline.
		libMagpie.TVBoxDeleteHomeShareContent(MagpieApplication.getSessionID(), "HS1001", "1003");
		app.sendBroadcast(new Intent("action.refreshTimeAxis"));
		awaitStill(() -> timeline(page).getChildCount() == 1);
		assertEquals("2025 11月22日 生日聚会;", days(page));
	}

	@Test
	public void jumpingToADateReloadsTheTimelineFromThatDay() throws Exception {
		MemberHomePage page = open(MUM, "妈妈");
		// Cell 0 opens the date dialog.
		menu(page, 0);
		Dialog dates = ShadowDialog.getLatestDialog();
		assertTrue(dates instanceof DateTimeDialog && dates.isShowing());
		// The wheels start at today: turn them to 2025-11-21 (indexes from 2000, January and the 1st).
		turn(dates, R.id.lin_year, R.id.year_horizontal, 25);
		turn(dates, R.id.lin_month, R.id.month_horizontal, 10);
		turn(dates, R.id.lin_day, R.id.date_horizontal, 20);
		dates.findViewById(R.id.dialog_button_yes).performClick();
		awaitStill(() -> timeline(page).getChildCount() == 1);
		assertEquals("2025 11月21日 ;", days(page));
	}

	/** With the focus on a wheel's row, LEFT or RIGHT until the wheel is at index. */
	private static void turn(Dialog dates, int row, int wheel, int index) {
		// The row takes focus first so the dialog's LEFT and RIGHT reach that wheel.
		dates.findViewById(row).requestFocus();
		// Current minus target: a wheel at 30 turned to 25 gives 5, so LEFT five times; a negative
		// count presses RIGHT instead.
		int steps = ((AbstractWheel) dates.findViewById(wheel)).getCurrentItem() - index;
		for (int i = 0; i < Math.abs(steps); i++) {
			press(dates, steps > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT);
		}
	}

	@Test
	public void favouritingAPackageMarksItAndHomesFavouritesRowThenListsIt() throws Exception {
		MemberHomePage page = open(DAD, "爸爸");
		// The first day's heart is hidden before favouriting; after cell 1 it must show, the
		// cell's label must change and home must get 9 to reload favourites.
		View heart = timeline(page).getChildAt(0).findViewById(R.id.favorite);
		assertEquals(View.INVISIBLE, heart.getVisibility());

		View cell = menu(page, 1);
		assertEquals(View.VISIBLE, heart.getVisibility());
		assertEquals("取消收藏", ((TextView) cell.findViewById(R.id.showtext)).getText().toString());
		awaitStill(() -> home.contains(9));
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		// Reads the favourites back through libMagpie, so the server, not just the screen, must
		// hold package 601.
		List<UnionContentPackage> favourites = libMagpie.TVBoxListFavorite(MagpieApplication.getSessionID(), "HS1001", null, -1, 0, 20, 2).unionContentPackageList;
		assertEquals("601", favourites.get(0).sPackage.ID);
	}

	@Test
	public void deletingAPackageRemovesItFromTheCircleTheCloudAndTheTimeline() throws Exception {
		MemberHomePage page = open(MUM, "妈妈");
		// Cell 3 asks for confirmation before deleting.
		menu(page, 3);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要删除这个分享包吗？", ((TextView) confirm.findViewById(R.id.delete_warning)).getText().toString());
		confirm.findViewById(R.id.dialog_button_yes).performClick();

		awaitStill(() -> timeline(page).getChildCount() == 1);
		assertEquals("2025 11月21日 ;", days(page));
		// Listing package 602's contents now gives a null list, not an empty one.
		assertNull(libMagpie.ListHomeShareContent(MagpieApplication.getSessionID(), "HS1001", MUM, "602", -1, 2, 2, 0, 20, 0, null).shareContentList);
		// Files 2 and 5 belong to the deleted package and go away asynchronously; file 4, on the
		// other day, must stay.
		awaitStill(() -> !box.standIns.icv.hasFile(2) && !box.standIns.icv.hasFile(5));
		assertTrue(box.standIns.icv.hasFile(4));
	}

	@Test
	public void afterTheLastPackageIsDeletedTheMenuStillOpensAndDoesNothing() throws Exception {
		MemberHomePage page = open(DAD, "爸爸");
		menu(page, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_yes).performClick();
		awaitStill(() -> timeline(page).getChildCount() == 0);
		// Removing DAD's only day leaves the timeline empty; menu cell 1 must then make no
		// favourite call to the server.
		shadowOf(app).getLatestPopupWindow().dismiss(); // BACK closes the menu

		menu(page, 1);
		// Matched by prefix so that any TVBoxFavority call counts.
		assertFalse(box.standIns.magpie.calls().stream().anyMatch(c -> c.startsWith("TVBoxFavority")));
	}

	@Test
	public void deletingAnItemOfTheGridRemovesItFromTheCircleTheCloudAndTheGrid() throws Exception {
		MemberHomePage page = open(MUM, "妈妈");
		press(page, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(page, KeyEvent.KEYCODE_DPAD_CENTER);
		final GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.allcontentgrid);
		awaitStill(() -> grid.getChildCount() == 1);
		// Focus and selection go to the grid's one item so MENU acts on it.
		grid.requestFocus();
		grid.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// MENU in the grid opens the menu over it.
		press(grid, KeyEvent.KEYCODE_MENU);
		GridView cells = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.myGrid);
		// Cell 3, delete, then yes in its confirmation.
		cells.performItemClick(cells.getChildAt(3), 3, 3);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_yes).performClick();

		awaitStill(() -> grid.getChildCount() == 0);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Home gets 8 to reload its latest row.
		assertTrue(home.contains(8));
		// Listing that day's loose content by date now returns a null list.
		assertNull(libMagpie.ListHomeShareContent(MagpieApplication.getSessionID(), "HS1001", MUM, null, -1, 2, 2, 0, 20, 0, "2025-11-21").shareContentList);
		awaitStill(() -> !box.standIns.icv.hasFile(4));
	}

	@Test
	public void downloadingAPackageWritesItsFilesToTheBoxAndARowToTheDownloadDatabase() throws Exception {
		primaryStorageOnly();
		// Started before the menu queues a download; the test then waits for the static queue to
		// drain.
		box.running(Robolectric.buildService(DownloadService.class).create());
		MemberHomePage page = open(MUM, "妈妈");
		menu(page, 2);
		assertEquals("开始下载分享包\n生日聚会", ShadowToast.getTextOfLatestToast());

		// An empty queue marks the download finished; files land under NEW_FILE_PATH in a folder
		// named after the package.
		awaitStill(() -> DownloadService.mDownloadList.isEmpty());
		File folder = new File(MagpieApplication.NEW_FILE_PATH, "生日聚会");
		// Bytes are compared with the files the server serves, so every saved file must match its
		// source exactly.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/icv/photo2.png").toPath()), Files.readAllBytes(new File(folder, "蛋糕.png").toPath()));
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/icv/story.pha").toPath()), Files.readAllBytes(new File(folder, "生日歌.pha").toPath()));
		Cursor rows = new DownloadDBUtils(app).getCursor();
		assertTrue(rows.moveToFirst());
		assertEquals("生日聚会", rows.getString(rows.getColumnIndex("file_name")));
		assertEquals(folder.getPath(), rows.getString(rows.getColumnIndex("save_path")));
		// One row: package name, its folder, two files and storage type 0 for the box's own
		// storage; moveToNext returning false proves there is no second row.
		assertEquals(2, rows.getInt(rows.getColumnIndex("total_count")));
		assertEquals(0, rows.getInt(rows.getColumnIndex("storage_type")));
		assertFalse(rows.moveToNext());
	}

	@Test
	public void withAUsbDiskMyDialogAsksWhereAndThePackageGoesThere() throws Exception {
		primaryStorageOnly();
		File usb = RuntimeEnvironment.getTempDirectory().create("usb").toFile();
		Files.write(new File(usb, "readme.txt").toPath(), new byte[] {1});
		StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
		// A removable mounted volume beside the primary makes the download ask where: the first
		// choice is the box's own storage, the second the first external device.
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("usb", usb, "U盘", UserHandle.getUserHandleForUid(0),
				Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
		box.running(Robolectric.buildService(DownloadService.class).create());
		MemberHomePage page = open(MUM, "妈妈");
		menu(page, 2);

		LinearLayout choices = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.lla);
		assertEquals("SD卡", ((TextView) choices.getChildAt(0)).getText().toString());
		assertEquals("外接设备1", ((TextView) choices.getChildAt(1)).getText().toString());
		// Choosing the second sends the files to the USB folder and records storage type 1.
		choices.getChildAt(1).performClick();
		awaitStill(() -> DownloadService.mDownloadList.isEmpty());
		assertTrue(new File(usb, "生日聚会/蛋糕.png").isFile());
		Cursor rows = new DownloadDBUtils(app).getCursor();
		assertTrue(rows.moveToFirst());
		assertEquals(1, rows.getInt(rows.getColumnIndex("storage_type")));
	}
}
