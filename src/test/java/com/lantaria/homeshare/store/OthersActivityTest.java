package com.lantaria.homeshare.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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

/** J24: the "other" hub shows its five tiles, and OK on each opens that tile's screen. */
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
		assertEquals(titles.length, grid.getCount());
		for (int i = 0; i < titles.length; i++) {
			TextView tile = (TextView) grid.getChildAt(i).findViewById(R.id.textview);
			assertEquals(titles[i], tile.getText().toString());
			grid.performItemClick(grid.getChildAt(i), i, i);
			Intent started = shadowOf(others).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}
}
