/*
 * Home share details: the owner, the custom name, and the same JoinedMember type that
 * ResponseListHomeShareMembers pages through.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * Reply of GetHomeShareInfo: creator is the owner's phone number.
 */
public class ResponseGetHomeShareInfo {
	public ErrorCode errorCode;
	public String creator;
	public String customShareName;
	public List<JoinedMember> joinedMemberList;

	public ResponseGetHomeShareInfo() {
	}
}
