/*
 * Stores and applies the wallpaper choice through one private preference key. Both methods are
 * static and keep no state of their own.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * The wallpaper chosen in the global settings: saved in the "bg" preferences as "background"
 * ("bg1" to "bg4"), and applied as a screen's background. Nothing saved means wallpaper3.
 */
public class SetBackgroundImage {

	public static void saveBackground(Context context, String background) {
		SharedPreferences sp = context.getSharedPreferences("bg", Context.MODE_PRIVATE);
		// commit writes synchronously, so a setBackGround call made right after reads the new
		// value.
		sp.edit().putString("background", background).commit();
	}

	public static void setBackGround(Context context, View view) {
		String bg = context.getSharedPreferences("bg", Context.MODE_PRIVATE).getString("background", null);
		if ("bg1".equals(bg)) {
			view.setBackgroundResource(R.drawable.wallpaper1);
		} else if ("bg2".equals(bg)) {
			view.setBackgroundResource(R.drawable.wallpaper2);
		} else if ("bg4".equals(bg)) {
			view.setBackgroundResource(R.drawable.wallpaper4);
		} else {
			view.setBackgroundResource(R.drawable.wallpaper3);
		}
	}
}
