/*
 * MagpieClient.fill would read hasUnreadContent as a JSON boolean and shareContentCount as an int.
 */
package com.lantaria.magpie.module;

/**
 * A member of the home share.
 */
public class JoinedMember {
	public String mobileNumber;
	public String nickName;
	public String imageURL;
	public boolean hasUnreadContent;
	public int shareContentCount;

	public JoinedMember() {
	}
}
