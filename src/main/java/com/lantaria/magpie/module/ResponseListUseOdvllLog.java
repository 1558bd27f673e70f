/*
 * A page of UseOdvllLog entries, filtered by the action and the start and end dates that were
 * sent.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * Reply of TVBoxListUseOdvllLog.
 */
public class ResponseListUseOdvllLog {
	public ErrorCode errorCode;
	public List<UseOdvllLog> useOdvllLogList;

	public ResponseListUseOdvllLog() {
	}
}
