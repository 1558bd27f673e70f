/*
 * Carries only the outcome of the lookup; no package or index is returned in this reply.
 */
package com.lantaria.magpie.module;

/**
 * Reply of TVBoxFindMemberSharedPackageInGivenDayAndIndex.
 */
public class ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex {
	public ErrorCode errorCode;

	public ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex() {
	}
}
