/*
 * Order outcome; orderno is a String, the same type TVBoxQueryMyOrder takes as its orderno filter.
 */
package com.lantaria.magpie.module;

/**
 * Reply of TVBoxAddOrder.
 */
public class ResponseAddOrder {
	public ErrorCode errorCode;
	public String orderno;

	public ResponseAddOrder() {
	}
}
