/*
 * Update check result: whether an update is needed, and the version string.
 */
package com.lantaria.magpie.module;

/**
 * Reply of GetVersion.
 */
public class ResponseGetVersion {
	public ErrorCode errorCode;
	public boolean needUpdate;
	public String version;

	public ResponseGetVersion() {
	}
}
