/*
 * Reports whether the device has a connected network by asking ConnectivityManager for the active
 * network; a missing service or no active network counts as offline.
 */
package com.lantaria.sewise.module.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUitls {

	/**
	 * False for a null context (Init may not have been given one).
	 */
	public static boolean isConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
