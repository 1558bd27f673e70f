/*
 * download first makes a plain GET to learn the length, the final URL after redirects, and whether
 * byte ranges are accepted. If any of these rule out splitting, the body of that first response is
 * streamed straight to the file. Otherwise the file is pre-sized, and threadNum threads each
 * request one byte range and write it at its offset through their own RandomAccessFile, while the
 * calling thread polls progress. All parts add to one atomic counter, and a part's exception is
 * kept in a volatile field and rethrown once every thread has ended.
 */
package com.lantaria.homeshare.downloadnetwork;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.lantaria.homeshare.utils.HomeShareConfig;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads one URL into a folder, in threadNum parts fetched at once when the server takes byte
 * ranges, else in one part, telling the listener the bytes received so far.
 */
public class FileDownloader {

	private static final String TAG = "FileDownloader";

	private Context context;
	private String downloadUrl;
	private File saveDir;
	private int threadNum;
	/**
	 * Holds the Content-Length, which is -1 when the server sends none.
	 */
	private int fileSize = 0;
	private File saveFile;
	/**
	 * Shared by the part threads; addAndGet keeps their concurrent additions from being lost.
	 */
	private final AtomicInteger downloadSize = new AtomicInteger(0);
	/**
	 * Only the most recent part failure is kept; an earlier one is overwritten.
	 */
	private volatile Exception failure;

	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) {
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.saveDir = fileSaveDir;
		this.threadNum = threadNum;
	}

	/** The length of the file, known once download has connected; 0 before. */
	public int getFileSize() {
		return fileSize;
	}

	/** The storage root the app saves to: the SD card when mounted, else the app's own folder. */
	public static String getSDCardPath(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * Downloads the file, calling listener.onDownloadSize with the bytes received so far, and
	 * returns the size received. Throws when the server refuses or a part fails.
	 */
	public int download(final DownloadProgressListener listener) throws Exception {
		// A blocking network call, so download must not run on the main thread.
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new Exception("server answered " + code);
		}
		fileSize = conn.getContentLength();
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		saveFile = new File(saveDir, getFileName(conn));
		HomeShareConfig.debug(TAG, "download " + downloadUrl + " size=" + fileSize + " to " + saveFile);
		// Reset so a second call on the same downloader counts from zero.
		downloadSize.set(0);
		failure = null;

		boolean ranges = "bytes".equalsIgnoreCase(conn.getHeaderField("Accept-Ranges"));
		// Splitting needs a known length, more than one thread and byte-range support. Otherwise
		// the single-part path below is used.
		if (fileSize <= 0 || threadNum <= 1 || !ranges) {
			// One part, read from the connection already open.
			RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
			try {
				copy(conn.getInputStream(), file, listener);
			} finally {
				file.close();
				conn.disconnect();
			}
			// With no length from the server, the size becomes what was actually received.
			if (fileSize <= 0) {
				fileSize = downloadSize.get();
			}
			return downloadSize.get();
		}
		// The first connection is closed without reading its body, because each part opens its
		// own.
		conn.disconnect();

		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		// Pre-sizing the file lets the parts write at any offset in any order.
		file.setLength(fileSize);
		file.close();
		// After the response, getURL is the redirected URL, so the parts skip the redirect.
		final URL url = conn.getURL();
		// Ceiling division. Example: 1000 bytes and 3 threads give a block of 334, with ranges
		// 0-333, 334-667 and 668-999.
		int block = (fileSize + threadNum - 1) / threadNum;
		Thread[] threads = new Thread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			// long, so i * block cannot overflow int.
			final long start = (long) i * block;
			final long end = Math.min(fileSize, start + block) - 1;
			threads[i] = new Thread() {
				public void run() {
					try {
						downloadPart(url, start, end);
					} catch (Exception e) {
						failure = e;
					}
				}
			};
			threads[i].start();
		}
		for (Thread thread : threads) {
			// Polls every 200 ms and reports progress from the caller's thread, since part threads
			// pass no listener to copy.
			while (thread.isAlive()) {
				thread.join(200);
				listener.onDownloadSize(downloadSize.get());
			}
		}
		// Checked only after every thread has ended, so one failed part doesn't stop the others.
		if (failure != null) {
			throw failure;
		}
		listener.onDownloadSize(downloadSize.get());
		return downloadSize.get();
	}

	private void downloadPart(URL url, long start, long end) throws Exception {
		// Happens when threads outnumber blocks. Example: 5 bytes and 4 threads give a block of 2,
		// so the last part has start 6 and end 4, and it is skipped.
		if (start > end) {
			return;
		}
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		try {
			// Any answer but 206 fails the part, including a 200 with the whole file, which would
			// otherwise be written at this part's offset.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new Exception("range not served: " + conn.getResponseCode());
			}
			RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
			try {
				// Each part writes through its own file handle, starting at its own offset.
				file.seek(start);
				copy(conn.getInputStream(), file, null);
			} finally {
				file.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private void copy(InputStream in, RandomAccessFile out, DownloadProgressListener listener) throws Exception {
		byte[] buffer = new byte[8192];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				int size = downloadSize.addAndGet(len);
				if (listener != null) {
					listener.onDownloadSize(size);
				}
			}
		} finally {
			// Only the input stream is closed here; the caller closes the file.
			in.close();
		}
	}

	/** The name from Content-Disposition, else the last segment of the (redirected) URL's path. */
	private String getFileName(HttpURLConnection conn) {
		String disposition = conn.getHeaderField("Content-Disposition");
		if (disposition != null) {
			// Lower-casing is used only to find the key; the name is cut from the original string.
			// Example: attachment; filename="a b.mp4"; size=3 gives a b.mp4 once the quotes and
			// the text after the semicolon are removed.
			int at = disposition.toLowerCase().indexOf("filename=");
			if (at >= 0) {
				String name = disposition.substring(at + 9).replace("\"", "").trim();
				int semicolon = name.indexOf(';');
				if (semicolon >= 0) {
					name = name.substring(0, semicolon).trim();
				}
				if (name.length() > 0) {
					// getName drops any directory part, so the file stays inside saveDir.
					return new File(name).getName();
				}
			}
		}
		// Percent escapes are decoded, so a%20b.mp4 becomes a b.mp4.
		String name = Uri.decode(new File(conn.getURL().getPath()).getName());
		if (name == null || name.length() == 0) {
			// A timestamp name is used when the path has no last segment.
			name = "download_" + System.currentTimeMillis();
		}
		return name;
	}
}
