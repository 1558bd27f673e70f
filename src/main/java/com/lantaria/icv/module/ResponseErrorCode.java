/*
 * The result of Client calls that return no data; its errorCode is always set.
 */
package com.lantaria.icv.module;

public class ResponseErrorCode {
	public ErrorCode errorCode;
}
