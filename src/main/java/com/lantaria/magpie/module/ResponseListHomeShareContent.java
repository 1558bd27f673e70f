/*
 * Shared by two libMagpie listing calls; it carries a page of ShareContent and an int count next
 * to it.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * Reply of ListHomeShareContent and TVBoxGetMemberSharedContentByCreateDate; shareContentList is null when there is nothing.
 */
public class ResponseListHomeShareContent {
	public ErrorCode errorCode;
	public List<ShareContent> shareContentList;
	public int count;

	public ResponseListHomeShareContent() {
	}
}
