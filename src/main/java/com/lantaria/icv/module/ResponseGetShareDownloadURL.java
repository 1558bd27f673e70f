/*
 * Returned by Client.GetShareDownloadURL, which sets errorCode before the request.
 */
package com.lantaria.icv.module;

/**
 * shareDownloadURL is a plain http URL carrying its token in the path; it stays null on failure.
 */
public class ResponseGetShareDownloadURL {
	public ErrorCode errorCode;
	public String shareDownloadURL;
}
