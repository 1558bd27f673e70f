/*
 * Hashes the UTF-8 bytes of a string with MD5 and writes each of the 16 digest bytes as a
 * two-digit hex pair.
 */
package com.lantaria.sewise.module.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * The 32-character lower-case hex MD5 of the UTF-8 bytes of str.
	 */
	public static String MDString(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff widens the byte to an int from 0 to 255, so -1 becomes 255 and prints
				// as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
