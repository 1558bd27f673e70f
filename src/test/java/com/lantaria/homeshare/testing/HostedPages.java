/*
 * Before each test, sets up FirstPagectivity's ODVLL services, sets two Robolectric system
 * properties, pauses the choreographer and turns off the SDK-sandbox flag. After the test, it
 * clears only the two properties.
 */
package com.lantaria.homeshare.testing;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.lantaria.homeshare.box.FirstPagectivity;
import com.lantaria.homeshare.box.ODVLLServices;

import java.lang.reflect.Field;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * A rule for tests of SliderShow's pages: the ODVLL services FirstPagectivity keeps for the players,
 * and a Robolectric that shows an ActivityGroup's pages as Android does; after the test, Robolectric's
 * own window and spinner habits again.
 */
public final class HostedPages extends ExternalResource {

	@Override
	protected void before() throws Exception {
		// Set first, because the players take these services from FirstPagectivity's static field.
		FirstPagectivity.odvllServices = new ODVLLServices(RuntimeEnvironment.getApplication());
		// The window manager shows the activity's window (a flipper flips only in a visible window).
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
		// A gallery reports its selection after layout, with the selected view (PhotoPlayActivity reads it).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Frames come with the clock, as on the screen (the players' blinking marks animate forever).
		ShadowChoreographer.setPaused(true);
		allowHostedActivities();
	}

	@Override
	protected void after() {
		System.clearProperty("robolectric.areWindowsMarkedVisible");
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * Robolectric's ActivityThread cannot answer the SDK-sandbox check that launching an
	 * ActivityGroup's hosted activities makes on API 35; with the flag off the check is skipped.
	 */
	public static void allowHostedActivities() throws ReflectiveOperationException {
		// A fake set of flags, with only the sandbox flag off, replaces the static FEATURE_FLAGS
		// that Flags reads. setAccessible lets the reflective write through whatever access the
		// field has.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		Field featureFlags = Flags.class.getDeclaredField("FEATURE_FLAGS");
		featureFlags.setAccessible(true);
		featureFlags.set(null, flags);
	}
}
