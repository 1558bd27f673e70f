/*
 * Newest ShareContent entries for the status, type, index and size that libMagpie.ListNewest
 * sends.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * Reply of ListNewest; shareContentList is null when there is nothing.
 */
public class ResponseListNewestContent {
	public ErrorCode errorCode;
	public List<ShareContent> shareContentList;

	public ResponseListNewestContent() {
	}
}
