/*
 * Gives activities under Robolectric a getParent() that first asks ShadowActivity and, only when
 * that yields null, reads the mParent field the framework set on the real Activity.
 */
package com.lantaria.homeshare.box;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity answers getParent() from a field of its own, so an activity that an
 * ActivityGroup (SliderShow) hosts through its LocalActivityManager would see no parent; this gives
 * it the parent Android set when it launched it.
 */
@Implements(Activity.class)
public class EmbeddedActivityShadow extends ShadowActivity {

	/**
	 * The shadowed Activity, injected by Robolectric, whose private mParent field the fallback
	 * reads.
	 */
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected Activity getParent() {
		Activity parent = super.getParent();
		// The shadow's own parent wins when it is set; the field is read only when it is null.
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
	}
}
