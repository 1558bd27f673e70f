/*
 * Element type of ResponseGetMyProductInstancs.odvllInfoList, with a single field, avaliableTime,
 * kept as text.
 */
package com.lantaria.magpie.module;

/**
 * A purchased accelerated-line product.
 */
public class ODVLLInfo {
	public String avaliableTime;

	public ODVLLInfo() {
	}
}
