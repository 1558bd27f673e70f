/*
 * Stores finished downloads in one SQLite table and reads back the rows for the current share
 * code. openDatabase must run first: it builds this instance's helper, which insert uses, and
 * opens the static handle dbInstance, which getCursor and both delete methods use. Because that
 * handle is static, closeDB on any instance closes it for every instance, and the others then fail
 * until openDatabase runs again.
 */
package com.lantaria.homeshare.downloadservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.utils.HomeShareConfig;

public class DownlaodDB {
	private String TAG = "DownloadDB";
	private Context context;
	public final static String DB_NAME="download_file.db";
	public final static int DB_VERSION=2;
	public final static String TABLE_NAME_DOWNLOADFILE="download_file";
	/**
	 * Null before the first openDatabase and again after closeDB.
	 */
	public static SQLiteDatabase dbInstance;
	private DBOpenHelper dbOpenHelper;
	
	/**
	 * Column names for the download table. onCreate does not create PACKAGE_NAME, DOWNLOAD_TYPE or
	 * DOWNLOAD_COUNT, so values stored under those keys cannot be inserted.
	 */
	public static final class DownloadTableColumns implements BaseColumns {

		private DownloadTableColumns() {
		}

		public static final String DEFAULT_SORT_ORDER = "_id DESC";
		public static final String SORT_ORDER_BY_TIME = "time DESC";

		public static final String DEFAULT_SORT_ORDER_BY_ASC = "_id ASC";
		public static final String SORT_ORDER_BY_TIME_ASC = "time ASC";
		public static final String PACKAGE_NAME = "package_name";
		public static final String SHARE_CODE = "share_code";
		public static final String FILE_NAME = "file_name";
		public static final String TOTAL_COUNT = "total_count";
		public static final String SHARE_USER = "share_user";
		public static final String SHARE_DATE = "share_date";
		public static final String SAVE_PATH = "save_path";
		public static final String DOWNLOAD_TYPE = "type";
		public static final String DOWNLOAD_COUNT = "download_cound";
		public static final String ITEM_THUMBNAIL = "item_thumbnail";
		public static final String ITEM_TYPE = "item_type";
		public static final String STORAGE_TYPE = "storage_type";
		public static final String FILE_SIZE = "file_size";

		public static final int MAX_DB_MESSAGES = 50;

	}
	
	private class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context, String name, int version) {
			super(context, name, null, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			HomeShareConfig.i(TAG, " database create");
			// _id is an INTEGER PRIMARY KEY, so SQLite assigns the row id when an insert leaves it
			// out.
			db.execSQL("CREATE TABLE " + TABLE_NAME_DOWNLOADFILE + " ("
			        + DownloadTableColumns._ID + " INTEGER PRIMARY KEY,"
			        + DownloadTableColumns.ITEM_TYPE + " INTEGER,"
					+ DownloadTableColumns.FILE_NAME + " TEXT,"
					+ DownloadTableColumns.TOTAL_COUNT + " INTEGER,"
					+ DownloadTableColumns.SHARE_USER + " TEXT,"
					+ DownloadTableColumns.SHARE_DATE + " TEXT,"
					+ DownloadTableColumns.SHARE_CODE + " TEXT,"
					+ DownloadTableColumns.SAVE_PATH + " TEXT,"
                    + DownloadTableColumns.ITEM_THUMBNAIL + " TEXT,"
                    + DownloadTableColumns.STORAGE_TYPE + " INTEGER,"
                    + DownloadTableColumns.FILE_SIZE + " LONG"
					+ ");"
					);
			db.setVersion(DB_VERSION);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table and every stored record, then recreates the table
			// empty; no data is carried over.
			String sql = "drop table if exists " + TABLE_NAME_DOWNLOADFILE;
			db.execSQL(sql);
			dbOpenHelper.onCreate(db);
		}

	}
	
	public DownlaodDB(Context context) {
		this.context = context;
	}
	
	public void openDatabase() {
		// Every instance gets its own helper, which insert uses. A handle is opened only when none
		// is shared yet, so repeated calls reuse the first one.
		dbOpenHelper = new DBOpenHelper(context, DB_NAME, DB_VERSION);
		if(dbInstance == null) {
			dbInstance = dbOpenHelper.getWritableDatabase();
		}
	}
	
	public Cursor getCursor() {
		String[] columns = null;
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = null;
        String groupBy = null;
        String having = null;
        // Returns all columns of only those rows whose share code equals the application's current
        // share code, with the highest _id first. The caller must close the returned cursor.
        selection = DownloadTableColumns.SHARE_CODE + "=?";
        selectionArgs = new String[] { MagpieApplication.getShareCode() };
        sortOrder = DownloadTableColumns.DEFAULT_SORT_ORDER;
        return dbInstance.query(TABLE_NAME_DOWNLOADFILE, columns,
                selection, selectionArgs, groupBy, having, sortOrder);
	}
	
	public void closeDB() {
		if(dbInstance != null) {
			dbInstance.close();
			dbInstance = null;
		}
	}
	
	public long insert(ContentValues values) {
	    HomeShareConfig.i(TAG, "insert database, insert start");
        ContentValues initialValues;
        // The caller's values are copied, so later edits to them do not affect this insert. A null
        // argument becomes an empty set.
        if (values != null) {
            initialValues = new ContentValues(values);
        } else {
            initialValues = new ContentValues();
        }

        // Insert the new record into the database.
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // FILE_NAME is passed as the null-column hack, so an empty value set still inserts a row,
        // with file_name NULL.
        long rowId = db.insert(TABLE_NAME_DOWNLOADFILE, DownloadTableColumns.FILE_NAME, initialValues);
        // SQLiteDatabase.insert returns -1 on error, and that is turned into 0. Callers therefore
        // see 0 for a failed insert and a positive id otherwise.
        if (rowId <= 0) {
            HomeShareConfig.i(TAG, "insert database insert finish");
            rowId = 0;
        }

        return rowId;
    }
	
	public void deleteAllRecord() {
	    // Deletes every row, not just the rows of the current share code that getCursor shows.
	    dbInstance.delete(TABLE_NAME_DOWNLOADFILE, null, null);
	}
	
   public int deletebyId(String Id){
       String whereClause = DownloadTableColumns._ID+"=?";
       String[] whereArgs={Id};
       // Returns how many rows were removed: 1 when the id matches, 0 when none does.
       return dbInstance.delete(TABLE_NAME_DOWNLOADFILE, whereClause, whereArgs);
       
   }
	
	
}
