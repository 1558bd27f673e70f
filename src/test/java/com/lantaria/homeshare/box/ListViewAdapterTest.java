/*
 * Checks that the adapter behind MemberHomePage's day list sets each row's up arrow from the
 * position it is asked for, not from the row it is handed. It does this by passing one day's row
 * back in as the convertView for another day, as a recycling list would.
 */
package com.lantaria.homeshare.box;

import static com.lantaria.homeshare.testing.Box.awaitStill;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;

import com.evlalio.android.view.HorzListViewInTimeAxis;
import com.lantaria.homeshare.testing.Box;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The days of a member's timeline, as MemberHomePage lists them. */
@RunWith(RobolectricTestRunner.class)
public class ListViewAdapterTest {

	@Rule
	public final Box box = Box.loggedIn();

	@Test
	public void aRowHandedBackForAnotherDayShowsThatDaysArrow() throws Exception {
		// 2025-11-22 gets a second page, a photo beside the package 生日聚会; 2025-11-21 has one
		box.standIns.magpie.share("HS1001", "13800000002", "2025-11-22 20:00:00", "蜡烛.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MemberHomePage.class)
				.putExtra("nickName", "妈妈").putExtra("mobileNumber", "13800000002")
				.putExtra("shareCode", MagpieApplication.getShareCode())
				.putExtra("sessionID", MagpieApplication.getSessionID())
				.putExtra("imageURL", box.standIns.magpie.base() + "/UserPhotos/13800000002.jpg");
		MemberHomePage page = Robolectric.buildActivity(MemberHomePage.class, intent).setup().get();
		HorzListViewInTimeAxis days = page.findViewById(R.id.horzList);
		// Days load asynchronously after setup; two children means both days are laid out.
		awaitStill(() -> days.getChildCount() == 2);
		View first = days.getChildAt(0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.upArrow).getVisibility());

		// a list that recycles hands the first day's row back for the second day
		Adapter adapter = days.getAdapter();
		// Reused for position 1, the first row must turn its arrow INVISIBLE, and the second row
		// reused for position 0 must show it again; an adapter that set the arrow only on new rows
		// would fail both.
		adapter.getView(1, first, days);
		assertEquals(View.INVISIBLE, first.findViewById(R.id.upArrow).getVisibility());
		assertEquals(View.VISIBLE, adapter.getView(0, days.getChildAt(1), days).findViewById(R.id.upArrow).getVisibility());
	}
}
