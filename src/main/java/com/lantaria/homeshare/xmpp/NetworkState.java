/*
 * Asks ConnectivityManager for the active network and reports false when there is none or when it
 * exists but is not connected yet, for example while still connecting.
 */
package com.lantaria.homeshare.xmpp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the box has a connected network.
 */
public class NetworkState {

	static boolean getNetState(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
