/*
 * Checks the hub's five tiles: their titles and the screen each one starts. On a screen short
 * enough for a single row, it also checks that tiles brought in by scrolling show their own
 * backgrounds. Both tests idle the main looper after setup so the grid's views exist before they
 * are read.
 */
package com.lantaria.homeshare.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.lantaria.homeshare.box.GlobalSettingActivity;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.box.UseSpace;
import com.lantaria.homeshare.downloadservice.DownloadTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The "other" hub shows its five tiles, and OK on each opens that tile's screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class OthersActivityTest {

	@Test
	public void eachTileOpensItsScreen() {
		OthersActivity others = Robolectric.setupActivity(OthersActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("其他", ((TextView) others.findViewById(R.id.store_title_name)).getText().toString());
		GridView grid = (GridView) others.findViewById(R.id.gridview);
		String[] titles = { "商城", "分享空间", "信息", "设置", "下载中心" };
		Class<?>[] screens = { HomeShareStoreActivity.class, UseSpace.class, Information.class,
				GlobalSettingActivity.class, DownloadTabActivity.class };
		// getCount is the adapter's size, so this fails if a tile is added or dropped, even when
		// all tiles fit on screen.
		assertEquals(titles.length, grid.getCount());
		for (int i = 0; i < titles.length; i++) {
			TextView tile = (TextView) grid.getChildAt(i).findViewById(R.id.textview);
			assertEquals(titles[i], tile.getText().toString());
			grid.performItemClick(grid.getChildAt(i), i, i);
			// Each click's intent is taken off the queue here, so the next pass sees only its own
			// intent.
			Intent started = shadowOf(others).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}

	@Test
	@Config(qualifiers = "w1280dp-h320dp-land")
	public void aTileScrolledIntoViewHasItsOwnPicture() {
		OthersActivity others = Robolectric.setupActivity(OthersActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) others.findViewById(R.id.gridview);
		// Only the first row fits; one scroll of the grid's height brings the second row (settings,
		// downloads) in as the first leaves.
		assertEquals(3, grid.getChildCount());
		// Scrolling by the full height moves the first row out, and idling then lets the grid lay
		// out the second row.
		grid.scrollListBy(grid.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
		int[] pictures = { R.drawable.bg_store, R.drawable.bg_space, R.drawable.bg_info, R.drawable.bg_site, R.drawable.bg_download };
		// Position 3 is the fourth tile, settings, so child i shows picture 3 + i: bg_site, then
		// bg_download.
		assertEquals(3, grid.getFirstVisiblePosition());
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView tile = (TextView) grid.getChildAt(i).findViewById(R.id.textview);
			// A view reused after the scroll must take its new tile's background. The tile's text
			// serves as the message, naming the tile that failed.
			assertEquals(tile.getText().toString(), pictures[3 + i], shadowOf(tile.getBackground()).getCreatedFromResId());
		}
	}
}
