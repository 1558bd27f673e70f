/*
 * Robolectric tests of the key handling in HorzListViewInTimeAxis. The first test checks that DPAD
 * LEFT at position 0 is not consumed, that six RIGHT presses reach position 6 while
 * setmoveIndex(4, 6) keeps the selection in slot 3, and that CENTER fires the click listener once.
 * The second checks that with setKeyFlag(false) a row's own key listener receives UP while RIGHT
 * still moves the selection. press sends a down and up pair and reports whether the down was
 * handled, and ItemsAdapter supplies 100px TextViews labelled with their position.
 */
package com.evlalio.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class HorzListViewInTimeAxisTest {

	@Test
	public void arrowKeysMoveTheFocusedSelectionInItsSlotAndOkClicksIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HorzListViewInTimeAxis list = new HorzListViewInTimeAxis(activity,
				Robolectric.buildAttributeSet().build());
		list.setFocusable(true);
		// Six 100px slots; past the fourth the selection stays in slot 3 while the row scrolls.
		list.setmoveIndex(4, 6);
		activity.setContentView(list, new ViewGroup.LayoutParams(600, 100));
		list.setAdapter(new ItemsAdapter(12));
		final List<Integer> clicked = new ArrayList<Integer>();
		list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
		// Idles the main looper so that layout runs and the children exist before focus is
		// requested.
		shadowOf(Looper.getMainLooper()).idle();
		list.requestFocus();

		// At position 0 there is nothing to the left, so the down event is not consumed and press
		// returns false.
		assertFalse(press(activity, KeyEvent.KEYCODE_DPAD_LEFT));
		for (int i = 0; i < 6; i++) {
			assertTrue(press(activity, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		// Advances the looper by one second so that pending posted work, such as scrolling,
		// finishes before the views are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View selected = list.getSelectedView();
		assertEquals(6, list.getSelectedItemPosition());
		assertEquals("6", ((TextView) selected).getText().toString());
		assertTrue(selected.isFocused());
		// Item 6 would sit at 600px; after the row scrolls 300px it is drawn at 300, which is slot
		// 3 of the 100px slots.
		assertEquals(300, selected.getLeft());

		press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
		// List.of(6) also shows the click fired only once, not on both the down and the up of
		// CENTER.
		assertEquals(List.of(6), clicked);
	}

	@Test
	public void withKeyFlagOffTheFocusedRowSeesKeysFirstAndLeftRightStillMove() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HorzListViewInTimeAxis list = new HorzListViewInTimeAxis(activity,
				Robolectric.buildAttributeSet().build());
		list.setFocusable(true);
		list.setKeyFlag(false);
		activity.setContentView(list, new ViewGroup.LayoutParams(600, 100));
		final List<String> rowKeys = new ArrayList<String>();
		list.setAdapter(new ItemsAdapter(3) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// Like the timeline's rows: UP flips the row's own packages.
				row.setOnKeyListener((v, keyCode, event) -> {
					if (keyCode != KeyEvent.KEYCODE_DPAD_UP) {
						return false;
					}
					rowKeys.add(position + ":" + event.getAction());
					return true;
				});
				return row;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
		list.requestFocus();

		// With the flag off, RIGHT is still consumed and moves the selection from position 0 to
		// position 1.
		assertTrue(press(activity, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(press(activity, KeyEvent.KEYCODE_DPAD_UP));

		assertEquals(1, list.getSelectedItemPosition());
		// ACTION_DOWN is 0 and ACTION_UP is 1, so row 1 received both halves of UP, which shows
		// keys reach the focused row.
		assertEquals(List.of("1:0", "1:1"), rowKeys);
	}

	private static boolean press(Activity activity, int keyCode) {
		// Both halves go through the activity so the focused view sees a full key press; only the
		// down's result is reported.
		boolean down = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		return down;
	}

	private static class ItemsAdapter extends BaseAdapter {
		private final int count;

		ItemsAdapter(int count) {
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView view = new TextView(parent.getContext());
			view.setText(String.valueOf(position));
			// Fixes each child at 100x100, which the 300px position check in the first test
			// depends on.
			view.setLayoutParams(new HorzListView.LayoutParams(100, 100));
			return view;
		}
	}
}
