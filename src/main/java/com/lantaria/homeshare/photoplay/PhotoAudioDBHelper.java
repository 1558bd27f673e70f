/*
 * Keeps a SQLite table of unpacked albums, one row per album holding its folder name and source
 * url. The helper creates the table on first open, and insert opens a writable database for each
 * call and closes it afterwards.
 */
package com.lantaria.homeshare.photoplay;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The audio-photo albums already unpacked on the box: table photo_audio, one row per album, with
 * name (its folder under NEW_FILE_PATH/play) and url (host + "+" + file id of its download URL).
 */
public class PhotoAudioDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "photo_audio.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE_NAME = "photo_audio";

	public PhotoAudioDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table with all its rows before recreating it, so every stored album
		// is forgotten.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

	public long insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			// Returns the new row id, or -1 when SQLite rejects the insert.
			return db.insert(TABLE_NAME, null, values);
		} finally {
			db.close();
		}
	}
}
