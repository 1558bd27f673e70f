package com.lantaria.magpie.module;

/**
 * Reply of TVBoxRegister.
 */
public class ResponseTVBoxRegister {
	public ErrorCode errorCode;

	public ResponseTVBoxRegister() {
	}
}
