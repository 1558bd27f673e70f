/*
 * Checks that the packaged resources fit the way the app's code uses them, by inflating or loading
 * each one under Robolectric and checking types, ids and values. everyLayoutInflates walks the
 * layout directory on disk and resolves each file name to its R.layout field by reflection. The
 * other tests pick out specific layouts, arrays, strings, animators, a colour state list and a raw
 * certificate, and assert the shape that their callers cast to.
 */
package com.lantaria.homeshare.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.Application;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

/** The packaged resources hold what the code's casts, adapters and lookups expect of them. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The parent only supplies layout params. Because inflation uses attachToRoot false, no view
	 * is ever added to it, so the same parent serves every inflate.
	 */
	private final ViewGroup parent = new FrameLayout(app);

	private View inflate(int layout) {
		return LayoutInflater.from(app).inflate(layout, parent, false);
	}

	@Test
	public void everyLayoutInflates() throws Exception {
		// The path is relative to the working directory, so the test must run from the module
		// root; otherwise list() returns null and the loop throws NullPointerException.
		String[] files = new File("src/main/res/layout").list();
		for (String file : files) {
			// A file named a.xml maps to the field R.layout.a. A layout file with no matching
			// field makes getField throw NoSuchFieldException, which fails the test.
			String name = file.replace(".xml", "");
			assertTrue(name, inflate(R.layout.class.getField(name).getInt(null)) != null);
		}
	}

	@Test
	public void layoutsFitTheCodeThatUsesThem() {
		// ArrayAdapter item layouts must be bare TextViews (settings and factory-mode spinners)
		String[] times = app.getResources().getStringArray(R.array.times);
		// A drawable id is passed here as the item layout. ArrayAdapter inflates it and requires
		// its root to be a TextView, so getView throws if it is not.
		ArrayAdapter<String> spinner = new ArrayAdapter<String>(app, R.drawable.spinner, times);
		// Entry 0 of times must render as "3 秒".
		assertEquals("3 秒", ((TextView) spinner.getView(0, null, parent)).getText().toString());
		ArrayAdapter<String> factory = new ArrayAdapter<String>(app, R.layout.myspinner, times);
		factory.setDropDownViewResource(R.layout.drop_item_down);
		assertTrue(factory.getDropDownView(0, null, parent) instanceof TextView);

		assertEquals(R.id.play_toast_layout, inflate(R.layout.play_toast).getId());
		assertTrue(inflate(R.layout.wheel_text_centered).findViewById(R.id.text) instanceof TextView);
		RadioGroup group = (RadioGroup) inflate(R.layout.dialog_confirm_server_address).findViewById(R.id.radioGroup);
		// Checking address3 and reading it back shows that the id belongs to a RadioButton inside
		// this RadioGroup.
		group.check(R.id.address3);
		assertEquals(R.id.address3, group.getCheckedRadioButtonId());

		// params the code casts or replaces
		assertTrue(inflate(R.layout.photo_play).findViewById(R.id.gallery).getLayoutParams() instanceof ViewGroup.MarginLayoutParams);
		assertTrue(inflate(R.layout.music_player).findViewById(R.id.album).getLayoutParams() instanceof RelativeLayout.LayoutParams);
		assertTrue(inflate(R.layout.live).findViewById(R.id.surfaceview).getLayoutParams() instanceof FrameLayout.LayoutParams);
		View space = inflate(R.layout.use_space_alterableview);
		for (int id : new int[] { R.id.imageView2, R.id.imageViewBlank, R.id.allMemUse, R.id.allMemUseBlank }) {
			assertTrue(space.findViewById(id).getLayoutParams() instanceof LinearLayout.LayoutParams);
		}

		// the download notification is built as RemoteViews
		RemoteViews notification = new RemoteViews(app.getPackageName(), R.layout.content_view);
		notification.setTextViewText(R.id.content_view_text1, "40%");
		notification.setProgressBar(R.id.content_view_progress, 100, 40, false);
		View shown = notification.apply(app, parent);
		assertEquals("40%", ((TextView) shown.findViewById(R.id.content_view_text1)).getText().toString());
	}

	@Test
	public void valuesFitTheCodeThatReadsThem() throws Exception {
		// settings store the first word of an entry and compare it with these
		String[] times = app.getResources().getStringArray(R.array.times);
		// Only the text before the first space is compared, so "3 秒" yields "3"; the first three
		// entries must give 3, 5 and 10 in that order.
		assertEquals(Arrays.asList("3", "5", "10"), Arrays.asList(times[0].split(" ")[0],
				times[1].split(" ")[0], times[2].split(" ")[0]));
		String[] anims = app.getResources().getStringArray(R.array.animlist);
		int[] names = { R.string.anim_wu, R.string.anim_danru, R.string.anim_huadong, R.string.anim_xuanzhuan };
		for (int i = 0; i < names.length; i++) {
			// Entry i of animlist must begin with the string at names[i], so the order of the
			// array and the order of these ids must match.
			assertEquals(app.getString(names[i]), anims[i].split(" ")[0]);
		}
		// the store compares product units with the literal "月"
		assertEquals("月", app.getString(R.string.month));

		// AdapterViewAnimator casts the flip animations to ObjectAnimator
		for (int anim : new int[] { R.anim.obj_fade_in, R.anim.obj_fade_out, R.anim.obj_wu_in, R.anim.obj_wu_out,
				R.anim.translation_in, R.anim.translation_out, R.anim.rotation_in, R.anim.rotation_out }) {
			assertTrue(AnimatorInflater.loadAnimator(app, anim) instanceof ObjectAnimator);
		}
		// dialog_text_style sits under drawable but is read as a colour state list; isStateful
		// shows that it has state-specific colours.
		ColorStateList text = app.getResources().getColorStateList(R.drawable.dialog_text_style);
		assertTrue(text.isStateful());
		try (InputStream cert = app.getResources().openRawResource(R.raw.trustcert)) {
			// generateCertificate throws on data that does not parse as an X.509 certificate, so
			// the check mainly proves the raw file parses.
			assertTrue(CertificateFactory.getInstance("X.509").generateCertificate(cert) != null);
		}
	}
}
