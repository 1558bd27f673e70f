/*
 * Purchased products in two separate lists, storage entries and accelerated-line entries, returned
 * together by one call.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * Reply of TVBoxGetMyProductInstancs.
 */
public class ResponseGetMyProductInstancs {
	public ErrorCode errorCode;
	public List<StorageInfo> storagesList;
	public List<ODVLLInfo> odvllInfoList;

	public ResponseGetMyProductInstancs() {
	}
}
