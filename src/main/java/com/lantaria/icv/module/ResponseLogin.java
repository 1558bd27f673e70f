/*
 * Returned by Client.Login, which sets errorCode before sending anything.
 */
package com.lantaria.icv.module;

/**
 * session is set only when errorCode.type is 0.
 */
public class ResponseLogin {
	public ErrorCode errorCode;
	public Session session;
}
