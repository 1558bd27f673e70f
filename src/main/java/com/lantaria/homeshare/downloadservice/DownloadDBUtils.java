/*
 * Connects download tasks to the completed-download table. The constructor opens a DownlaodDB at
 * once; insertItemToDB turns a DownloadItem into a DownloadCompletedItem and then into
 * ContentValues; getCursor reads rows back. The last cursor handed out is kept so that closeDB can
 * close it together with the shared database handle.
 */
package com.lantaria.homeshare.downloadservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

public class DownloadDBUtils {

	private DownlaodDB downlaodDB;
	private Cursor cursor;

	public DownloadDBUtils(Context context) {
		downlaodDB = new DownlaodDB(context);
		downlaodDB.openDatabase();
	}

	/**
	 * This closes the static handle shared by every DownlaodDB, so any other open DownloadDBUtils
	 * loses database access too. Only the most recent cursor is closed here.
	 */
	public void closeDB() {
		downlaodDB.closeDB();

		if (cursor != null) {
			cursor.close();
		}
	}

	public Cursor getCursor() {
		// Replaces the stored cursor without closing the earlier one, so the caller must close any
		// cursor that a later call replaces.
		cursor = downlaodDB.getCursor();
		return cursor;
	}

	/**
	 * Needs the matching info object: package info for package items, file info for all others.
	 */
	public DownloadCompletedItem getDownloadCompletedItem(
			DownloadItem downloadItem) {
		DownloadCompletedItem downloadCompletedItem = new DownloadCompletedItem();
		downloadCompletedItem.shareCode = downloadItem.getShareCode();
		downloadCompletedItem.creator = downloadItem.shareUser;
		downloadCompletedItem.shareDate = downloadItem.getShareTime();
		downloadCompletedItem.thumbUrl = downloadItem.thumbNameUrl;
		downloadCompletedItem.totalSize = downloadItem.getTotalSize();
		downloadCompletedItem.totalCount = downloadItem.getTotalCount();
		downloadCompletedItem.downloadCount = downloadItem.getDownloadCount();
        downloadCompletedItem.itemName = downloadItem.getItemName();
        downloadCompletedItem.storageType = DownloadCompletedItem.StorageType.getStorageType(downloadItem.mDownloadPath);
		if (downloadItem.getIsPackage()) {
			downloadCompletedItem.savePath = downloadItem
					.getDownloadPackageInfo().getSavePath();
			// Any package type other than PACKAGE is recorded as MUTICONTENT.
			if (downloadItem.getDownloadPackageInfo().getPackageType() == DownloadPackageInfo.PackageTypeEnum.PACKAGE) {
				downloadCompletedItem.itemType = DownloadCompletedItem.ItemTypeEnum.PACKAGE;
			} else {
				downloadCompletedItem.itemType = DownloadCompletedItem.ItemTypeEnum.MUTICONTENT;
			}

		} else {
			// Joins the directory and the file name; for example, /mnt/sdcard/share and a.jpg give
			// /mnt/sdcard/share/a.jpg.
			downloadCompletedItem.savePath = downloadItem
					.getDownloadFileInfo().getSavePath()
					+ File.separator
					+ downloadItem.getDownloadFileInfo().getContentName();
			downloadCompletedItem.itemType = DownloadCompletedItem.ItemTypeEnum.SINGLEFILE;
		}

		return downloadCompletedItem;
	}

	public long insertItemToDB(DownloadItem downloadItem) {
		return insertItemToDB(getDownloadCompletedItem(downloadItem));
	}

	public long insertItemToDB(
			DownloadCompletedItem downloadCompletedItem) {
		// downloadCount is not written, because the table has no column for it. itemType and
		// storageType must be non-null since their ordinals are stored; getDownloadCompletedItem
		// always sets both.
		ContentValues values;
		values = new ContentValues();
		values.put(DownlaodDB.DownloadTableColumns.SHARE_CODE,
				downloadCompletedItem.shareCode);
		values.put(DownlaodDB.DownloadTableColumns.FILE_NAME,
				downloadCompletedItem.itemName);
		values.put(DownlaodDB.DownloadTableColumns.SHARE_DATE,
				downloadCompletedItem.shareDate);
		values.put(DownlaodDB.DownloadTableColumns.SHARE_USER,
				downloadCompletedItem.creator);
		values.put(DownlaodDB.DownloadTableColumns.SAVE_PATH,
				downloadCompletedItem.savePath);
		values.put(DownlaodDB.DownloadTableColumns.TOTAL_COUNT,
				downloadCompletedItem.totalCount);
		values.put(DownlaodDB.DownloadTableColumns.FILE_SIZE,
                downloadCompletedItem.totalSize);
		values.put(DownlaodDB.DownloadTableColumns.ITEM_THUMBNAIL,
				downloadCompletedItem.thumbUrl);
		values.put(DownlaodDB.DownloadTableColumns.ITEM_TYPE,
				downloadCompletedItem.itemType.ordinal());
        values.put(DownlaodDB.DownloadTableColumns.STORAGE_TYPE,
                downloadCompletedItem.storageType.ordinal());
		// Returns the new row id, or 0 when the insert failed.
		return downlaodDB.insert(values);
	}

	public void deleteDownloadDB() {
		downlaodDB.deleteAllRecord();
	}

    /**
     * The int count of deleted rows is widened to long.
     */
    public long deleteByid(String Id) {
        return downlaodDB.deletebyId(Id);
    }

}
