/*
 * Held by the caller; a null Session makes Client send an empty header.
 */
package com.lantaria.icv.module;

/**
 * The token the server gave at login; Client sends it with every later request.
 */
public class Session {
	public String sessionID;
}
