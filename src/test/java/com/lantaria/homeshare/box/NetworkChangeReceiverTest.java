/*
 * Drives the app's connectivity handling under Robolectric by setting the shadow
 * ConnectivityManager's Wi-Fi and ethernet entries, broadcasting CONNECTIVITY_ACTION and draining
 * the main looper so that receivers run before each assertion. The first two tests pop the next
 * started service to see whether a change restarts the service, depending on whether the "access"
 * preference was written. The third registers a NetState receiver and reads the latest toast
 * instead.
 */
package com.lantaria.homeshare.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Both types are set on every call, so the other network's state from an earlier call never
	 * lingers; the last argument marks the network as connected or not.
	 */
	private void connect(boolean wifi, boolean wire) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, wifi));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, ShadowNetworkInfo.newInstance(
				wire ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_ETHERNET, 0, true, wire));
	}

	/**
	 * Idling the main looper is what delivers the broadcast. The started service, or null, is then
	 * popped from the application's queue, so each call consumes one entry.
	 */
	private Intent changeAndNextService() {
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void wiredConnectionRestartsTheServiceOnceTheBoxWasSetUp() {
		// The key is stored as false and a restart is still expected.
		app.getSharedPreferences("com.lantaria.homeshare.box", 0).edit().putBoolean("access", false).commit();
		connect(false, true);
		assertEquals("com.lantaria.homeshare.service", changeAndNextService().getAction());
	}

	@Test
	public void changesAreIgnoredBeforeTheFirstAccess() {
		connect(true, false);
		// With no "access" key written, the change starts no service.
		assertNull(changeAndNextService());
	}

	/** LiveActivity's receiver on a box with no ethernet: Wi-Fi counts as online, and without it the box warns. */
	@Test
	public void withoutEthernetLiveWarnsOnlyWhenWifiIsDown() {
		app.registerReceiver(new NetState(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		connect(true, false);
		// A null ethernet entry models a box with no ethernet at all, which differs from the
		// DISCONNECTED entry that connect writes.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, null);
		// The returned intent is ignored here; only the receiver's toast is checked.
		changeAndNextService();
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		changeAndNextService();
		assertEquals("当前没有可用的网络", ShadowToast.getTextOfLatestToast());
	}
}
