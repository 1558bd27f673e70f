/*
 * Storage figures for a home share: quota, available space, byte sums for photo, movie, music and
 * audio-photo, and a per-member breakdown.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * Reply of GetContentStatistic; sizes in bytes.
 */
public class ResponseGetContentStatistic {
	public ErrorCode errorCode;
	/**
	 * Kept as long because byte counts above 2,147,483,647 would overflow an int.
	 */
	public long storageQuota;
	public long availableQuota;
	public long photoTotalSize;
	public long movieTotalSize;
	public long musicTotalSize;
	public long audioPhotoTotalSize;
	public List<MemberContentStatistic> memberList;

	public ResponseGetContentStatistic() {
	}
}
