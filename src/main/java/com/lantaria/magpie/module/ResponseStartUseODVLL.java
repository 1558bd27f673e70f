/*
 * Holds the uuid that libMagpie.StopUseODVLL later takes to end this use.
 */
package com.lantaria.magpie.module;

/**
 * Reply of StartUseODVLL.
 */
public class ResponseStartUseODVLL {
	public ErrorCode errorCode;
	public String uuid;

	public ResponseStartUseODVLL() {
	}
}
