/*
 * Opens, or on first use creates, a version 1 SQLite file named by DB_NAME. onCreate and onUpgrade
 * are empty, so the file gets no tables and a version change leaves it as it is.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The member page's local database handle (MemberHomePage.adDbHelper). The code only opens the
 * helper and keeps no table in it.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "homeshare_ad.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
