/*
 * A single shared FTP client, built on Apache Commons Net, that downloads a file from an FTP
 * server. Callers get the one instance, call initFTPSetting to connect and log in, and then call
 * downLoadFile to fetch over that session. Both methods synchronize on the instance, so a download
 * never overlaps a reconnect.
 */
package com.lantaria.homeshare.utils;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * One FTP connection for the ODVLL speed test: initFTPSetting connects and logs in,
 * downLoadFile then fetches a file over it.
 */
public class FTPUtils {

	private static final String TAG = "FTPUtils";

	private static FTPUtils ftpUtils;

	private FTPClient ftpClient;

	private FTPUtils() {
	}

	public static synchronized FTPUtils getInstance() {
		if (ftpUtils == null) {
			ftpUtils = new FTPUtils();
		}
		return ftpUtils;
	}

	/**
	 * True once logged in to host:port as user.
	 */
	public synchronized boolean initFTPSetting(String host, int port, String user, String password) {
		// Each call replaces the client, so a download always uses the most recent connection.
		ftpClient = new FTPClient();
		try {
			ftpClient.connect(host, port);
			// connect can succeed at the socket level while the server replies with a refusal, so
			// the reply code is checked before logging in.
			if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
				HomeShareConfig.e(TAG, "connect refused: " + ftpClient.getReplyCode());
				ftpClient.disconnect();
				return false;
			}
			if (!ftpClient.login(user, password)) {
				HomeShareConfig.e(TAG, "login failed");
				ftpClient.disconnect();
				return false;
			}
			// Passive mode has the client open the data connection itself instead of waiting for
			// the server to connect back.
			ftpClient.enterLocalPassiveMode();
			// Binary type keeps the downloaded bytes unchanged instead of converting line endings.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Saves the server's remoteFileName at localPath; true when the whole file arrived.
	 */
	public synchronized boolean downLoadFile(String localPath, String remoteFileName) {
		try {
			OutputStream os = new FileOutputStream(localPath);
			try {
				// retrieveFile returns false when the transfer is not reported complete; the local
				// file has already been created and may hold partial data.
				boolean done = ftpClient.retrieveFile(remoteFileName, os);
				HomeShareConfig.debug(TAG, "downLoadFile " + remoteFileName + " -> " + localPath + ": " + done);
				return done;
			} finally {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
