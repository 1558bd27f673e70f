/*
 * Element of ResponseTVBoxGetMemberSharedContentInHome.packagesInDayList that pairs one date
 * string with that day's ShareContentPackage entries.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * One day (yyyy-MM-dd) of a member's timeline.
 */
public class PackagesInDay {
	public String date;
	public List<ShareContentPackage> contentPackageList;

	public PackagesInDay() {
	}
}
