/*
 * Returned by two libMagpie calls; each PackagesInDay holds one date and the ShareContentPackage
 * list for that day.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * Reply of TVBoxGetMemberSharedContentInHome(ByCreateDate): a member's timeline by day.
 */
public class ResponseTVBoxGetMemberSharedContentInHome {
	public ErrorCode errorCode;
	public List<PackagesInDay> packagesInDayList;

	public ResponseTVBoxGetMemberSharedContentInHome() {
	}
}
