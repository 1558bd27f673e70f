/*
 * Checks how DisplayAdapter colours and dims its rows from the values stored in the
 * menu_sharedPrefence file, by building every row and reading text colour and alpha.
 */
package com.lantaria.homeshare.box;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The member page's MENU choices: the stored choice is yellow; with time choice 1 its row 1 is dimmed. */
@RunWith(RobolectricTestRunner.class)
public class DisplayAdapterTest {

	@Test
	public void storedChoiceIsHighlightedAndRowOneDimsUnderTimeChoiceOne() {
		Application app = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so both values are stored before the adapter is built and
		// asked for rows.
		app.getSharedPreferences("menu_sharedPrefence", 0).edit().putInt("menu_item_selection", 2)
				.putInt("time_item_selection", 1).commit();
		DisplayAdapter adapter = new DisplayAdapter(app, List.of("全部", "照片", "视频"));
		FrameLayout parent = new FrameLayout(app);
		View[] rows = new View[3];
		for (int i = 0; i < 3; i++) {
			// A null convertView makes the adapter build a fresh row for each position, so no
			// state carries from one row to the next.
			rows[i] = adapter.getView(i, null, parent);
		}
		TextView chosen = rows[2].findViewById(R.id.displaytext);
		assertEquals("视频", chosen.getText().toString());
		assertEquals(Color.YELLOW, chosen.getCurrentTextColor());
		// Row 0 is neither the stored choice nor the dimmed row, so it keeps plain white text.
		assertEquals(Color.WHITE, ((TextView) rows[0].findViewById(R.id.displaytext)).getCurrentTextColor());
		assertEquals(0.3f, rows[1].getAlpha(), 0.001f);
		assertEquals(1f, rows[2].getAlpha(), 0.001f);
	}
}
