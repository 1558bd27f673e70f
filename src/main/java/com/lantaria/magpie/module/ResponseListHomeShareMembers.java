/*
 * A page of JoinedMember entries, the same element type that GetHomeShareInfo returns.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * Reply of ListHomeShareMembers.
 */
public class ResponseListHomeShareMembers {
	public ErrorCode errorCode;
	public List<JoinedMember> joinedMemberList;

	public ResponseListHomeShareMembers() {
	}
}
