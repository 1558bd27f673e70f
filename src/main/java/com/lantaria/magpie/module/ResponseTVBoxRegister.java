/*
 * Result of registering a box by MAC address, with no session needed; its push account fields
 * match those of ResponseTVBoxLogin.
 */
package com.lantaria.magpie.module;

/**
 * Reply of TVBoxRegister: the code a phone uses to create or join the box's circle, and the box's
 * push account (SplashActivity reads them for a box with no circle yet).
 */
public class ResponseTVBoxRegister {
	public ErrorCode errorCode;
	public String shareCode;
	public String xmppAccound;
	public String xmppPassword;

	public ResponseTVBoxRegister() {
	}
}
