/*
 * Client uses these checks to decide whether an optional argument was given.
 */
package com.lantaria.icv.module.util;

public class StringUtil {

	/**
	 * True for null and for "".
	 */
	public static boolean validateNULL(String str) {
		return str == null || str.length() == 0;
	}
}
