/*
 * Mutable state of one download task, built around either a DownloadFileInfo or a
 * DownloadPackageInfo. The constructor decides which one and sets misPackage to match. Status,
 * sizes, counts and share details are updated during the download, through setters or directly
 * through the public fields, and DownloadDBUtils copies them into a completed record. Files inside
 * a package are DownloadItems too, told apart by mFileId.
 */
package com.lantaria.homeshare.downloadservice;

import java.io.Serializable;

/**
 * 下载任务信息
 */
public class DownloadItem implements Serializable {

	public static final int NONE = 0; // 无状态
	public static final int START = 1; // 开始下载
	public static final int FINISH = 2; // 下载完成
	public static final int FAIL = 3; // 下载失败
	public static final int STOP = 4; // 下载停止
	public static final int RETRY = 5; // 重新下载（下载后直接退出了，但没有下载完）

	public static final int PATH_SDCARD = 0; // sd 卡
	public static final int PATH_UDISK = 1; // u盘

	/**
	 * Each constructor sets only one of these two fields, matching misPackage.
	 */
	DownloadFileInfo mDownloadFileInfo = null;
	DownloadPackageInfo mDownloadPackageInfo = null;

	public String mShareTime = null;

	/**
	 * Read by DownloadCompletedItem.StorageType: PATH_UDISK means USB storage, and any other value
	 * means SD card.
	 */
	public int mDownloadPath = PATH_SDCARD;
	public int mDownloadId = 0;
	/**
	 * Identifies a file inside a package. It stays 0 unless the String constructor sets it.
	 */
	public int mFileId = 0;
	public int mDownlaodStatus = NONE;
	public int mDownloadProgress = 0;
	public int mTotalCount = 0;
	/**
	 * For a package, checkPackageListDownloadFinish counts the task as done when this value equals
	 * the package's list count.
	 */
	public int mDownloadCount = 0;
	public long mTotalSize = 0;
	public long mDownloadSize = 0;
	public long mTempDownloadSize = 0;
	public String thumbNameUrl = null;
	public String shareUser = null;

	public String mItemName = null;

	private String mShareCode = null;

	boolean misPackage;

	public DownloadItem(DownloadFileInfo downloadFileInfo) {
		this.mDownloadFileInfo = downloadFileInfo;
		misPackage = false;
	}

	/**
	 * FileId must be a decimal integer string: "42" gives 42, while null or "a1" throws
	 * NumberFormatException.
	 */
	public DownloadItem(DownloadFileInfo downloadFileInfo, String FileId) {
		this.mDownloadFileInfo = downloadFileInfo;
		mFileId = Integer.parseInt(FileId);
		misPackage = false;
	}

	/**
	 * Package tasks keep mFileId at 0; their files are tracked in the package info's list.
	 */
	public DownloadItem(DownloadPackageInfo DownloadPackageInfo) {
		this.mDownloadPackageInfo = DownloadPackageInfo;
		misPackage = true;
	}

	public void setDownloadProgress(int progress) {
		mDownloadProgress = progress;
	}

	public void setDownloadStatus(int status) {
		mDownlaodStatus = status;
	}

	public void setTmpDownloadSize(long size) {
		mTempDownloadSize = size;
	}

	public void setDownloadSize(long size) {
		mDownloadSize = size;
	}

	public void setTotalSize(long size) {
		mTotalSize = size;
	}

	public void setTotalCount(int count) {
		mTotalCount = count;
	}

	public void setDownloadCount(int downloadcount) {
		mDownloadCount = downloadcount;
	}

	public void setThumbNameUrl(String url) {
		thumbNameUrl = url;
	}

	public void setShareUser(String creator) {
		shareUser = creator;
	}

	public void setDownloadPath(int path) {
		mDownloadPath = path;
	}

	public void setShareTime(String sharetime) {
		mShareTime = sharetime;
	}

	public void setItemName(String itemname) {
		mItemName = itemname;
	}

	public void setShareCode(String shareCode) {
		mShareCode = shareCode;
	}

	public int getFileId() {
		return mFileId;
	}

	public int getDownloadProgress() {
		return mDownloadProgress;
	}

	public int getDownloadStatus() {
		return mDownlaodStatus;
	}

	public boolean getIsPackage() {
		return misPackage;
	}

	public long getTempDownloadSize() {
		return mTempDownloadSize;
	}

	public long getDownloadSize() {
		return mDownloadSize;
	}

	public long getTotalSize() {
		return mTotalSize;
	}

	public int getTotalCount() {
		return mTotalCount;
	}

	public int getDownloadCount() {
		return mDownloadCount;
	}

	public String getThumbNameUrl() {
		return thumbNameUrl;
	}

	public String getShareUser() {
		return shareUser;
	}

	public int getDownloadPath() {
		return mDownloadPath;
	}

	public String getShareTime() {
		return mShareTime;
	}

	public String getItemName() {
		return mItemName;
	}

	public String getShareCode() {
		return mShareCode;
	}

	public DownloadFileInfo getDownloadFileInfo() {
		return this.mDownloadFileInfo;
	}

	public DownloadPackageInfo getDownloadPackageInfo() {
		return this.mDownloadPackageInfo;
	}

}
