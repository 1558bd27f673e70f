/*
 * Drives the home screen with D-pad key events and checks what its three rows show, which activity
 * or popup each OK press opens, and the chores run when the screen starts. Each test first calls
 * start, which builds the activity and waits until the members, latest and favourites rows have
 * loaded. press then sends a key, runs the looper for a bounded time and reports which row holds
 * the focus. shown, shows and favouriteNames turn the rows' views and adapter items back into
 * plain names for the assertions.
 */
package com.lantaria.homeshare.box;

import static com.lantaria.homeshare.testing.Box.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlalio.android.view.HorzListView;
import com.lantaria.homeshare.store.OthersActivity;
import com.lantaria.homeshare.testing.Box;
import com.lantaria.magpie.module.UnionContentPackage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen, after the box logged in through the stand-ins as HomeShareService does:
 * Magpie session and share code, the file-cloud session.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class FirstPagectivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each test gets a logged-in box from this rule, and box.standIns answers the activity's
	 * requests.
	 */
	@Rule
	public final Box box = Box.loggedIn();
	private FirstPagectivity home;
	/**
	 * Set by start after the activity is built and null until then, so every test must call start
	 * first.
	 */
	private HorzListView members, latest, favourites;

	private void start() throws InterruptedException {
		home = Robolectric.buildActivity(FirstPagectivity.class).setup().get();
		members = home.findViewById(R.id.home_member_vPager);
		latest = home.findViewById(R.id.lastestHorzList);
		favourites = home.findViewById(R.id.favouritHorzList);
		// The counts include tiles without a name: members holds 4 items for 3 names, latest 5
		// with the live tile first, favourites 4 with a first tile that is not a favourite.
		await(() -> members.getCount() == 4 && latest.getCount() == 5 && favourites.getCount() == 4);
	}

	@Test
	public void rowsShowTheCircleAndOkOnAMemberOpensTheirPage() throws Exception {
		start();
		assertEquals(List.of("爸爸", "妈妈", "小明"), shown(members));
		// newest upload first; a tile names its package, a lone file shows only its picture
		assertEquals(List.of("生日聚会", "海边旅行"), shown(latest));
		assertEquals(List.of("生日聚会"), shown(favourites));

		// the latest row has the focus, on its first tile after the live tile
		assertEquals(2, press(KeyEvent.KEYCODE_DPAD_RIGHT).getSelectedItemPosition());
		// UP moves the focus to the members row, onto its first member at position 0.
		assertEquals(0, press(KeyEvent.KEYCODE_DPAD_UP).getSelectedItemPosition());
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Two RIGHTs from position 0 reach position 2, the third member 小明.
		assertEquals(2, press(KeyEvent.KEYCODE_DPAD_RIGHT).getSelectedItemPosition());
		// 小明 has shared nothing
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(app.getString(R.string.no_share_package), ShadowToast.getTextOfLatestToast());
		// With nothing shared the toast is the only effect; no activity is started.
		assertNull(shadowOf(home).getNextStartedActivity());

		press(KeyEvent.KEYCODE_DPAD_LEFT);
		// Two LEFTs go back to position 0, 爸爸, whose details travel to MemberHomePage as extras.
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		Intent member = shadowOf(home).getNextStartedActivity();
		assertEquals(MemberHomePage.class.getName(), member.getComponent().getClassName());
		assertEquals("爸爸", member.getStringExtra("nickName"));
		assertEquals("13800000001", member.getStringExtra("mobileNumber"));
		assertEquals("HS1001", member.getStringExtra("shareCode"));
		assertEquals(MagpieApplication.getSessionID(), member.getStringExtra("sessionID"));
		// The photo URL is built from the Magpie base address and the member's mobile number.
		assertEquals(box.standIns.magpie.base() + "/UserPhotos/13800000001.jpg", member.getStringExtra("imageURL"));

		// DOWN from the members row lands on latest and again on favourites, where one RIGHT moves
		// to position 2.
		assertSame(latest, press(KeyEvent.KEYCODE_DPAD_DOWN));
		assertSame(favourites, press(KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(2, press(KeyEvent.KEYCODE_DPAD_RIGHT).getSelectedItemPosition());
	}

	@Test
	public void latestTileOpensTheSlideShowAndTheTitlesSwitchTheirLists() throws Exception {
		start();
		// The focus starts at position 1 of latest, so one RIGHT selects position 2, the 生日聚会
		// upload.
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Kept to detect the reload: the favourites count as reloaded once item 1 is a different
		// object.
		Object favourite = favourites.getAdapter().getItem(1);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		Intent show = shadowOf(home).getNextStartedActivity();
		assertEquals(SliderShow.class.getName(), show.getComponent().getClassName());
		assertEquals("503", show.getStringExtra("uploadId"));
		// display_mode 2 with an uploadId opens a whole upload, while mode 0 with an ID opens a
		// single content.
		assertEquals(2, show.getIntExtra("display_mode", -1));
		// opening an unread upload is logged; the favourites reload once the log is answered
		await(() -> favourites.getAdapter().getItem(1) != favourite);

		// LEFT past the first tile reaches the title; OK shows the recently opened uploads only
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		// Filtered to recently opened uploads, the row shrinks from 5 items to 3.
		await(() -> latest.getCount() == 3);
		assertEquals(List.of("生日聚会"), shown(latest));

		// the favourites title cycles newest favourite, newest upload, contents by type then packages
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(home.findViewById(R.id.home_favourite_title).isFocused());
		assertEquals(List.of("摇篮曲.mp3", "生日聚会", "沙滩.jpg"), favouriteNames());
		// Each OK on the favourites title switches to the next ordering, so starting from newest
		// favourite the two presses give newest upload, then contents by type with the package
		// last.
		String[][] rows = { { "生日聚会", "摇篮曲.mp3", "沙滩.jpg" }, { "摇篮曲.mp3", "沙滩.jpg", "生日聚会" } };
		for (String[] row : rows) {
			// Item 1 is compared by identity, so the wait ends only when the list has been
			// replaced, not when it is merely redrawn.
			Object first = favourites.getAdapter().getItem(1);
			press(KeyEvent.KEYCODE_DPAD_CENTER);
			await(() -> favourites.getAdapter().getItem(1) != first);
			assertEquals(List.of(row), favouriteNames());
		}
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Two RIGHTs from the title reach a single content, so SliderShow gets its ID in mode 0
		// rather than an uploadId.
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		show = shadowOf(home).getNextStartedActivity();
		assertEquals(SliderShow.class.getName(), show.getComponent().getClassName());
		assertEquals(0, show.getIntExtra("display_mode", -1));
		assertEquals("1001", show.getStringExtra("ID"));
	}

	@Test
	public void liveTileListsTheCircleBroadcastsAndOkJoinsOne() throws Exception {
		start();
		// the first tile of the latest row is the live tile
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		// The live tile opens a PopupWindow rather than an activity; Robolectric records the
		// latest one on the application.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		GridView live = popup.getContentView().findViewById(R.id.allcontentgrid);
		// The popup's grid fills later, from the circle's broadcasts, of which there is one.
		await(() -> live.getCount() == 1);
		int exactly = View.MeasureSpec.EXACTLY;
		live.measure(View.MeasureSpec.makeMeasureSpec(1280, exactly), View.MeasureSpec.makeMeasureSpec(600, exactly));
		// Measured and laid out by hand at 1280 by 600 so the grid creates its child views before
		// getChildAt(0) is read.
		live.layout(0, 0, 1280, 600);
		assertEquals("客厅直播", ((TextView) live.getChildAt(0).findViewById(R.id.titleText)).getText().toString());

		live.performItemClick(live.getChildAt(0), 0, 0);
		Intent join = shadowOf(home).getNextStartedActivity();
		assertEquals(LiveActivity.class.getName(), join.getComponent().getClassName());
		String[] msgs = join.getStringArrayExtra("content");
		// The first six entries follow the fields of a UGLStart push and the share code sits at
		// index 7; index 6 is not checked.
		assertEquals(List.of("UGLStart", "13800000002", "妈妈", "AC2001", "P2001", "客厅直播"), List.of(msgs).subList(0, 6));
		assertEquals("HS1001", msgs[7]);
	}

	@Test
	public void startAndResumeDoTheirChores() throws Exception {
		app.getSharedPreferences("Setting", 0).edit().putBoolean("DisturbMode", true).commit();
		app.getSharedPreferences("storagelack", 0).edit().putString("space", "120MB").commit();
		SetBackgroundImage.saveBackground(app, "bg1");
		((MagpieApplication) app).ifHasUpdateVersion = true;
		// Everything above is written before start so the activity finds it when it starts:
		// do-not-disturb on, a pending storage warning of 120MB, a saved wallpaper and an
		// available update.
		start();

		Intent download = shadowOf(app).getNextStartedService();
		assertEquals("com.lantaria.homeshare.DownloadService", download.getAction());
		// The download service intent names the app's own package as well as its action.
		assertEquals(app.getPackageName(), download.getPackage());
		assertEquals(VersionUpgradeDialog.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.VISIBLE, home.findViewById(R.id.imageView13).getVisibility());
		assertEquals(R.drawable.wallpaper1,
				shadowOf(home.findViewById(R.id.root_firstpage).getBackground()).getCreatedFromResId());
		Dialog lack = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) lack.findViewById(R.id.extend_middle)).getText().toString().contains("120MB"));
		// Showing the warning removes the stored space value, so it is shown once only.
		assertNull(app.getSharedPreferences("storagelack", 0).getString("space", null));
		SharedPreferences setting = app.getSharedPreferences("Setting", 0);
		// The settings arrive only after the server answers, so the test waits for the first of
		// them before checking all three.
		await(() -> setting.getString("customShareName", null) != null);
		assertEquals("我们的家", setting.getString("customShareName", null));
		assertEquals("爸爸", setting.getString("nickName", null));
		assertEquals("13800000001", setting.getString("phoneNum", null));
	}

	@Test
	public void backAsksBeforeLeavingAndOtherOpensTheSettings() throws Exception {
		start();
		press(KeyEvent.KEYCODE_BACK);
		Dialog exit = ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals(app.getString(R.string.firstpage_exit_hint), ((TextView) exit.findViewById(R.id.hint)).getText().toString());
		// Answering no dismisses the dialog and leaves the activity running.
		exit.findViewById(R.id.dialog_button_no).performClick();
		assertFalse(exit.isShowing());
		assertFalse(home.isFinishing());

		home.findViewById(R.id.other).performClick();
		assertEquals(OthersActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		press(KeyEvent.KEYCODE_BACK);
		// Yes on the exit dialog finishes the activity.
		exit.findViewById(R.id.dialog_button_yes).performClick();
		assertTrue(home.isFinishing());
	}

	@Test
	public void aTileHandedBackForAnotherPositionShowsThatPosition() throws Exception {
		start();
		// a list that recycles hands a tile of one position back to the adapter for another
		BaseAdapter tiles = (BaseAdapter) latest.getAdapter();
		// A tile made for position 3, a lone file, kept for reuse at the end of the test.
		View fileTile = tiles.getView(3, null, latest);
		// The live tile's view handed back for position 2 must show the sharing layout again.
		assertEquals(View.VISIBLE, tiles.getView(2, tiles.getView(0, null, latest), latest)
				.findViewById(R.id.lastest_shareing_relativelayout).getVisibility());
		// A nameless file tile reused for position 4 must gain the name 海边旅行 and its unread dot.
		assertEquals("海边旅行 •", shows(tiles.getView(4, tiles.getView(3, null, latest), latest)));
		// A package tile reused for position 1, a lone file, must drop both its name and its dot.
		assertEquals("", shows(tiles.getView(1, tiles.getView(2, null, latest), latest)));

		tiles = (BaseAdapter) favourites.getAdapter();
		// favouriteNames starts at item 1, so these are items 1 to 3 in the default order.
		assertEquals(List.of("摇篮曲.mp3", "生日聚会", "沙滩.jpg"), favouriteNames());
		// The first tile's view reused for item 1 must show the favourite layout.
		assertEquals(View.VISIBLE, tiles.getView(1, tiles.getView(0, null, favourites), favourites)
				.findViewById(R.id.favourite_relativelayout).getVisibility());
		// The view of item 1 reused for item 2 must show that item's name, not the old one.
		assertEquals("生日聚会", shows(tiles.getView(2, tiles.getView(1, null, favourites), favourites)));

		// the reflections: a reflection itself, the spacer, and a tile whose thumbnail is loaded
		HorzListView reflect = home.findViewById(R.id.reflectList);
		tiles = (BaseAdapter) reflect.getAdapter();
		// Position 2's reflection is an ImageView even when handed position 1's view to reuse.
		assertTrue(tiles.getView(2, tiles.getView(1, null, reflect), reflect) instanceof ImageView);
		View spacer = tiles.getView(0, null, reflect);
		tiles.getView(1, spacer, reflect);
		// The spacer view, reused for position 1, must show the favourite layout again.
		assertEquals(View.VISIBLE, spacer.findViewById(R.id.favourite_relativelayout).getVisibility());
		// A one-element array so the anonymous observer can count the notifications.
		int[] changes = { 0 };
		tiles.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		// Building position 1's reflection must not notify the adapter's observers.
		tiles.getView(1, null, reflect);
		assertEquals(0, changes[0]); // each change binds the row's tiles again

		// opened, 生日聚会 is read; the title shows the read uploads, its tile handed one of an unread file
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		// Kept so the wait below ends once opening the upload has reloaded the favourites.
		Object favourite = favourites.getAdapter().getItem(1);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		await(() -> favourites.getAdapter().getItem(1) != favourite);
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		press(KeyEvent.KEYCODE_DPAD_CENTER);
		await(() -> latest.getCount() == 3);
		// fileTile, made for a lone file at position 3, is handed position 2 of the read-uploads
		// list and must show 生日聚会 without a dot.
		assertEquals("生日聚会", shows(((BaseAdapter) latest.getAdapter()).getView(2, fileTile, latest)));
	}

	/** Presses and releases keyCode; returns the row that has the focus after it. */
	private HorzListView press(int keyCode) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		// bounded: a focused tile's name runs as a marquee, which asks for frames for ever
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Only the three rows are checked; null means the focus is elsewhere, such as on a title.
		for (HorzListView row : new HorzListView[] { members, latest, favourites }) {
			if (row.hasFocus()) {
				return row;
			}
		}
		return null;
	}

	/** The favourites after the row's first tile, by name. */
	private List<String> favouriteNames() {
		List<String> names = new ArrayList<String>();
		// Starts at 1 because item 0 of the favourites row is not a favourite.
		for (int i = 1; i < favourites.getCount(); i++) {
			UnionContentPackage f = (UnionContentPackage) favourites.getAdapter().getItem(i);
			// A package item is named by its package, a single content by its own name.
			names.add(f.isPackageType ? f.sPackage.packageName : f.sContent.name);
		}
		return names;
	}

	/** The name a tile shows, "" for none, and " •" when it shows the unread dot. */
	private static String shows(View tile) {
		TextView name = tile.findViewById(R.id.filename);
		ImageView dot = tile.findViewById(R.id.lastest_sharing_gallery_never_open);
		// The dot view may be absent from a tile's layout, so a null dot counts as no dot.
		return (name.getVisibility() == View.VISIBLE ? name.getText().toString() : "")
				+ (dot != null && dot.getDrawable() != null ? " •" : "");
	}

	/** The names the row's tiles show. */
	private static List<String> shown(HorzListView row) {
		List<String> names = new ArrayList<String>();
		// Only the row's child views are read, so only tiles that have been laid out count, not
		// every adapter item.
		for (int i = 0; i < row.getChildCount(); i++) {
			texts(row.getChildAt(i), names);
		}
		return names;
	}

	private static void texts(View v, List<String> out) {
		// isShown also checks the ancestors, so text inside a hidden part of a tile is skipped,
		// and empty text is skipped too.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			// Children are visited depth first in child order, so the names come out in the order
			// the tiles hold them.
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
