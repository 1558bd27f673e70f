/*
 * Constants shared by the first page: server addresses, handler message codes, share-content read
 * filters, display limits, focus sort choices, and drawable resource arrays for focus and
 * indicator images. Every member is static, so no instance is needed.
 */
package com.lantaria.homeshare.config;

import com.lantaria.homeshare.box.R;

public class FirstPageConfig {

	public static final String VERSION_UPGRADE_URL = "http://update.vendor.example:7050/app_tv.apk";

	public final static String APP_URL = "http://app.vendor.example:7056/changeAddress/qrcode.action";
	public final static String progressiveURL = "http://app.vendor.example:7056/changeAddress/tvintro.action";

	/**
	 * The message codes are all distinct, from 1 to 18 with 6 not taken. A new code must use a
	 * free value so that codes compared by value cannot collide.
	 */
	public final static int MESSAGE_LOAD_DATA_SUCCESS = 1;
	public final static int MESSAGE_LOAD_DATA_FAIL = 2;
	public final static int MESSAGE_UPDATE_NESTEST_DATA = 3;
	public final static int MESSAGE_UPDATE_MEMBER_DATA = 4;
	public final static int MESSAGE_UPDATE_FAVOURITE_DATA = 5;
	public final static int MESSAGE_UPDATE_UNREADSTATE = 16;

	public final static int MESSAGE_DOWNLOAD_MEMBER_DATA = 7;
	public final static int MESSAGE_DOWNLOAD_NEWEST_DATA = 8;
	public final static int MESSAGE_DOWNLOAD_FAVOURITE_DATA = 9;

	public final static int MESSAGE_SPACE_LOWER_500M = 10;
	public final static int MESSAGE_RUN_OUT_OF_SPACE = 11;

	public final static int MESSAGE_SET_FOCUSSPLACE = 13;
	public final static int MESSAGE_SET_SETTINGBUTTON_SELECTED = 14;

	public final static int MESSAGE_UPDATE_ODVLL_INFO = 15;
	public final static int MESSAGE_UPDATE_LIVE_MANAGE = 17;
	public final static int MESSAGE_GET_ODVLL_INFO = 18;

	public final static int MESSAGE_CLOSE_ACTIVITY = 12;

	public final static int SHARE_CONTENT_STATAS_ALL = 0;
	public final static int SHARE_CONTENT_STATAS_UNREAD = 1;
	public final static int SHARE_CONTENT_STATAS_READ = 2;

	public final static int FAVORITE_CONTENT_NUMS_TO_SHOW = 20;
	public final static int LATEST_CONTENT_NUMS_TO_SHOW = 20;
	public final static int MEMBERS_NUM_TO_SHOW = 35;

	/**
	 * Neither this array nor the later drawable arrays are final, so any code can reassign them or
	 * change their entries at runtime.
	 */
	public static int[] favouriteBoxFocusPicture = { R.drawable.love_magnify,
			R.drawable.love_magnify1, R.drawable.love_magnify2,
			R.drawable.love_magnify3, R.drawable.love_magnify4,
			R.drawable.love_magnify5, R.drawable.love_magnifya,
			R.drawable.love_magnify1a, R.drawable.love_magnify2a };

	public static int[] lastestBoxFocusPicture = { R.drawable.new_magnify1,
			R.drawable.new_magnify2, R.drawable.new_magnify,
			R.drawable.new_magnify3, R.drawable.new_magnify1a,
			R.drawable.new_magnify2a };

	/**
	 * The LAST_IMAGE and FAV_IMAGE codes both use the values 1 and 2, so each code only has
	 * meaning within its own group and must not be compared across groups.
	 */
	public final static int LAST_IMAGE__HASFOCUS_QUANBU = 1;
	public final static int LAST_IMAGE__HASFOCUS_WEIDU = 2;

	public final static int FAV_IMAGE__HASFOCUS_READTIME = 1;
	public final static int FAV_IMAGE__HASFOCUS_ADDTIME = 2;
	public final static int FAV_IMAGE__HASFOCUS_ADDTIME_REVERSE = 3;

	public static int[] preLightColor = { R.drawable.light_green,
			R.drawable.light_red, R.drawable.light_yellow, R.drawable.light_a };
}
