/*
 * Drives the Information screen against a logged-in Box. The circle details come from the Setting
 * preferences the test writes first, and the version comes from the app. The update path runs from
 * the screen's button, through VersionUpgradeDialog, to a view intent for the package. compareVer
 * is also checked on its own, number by number.
 */
package com.lantaria.homeshare.store;

import static com.lantaria.homeshare.testing.Box.await;
import static com.lantaria.homeshare.testing.Box.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.box.VersionUpgradeDialog;
import com.lantaria.homeshare.testing.Box;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The box's version and circle from Setting; "check update" finds the stand-in's newer version and prompts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class InformationTest {

	@Rule
	public final Box box = Box.loggedIn();

	@Test
	public void showsTheCircleAndANewerVersionOpensTheUpgradePrompt() throws Exception {
		// what the home screen stores from GetHomeShareInfo for the seeded circle
		RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit()
				.putString("nickName", "爸爸").putString("phoneNum", "13800000001").putString("customShareName", "我们的家")
				.commit();

		// The preferences are committed before this line, because the texts asserted below are the
		// ones Information shows once it is created.
		Information info = Robolectric.setupActivity(Information.class);
		View screen = info.getWindow().getDecorView();
		assertEquals("1.0", text(screen, R.id.version_name));
		assertEquals("爸爸", text(screen, R.id.creator_name));
		// The number is shown with a leading space and inside brackets, and the match is exact.
		assertEquals(" [13800000001]", text(screen, R.id.creator_num));
		assertEquals("我们的家", text(screen, R.id.share_name));

		box.standIns.magpie.publishVersion("2", "1.1.0");
		info.findViewById(R.id.version_upgrade).performClick();
		AtomicReference<Intent> started = new AtomicReference<>();
		// The update check replies off the main thread, so the started intent shows up only after
		// some frames. getNextStartedActivity removes what it returns, and compareAndSet keeps the
		// first intent instead of letting a later null replace it.
		await(() -> {
			started.compareAndSet(null, shadowOf(info).getNextStartedActivity());
			return started.get() != null;
		});
		assertEquals(VersionUpgradeDialog.class.getName(), started.get().getComponent().getClassName());

		// The dialog activity is built from the started intent so it gets whatever extras
		// Information put on it.
		VersionUpgradeDialog upgrade = Robolectric.buildActivity(VersionUpgradeDialog.class, started.get()).setup().get();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，请升级", text(prompt.getWindow().getDecorView(), R.id.dialog_title));
		// Because the prompt is not cancelable, back does not dismiss it.
		assertFalse(shadowOf(prompt).isCancelable());
		prompt.findViewById(R.id.dialog_button_yes).performClick();
		Intent apk = shadowOf(upgrade).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertEquals("http://update.example:7050/app_tv.apk", apk.getDataString());
	}

	@Test
	public void aVersionIsNewerByItsNumbers() {
		// Segments compare as numbers: 10 beats 9 even though "1.10" sorts below "1.9" as text.
		// Equal versions are not newer.
		assertTrue(Information.compareVer("1.10.0", "1.9.0"));
		assertTrue(Information.compareVer("1.2", "1.0"));
		assertFalse(Information.compareVer("1.9", "1.10"));
		assertFalse(Information.compareVer("1.0", "1.0"));
	}
}
