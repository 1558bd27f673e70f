package com.lantaria.homeshare.box;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.StandIns;

/**
 * Starts the app: the stand-ins on 127.0.0.1, the factorymode settings pointed at them, then the
 * launcher activity under Robolectric. Whatever the app starts (activities, services) is started in
 * turn, with the main looper's clock following real time, until nothing new starts for 3 s (at
 * most 40 s). Prints the activity reached and the texts it shows. Not a test (surefire's default
 * patterns skip it); run it with the README's command. -Dbox=<account> picks the box (default the
 * bound one; 00:11:22:33:44:66 has no circle yet).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final List<Activity> activities = new ArrayList<>();

	@Test
	public void start() throws Exception {
		StandIns standIns = StandIns.start();
		try {
			standIns.pointAt(app, System.getProperty("box", "00:11:22:33:44:55"));
			launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
			long begin = System.currentTimeMillis(), lastStart = begin;
			while (System.currentTimeMillis() - lastStart < 3000 && System.currentTimeMillis() - begin < 40000) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; lastStart = System.currentTimeMillis()) {
					startService(i);
				}
				for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; lastStart = System.currentTimeMillis()) {
					launch(i);
				}
			}
			Activity top = null;
			for (Activity a : activities) {
				top = a.isFinishing() || a.isDestroyed() ? top : a;
			}
			System.out.println("Activity reached: " + (top == null ? "none" : top.getClass().getName()));
			List<String> texts = new ArrayList<>();
			if (top != null) {
				collectTexts(top.getWindow().getDecorView(), texts);
			}
			System.out.println("Texts shown: " + texts);
			System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
			System.out.println("Services started: " + services.keySet());
			String pushAccount = app.getSharedPreferences("xmpp_account", 0).getString("username", null);
			System.out.println("Push server: " + pushAccount + (standIns.xmpp.isRegistered(pushAccount) ? " registered" : " not registered")
					+ (standIns.xmpp.isOnline(pushAccount) ? ", online" : ", offline"));
		} finally {
			standIns.stop();
		}
	}

	private void launch(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		System.out.println("Starting activity " + c.getName());
		activities.add(Robolectric.buildActivity(c, intent).setup().get());
	}

	private void startService(Intent intent) throws ClassNotFoundException {
		ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
		String name = info != null ? info.serviceInfo.name : intent.getComponent().getClassName();
		ServiceController<? extends Service> service = services.get(name);
		if (service == null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(name);
			System.out.println("Starting service " + name);
			service = Robolectric.buildService(c, intent).create();
			services.put(name, service);
		}
		service.withIntent(intent).startCommand(0, services.size());
	}

	private static void collectTexts(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectTexts(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}
}
