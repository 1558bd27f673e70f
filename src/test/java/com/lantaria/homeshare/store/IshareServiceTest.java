/*
 * Checks the e-time tile of the OthersActivity hub and the service screen it opens. The static
 * ODVLL setting is switched on for the test and back off in @After. Paying O1002 gives the circle
 * some time to show. The service screen loads its balance, its use records and its recharge
 * records into two pages, and its buy button leads to the store.
 */
package com.lantaria.homeshare.store;

import static com.lantaria.homeshare.testing.Box.await;
import static com.lantaria.homeshare.testing.Box.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.factorymode.FactoryModeData;
import com.lantaria.homeshare.testing.Box;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** With the ODVLL setting on, the hub's e-time tile shows the minutes left and the use and recharge records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class IshareServiceTest {

	@Rule
	public final Box box = Box.loggedIn();

	@After
	public void odvllOff() {
		// Default_ODVLL_UGL is a static that the test changes, so it is put back to off to keep
		// the setting from reaching other tests.
		FactoryModeData.Default_ODVLL_UGL = "off";
	}

	@Test
	public void eTimeTileShowsBalanceAndRecords() throws Exception {
		FactoryModeData.Default_ODVLL_UGL = "on";
		assertTrue(box.standIns.pay("O1002")); // e瞬牵10小时
		OthersActivity others = Robolectric.setupActivity(OthersActivity.class);
		GridView tiles = (GridView) others.findViewById(R.id.gridview);
		// With the setting on, the hub has six tiles, one more than the five OthersActivityTest
		// expects, and the added tile sits at index 1.
		await(() -> tiles.getChildCount() == 6);
		assertEquals("e瞬牵", text(tiles.getChildAt(1), R.id.textview));
		tiles.performItemClick(tiles.getChildAt(1), 1, 1);
		// getNextStartedActivity takes the intent off the queue, so it is read once here and
		// reused to build the next screen.
		Intent toService = shadowOf(others).getNextStartedActivity();
		assertEquals(ishareServiceActivity.class.getName(), toService.getComponent().getClassName());

		ishareServiceActivity service;
		// the pages' lists exist once the screen is laid out; the stand-in (answering under its own
		// lock) replies after that, as a remote server does
		synchronized (box.standIns.magpie) {
			service = Robolectric.buildActivity(ishareServiceActivity.class, toService).setup().get();
		}
		// viewsList holds the pager's page views in order: the use records first and the recharges
		// second.
		ListView uses = (ListView) service.viewsList.get(0).findViewById(R.id.listview_service);
		ListView recharges = (ListView) service.viewsList.get(1).findViewById(R.id.listview_service);
		View screen = service.getWindow().getDecorView();
		// The balance and the two lists come from separate replies, so the wait holds until every
		// one has landed before anything is read.
		await(() -> uses.getChildCount() == 1 && recharges.getChildCount() == 1
				&& text(screen, R.id.ishare_time).endsWith("600分钟"));
		// The ten hours bought through O1002 show as 600 minutes (10 × 60).
		assertEquals("剩余e瞬牵时间：600分钟", text(screen, R.id.ishare_time));
		View use = uses.getChildAt(0);
		assertEquals("2025/11/10", text(use, R.id.time));
		assertEquals("20:00-21:00", text(use, R.id.time_space));
		assertEquals("60分钟", text(use, R.id.use_time));
		assertEquals("直播", text(use, R.id.action));
		assertEquals("60分钟", text(use, R.id.left_time));
		View recharge = recharges.getChildAt(0);
		// The recharge is dated today because the payment was made during this test, unlike the
		// use record, which comes with the standIns' data.
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")), text(recharge, R.id.recharge_date));
		assertEquals("充值600分钟", text(recharge, R.id.recharge_content));
		assertEquals("购买了服务", text(recharge, R.id.recharge_from));

		service.findViewById(R.id.buy_service).performClick();
		assertEquals(HomeShareStoreActivity.class.getName(),
				shadowOf(service).getNextStartedActivity().getComponent().getClassName());
	}
}
