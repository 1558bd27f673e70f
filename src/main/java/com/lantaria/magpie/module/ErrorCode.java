/*
 * MagpieClient.call creates one for each call and attaches it to the returned response's public
 * errorCode field.
 */
package com.lantaria.magpie.module;

/**
 * Outcome of a libMagpie call: type 0 and subCode 0 on success; on failure subCode is never 0 and holds the server's code, or a local one (type 3 exception, type 4 no network).
 */
public class ErrorCode {
	public int type;
	public int subCode;
	public String Description;

	public ErrorCode() {
	}
}
