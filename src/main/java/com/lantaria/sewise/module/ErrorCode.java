/*
 * Outcome attached to every sewise reply; check type before reading the other fields, and read
 * subCode only when type is 1 or 3.
 */
package com.lantaria.sewise.module;

/**
 * type: 0 ok, 1 HTTP status other than 200 (subCode holds it), 2 "errors" in the reply,
 * 3 exception (subCode 2 IO, 3 JSON, 4 ClientProtocol, 5 HttpHostConnect, 6 IllegalArgument,
 * 7 Connect), 4 no network, 99 unexpected body.
 */
public class ErrorCode {
	public int type;
	public int subCode;
	public String Description;
}
