/*
 * Callback for download progress, which receives the amount as an int size.
 */
package com.lantaria.homeshare.downloadnetwork;

/**
 * 下载进度监听器
 */
public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
