/*
 * Checks that choices made in the settings screen are stored where other parts read them: the
 * do-not-disturb flag in the Setting preferences, the slideshow interval that SliderShow uses as
 * its flip time, and the wallpaper that the next screen opened uses as its background. Two class
 * hooks switch Robolectric's Spinner to real selection reporting for this class only.
 */
package com.lantaria.homeshare.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;

import com.lantaria.homeshare.store.OthersActivity;

@RunWith(RobolectricTestRunner.class)
public class GlobalSettingActivityTest {

	// Robolectric's spinner otherwise reports setSelection at once, inside initView, before the
	// editor exists; a real spinner reports it on layout.
	@BeforeClass
	public static void realSpinnerSelection() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void shadowSpinnerSelection() {
		// Cleared after the class so later test classes get the default spinner behaviour back.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	private GlobalSettingActivity open() {
		GlobalSettingActivity activity = Robolectric.setupActivity(GlobalSettingActivity.class);
		// Runs the posted work, including the spinner's first selection report on layout, before a
		// test looks at the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void doNotDisturbTurnedOnIsStoredWhereTheServiceReadsIt() {
		GlobalSettingActivity activity = open();
		Button button = (Button) activity.findViewById(R.id.tongzhibutton);
		assertEquals(activity.getString(R.string.close), button.getText().toString());

		// Turning do-not-disturb on flips the button text from close to open.
		button.performClick();

		assertEquals(activity.getString(R.string.open), button.getText().toString());
		// Stored as DisturbMode in Setting, the flag HomeSharePushTest shows silencing the
		// pop-ups.
		assertTrue(activity.getSharedPreferences("Setting", Context.MODE_PRIVATE).getBoolean("DisturbMode", false));
	}

	@Test
	public void chosenIntervalIsTheSlideshowFlipTime() {
		GlobalSettingActivity activity = open();
		((Spinner) activity.findViewById(R.id.showtimesbutton)).setSelection(2);
		// The new selection is reported on the next looper pass, which stores position 2 as
		// interval 10.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10", activity.getSharedPreferences("Setting", Context.MODE_PRIVATE).getString("interval", null));

		Intent single = new Intent(activity, SliderShow.class).putExtra("title", "photo");
		// A SliderShow for a single photo; create alone sets up the flipper, whose interval is 10
		// × 1000 ms plus 2, which gives 10002.
		SliderShow slider = Robolectric.buildActivity(SliderShow.class, single).create().get();
		// setAdapterViewflipperParameter adds 2 ms to the first flip.
		assertEquals(10002, ((AdapterViewFlipper) slider.findViewById(R.id.flipper1)).getFlipInterval());
	}

	@Test
	public void chosenWallpaperIsTheBackgroundOfTheNextScreen() {
		GlobalSettingActivity activity = open();
		GridView grid = (GridView) activity.findViewById(R.id.backgroundSelector);
		// The first wallpaper cell is wallpaper1.
		grid.getChildAt(0).performClick();

		Activity next = Robolectric.setupActivity(OthersActivity.class);
		// The decor view's first child is the screen's content, where the background is set.
		ViewGroup content = (ViewGroup) ((ViewGroup) next.getWindow().getDecorView()).getChildAt(0);
		assertEquals(R.drawable.wallpaper1, shadowOf(content.getBackground()).getCreatedFromResId());
	}
}
