/*
 * Thin wrappers over android.util.Log at the debug, error and info levels. Each passes the tag
 * through and the message via String.valueOf, and the class also holds one empty URL constant.
 */
package com.lantaria.homeshare.utils;

import android.util.Log;

/**
 * The app's log helpers. Messages may be null: they are logged as "null".
 */
public class HomeShareConfig {

	public static final String VideoPlayActivityRequestUrl = "";

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
