/*
 * Holds what a single-file download needs: session, content URL, content name and save directory.
 * All of them are set once in the constructor and only read afterwards.
 */
package com.lantaria.homeshare.downloadservice;

import com.lantaria.icv.module.Session;

import java.io.Serializable;

public class DownloadFileInfo implements Serializable {

	private String contentURL = null;
	private String contentName = null;
	/**
	 * This is a directory; DownloadDBUtils appends contentName to it to get the full path.
	 */
	private String savePath = null;

	private Session icvSession;

	public DownloadFileInfo(Session icvSession, String contentURL,
			String contentName, String savePath) {
		this.icvSession = icvSession;
		this.contentURL = contentURL;
		this.contentName = contentName;
		this.savePath = savePath;
	}

	public Session getICVSession() {
		return this.icvSession;
	}

	public String getContentURL() {
		return this.contentURL;
	}

	public String getSavePath() {
		return this.savePath;
	}

	public String getContentName() {
		return this.contentName;
	}

}
