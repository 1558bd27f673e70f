/*
 * Return type shared by libMagpie's confirm, favourite, log, delete and StopUseODVLL calls.
 */
package com.lantaria.magpie.module;

/**
 * Reply of calls that return only an outcome.
 */
public class ResponseErrorCode {
	public ErrorCode errorCode;

	public ResponseErrorCode() {
	}
}
