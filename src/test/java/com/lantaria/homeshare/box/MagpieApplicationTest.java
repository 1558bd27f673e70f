package com.lantaria.homeshare.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

@RunWith(RobolectricTestRunner.class)
public class MagpieApplicationTest {

	@Test
	public void startsWithThePackagedResources() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MagpieApplication);
		assertEquals("家庭分享", app.getString(R.string.app_name));
	}
}
