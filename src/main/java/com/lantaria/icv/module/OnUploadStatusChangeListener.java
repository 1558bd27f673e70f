package com.lantaria.icv.module;

/**
 * Only passed through to Client.Upload and UploadToFolder; nothing implements it.
 */
public interface OnUploadStatusChangeListener {
}
