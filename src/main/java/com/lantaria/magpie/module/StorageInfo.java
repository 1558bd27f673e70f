/*
 * One storage purchase: a long quota, and an endDate kept as text.
 */
package com.lantaria.magpie.module;

/**
 * A purchased storage product.
 */
public class StorageInfo {
	public long quota;
	public String endDate;

	public StorageInfo() {
	}
}
