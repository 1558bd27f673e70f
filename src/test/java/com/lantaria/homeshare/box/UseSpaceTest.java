package com.lantaria.homeshare.box;

import static com.lantaria.homeshare.testing.Box.await;
import static com.lantaria.homeshare.testing.Box.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.lantaria.homeshare.store.HomeShareStoreActivity;
import com.lantaria.homeshare.testing.Box;
import com.lantaria.magpie.module.JoinedMember;
import com.lantaria.magpie.module.libMagpie;

import java.time.LocalDate;
import java.util.Locale;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Share space shows the circle's quota, use by type and by member, and the storage owned; Buy opens the store. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class UseSpaceTest {

	@Rule
	public final Box box = Box.loggedIn();

	private final Locale locale = Locale.getDefault();

	@After
	public void noMembers() {
		// The list is static and UseSpace reads it, so leaving it set would feed these members
		// into later tests.
		FirstPagectivity.joinedMemberList = null;
		Locale.setDefault(locale);
	}

	/** The members as the home screen leaves them: the circle's, then its placeholder. */
	private static void membersListed() {
		// Fetches the circle's members for the logged-in session and share code, just as the home
		// screen fills this list before UseSpace opens.
		FirstPagectivity.joinedMemberList = libMagpie.ListHomeShareMembers(MagpieApplication.getSessionID(),
				MagpieApplication.getShareCode(), null, 0, 35, 0).joinedMemberList;
		// The trailing null is the placeholder entry the home screen adds. The grid still shows
		// only the three real members, so UseSpace has to skip it rather than render or trip over
		// it.
		FirstPagectivity.joinedMemberList.add(null);
	}

	@Test
	public void showsTheSeededFigures() throws Exception {
		// the circle bought 5GB for a month
		assertTrue(box.standIns.pay("O1001"));
		// Must run after the payment, and after any local change to the member list, and before
		// setupActivity, because UseSpace reads the static list while it starts up.
		membersListed();

		UseSpace space = Robolectric.setupActivity(UseSpace.class);
		ListView owned = (ListView) space.findViewById(R.id.space_list);
		GridView members = (GridView) space.findViewById(R.id.memberUserSpace);
		// The figures arrive asynchronously, so the test waits until the views are filled. The
		// owned list has two rows (free plus bought) and the grid has three members, as asserted
		// below.
		await(() -> owned.getChildCount() == 2 && members.getChildCount() == 3);
		View screen = space.getWindow().getDecorView();
		// 5GB of free space plus the 5GB bought gives 10.00GB. Used space is 14MB, which is both
		// 0+10+3+1 by type and 10+4+0 by member. 10GB minus 14MB then rounds to 9.99GB at two
		// decimals.
		assertEquals("10.00GB", text(screen, R.id.totalSpace));
		assertEquals("14MB", text(screen, R.id.usedSpace));
		assertEquals("9.99GB", text(screen, R.id.laveSpace));
		assertEquals("0MB", text(screen, R.id.picture_total));
		assertEquals("10MB", text(screen, R.id.video_total));
		assertEquals("3MB", text(screen, R.id.music_total));
		assertEquals("1MB", text(screen, R.id.audiophoto_total));

		assertEquals("免费空间（长期有效）", text(owned.getChildAt(0), R.id.space_product));
		// The expiry is one month from today, computed with LocalDate so the assertion holds on
		// any day. LocalDate prints in ISO yyyy-MM-dd form.
		assertEquals("5GB 有效期至" + LocalDate.now().plusMonths(1), text(owned.getChildAt(1), R.id.space_product));

		// Names and use in grid order. The amounts add up to the 14MB shown as used.
		String[][] byMember = { { "爸爸", "10MB" }, { "妈妈", "4MB" }, { "小明", "0MB" } };
		for (int i = 0; i < byMember.length; i++) {
			assertEquals(byMember[i][0], text(members.getChildAt(i), R.id.userName));
			assertEquals(byMember[i][1], text(members.getChildAt(i), R.id.useSpace));
		}

		// The click records the store's start intent on the shadow, and getNextStartedActivity
		// reads it back without launching the store.
		space.findViewById(R.id.buy_space).performClick();
		assertEquals(HomeShareStoreActivity.class.getName(),
				shadowOf(space).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aMemberWithoutStatisticsAndACommaLocaleStillShowTheFigures() throws Exception {
		// German formats decimals with a comma, which is how the "5,00GB" below shows the total is
		// formatted in the default locale. @After restores the locale.
		Locale.setDefault(Locale.GERMANY);
		membersListed();
		// a member the home screen lists whom the statistics do not (yet) count
		JoinedMember newcomer = new JoinedMember();
		newcomer.nickName = "奶奶";
		newcomer.imageURL = "null";
		// Index 3 puts the newcomer after the three counted members and before the null
		// placeholder.
		FirstPagectivity.joinedMemberList.add(3, newcomer);

		UseSpace space = Robolectric.setupActivity(UseSpace.class);
		GridView members = (GridView) space.findViewById(R.id.memberUserSpace);
		// Only three cells appear, so a member the statistics leave out is dropped without
		// disturbing the others.
		await(() -> members.getChildCount() == 3);
		View screen = space.getWindow().getDecorView();
		// No purchase was made here, so only the 5GB of free space counts.
		assertEquals("5,00GB", text(screen, R.id.totalSpace));
		assertEquals("14MB", text(screen, R.id.usedSpace));
		assertEquals("小明", text(members.getChildAt(2), R.id.userName));
	}
}
