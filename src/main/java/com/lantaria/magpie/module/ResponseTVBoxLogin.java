/*
 * Login result: sessionID is the value most later libMagpie calls take first, and shareCode is the
 * value many share-scoped calls take second.
 */
package com.lantaria.magpie.module;

/**
 * Reply of TVBoxLogin: session, the box's home share and its file-cloud and XMPP accounts.
 */
public class ResponseTVBoxLogin {
	public ErrorCode errorCode;
	public String sessionID;
	public String shareCode;
	public String storageAccount;
	public String storagePassword;
	public String versionCode;
	public String versionName;
	public String xmppAccound;
	public String xmppPassword;

	public ResponseTVBoxLogin() {
	}
}
