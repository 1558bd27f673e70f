/*
 * Checks that a UGCDialog built from a themed context, with no theme argument of its own, shows
 * the sharer's nickname and then hides itself once its set duration has passed on the main
 * looper's clock.
 */
package com.lantaria.homeshare.CustomDialog;

import static com.lantaria.homeshare.testing.Box.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextThemeWrapper;

import com.lantaria.homeshare.box.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The share pop-up built without a theme of its own. */
@RunWith(RobolectricTestRunner.class)
public class UGCDialogTest {

	@Test
	public void builtWithTheContextAloneItShowsAndGoesAwayAfterItsDuration() {
		UGCDialog dialog = new UGCDialog.UGCDialogBuild(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.fmdialog))
				.setNickName("妈妈").setMessage(R.string.msg_share_pic).setDuration(3000).create();
		dialog.show();
		assertEquals("妈妈", text(dialog.getWindow().getDecorView(), R.id.sharer));
		// 2900 ms is still short of the 3000 ms duration, so the dialog must still be up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(dialog.isShowing());
		// Another 200 ms brings the clock to 3100 ms, past 3000, so the dismissal must have run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertFalse(dialog.isShowing());
	}
}
