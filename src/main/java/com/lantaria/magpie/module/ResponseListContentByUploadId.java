/*
 * One page of ShareContent for an upload id; totalSize is an int, while ShareContent.filesize is a
 * long.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * Reply of ListContentByUploadId.
 */
public class ResponseListContentByUploadId {
	public ErrorCode errorCode;
	public List<ShareContent> shareContentList;
	public int totalSize;

	public ResponseListContentByUploadId() {
	}
}
