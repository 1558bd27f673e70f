/*
 * Public fields only, matching reply keys by name, as MagpieClient.fill requires.
 */
package com.lantaria.magpie.module;

/**
 * One accelerated-line recharge; addServiceTime in seconds.
 */
public class ExtendOdvllServiceRecord {
	public String orderTime;
	public long addServiceTime;
	public String purchaser;

	public ExtendOdvllServiceRecord() {
	}
}
