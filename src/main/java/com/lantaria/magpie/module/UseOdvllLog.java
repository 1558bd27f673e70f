/*
 * Element of ResponseListUseOdvllLog; the times are strings and the remaining time is a long.
 */
package com.lantaria.magpie.module;

/**
 * One accelerated-line use; avliableTime in seconds; action 0 or 1.
 */
public class UseOdvllLog {
	public String startTime;
	public String endTime;
	public int action;
	public long avliableTime;

	public UseOdvllLog() {
	}
}
