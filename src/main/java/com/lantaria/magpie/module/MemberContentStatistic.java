/*
 * Plain data holder for one entry of ResponseGetContentStatistic.memberList, built empty and then
 * filled field by field.
 */
package com.lantaria.magpie.module;

/**
 * A member's storage use in bytes.
 */
public class MemberContentStatistic {
	public String name;
	public long totalSize;

	public MemberContentStatistic() {
	}
}
