/*
 * The contract Client.Download drives. onDownloadStart fires once data arrives, followed by
 * progress updates at each new whole percent. ifStopDownload is polled before every read, and a
 * true answer ends the download with onDownloadStopped.
 */
package com.lantaria.icv.module;

/**
 * Called on the thread that called Download. selfID is the download_file_id the caller passed.
 * Each download ends with exactly one of onDownloadComplete, onDownloaded (nothing was left to
 * fetch), onDownloadFailed or onDownloadStopped. downloadedSize counts the bytes in the local
 * file, offset included.
 */
public interface OnDownloadStatusChangeListener {
	void onDownloadStart(int selfID, long fileSize);

	/**
	 * progress runs from 0 to 100; 100 is always reported before onDownloadComplete.
	 */
	void onDownloadProgressUpdate(int selfID, long downloadedSize, int progress);

	void onDownloadStopped(int selfID, long downloadedSize);

	void onDownloadFailed(int selfID, long downloadedSize, ResponseErrorCode errorResponse);

	void onDownloadComplete(int selfID);

	void onDownloaded(int selfID);

	/**
	 * Polled before each buffer read; returning true aborts the HTTP request.
	 */
	boolean ifStopDownload(int selfID);
}
