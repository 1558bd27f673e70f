/*
 * Wraps the ExtendOdvllServiceRecord list for the start and end dates and the page that the
 * matching libMagpie call sends.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * Reply of TVBoxGetMyExtendOdvllServiceRecord.
 */
public class ResponseGetMyExtendOdvllServiceRecord {
	public ErrorCode errorCode;
	public List<ExtendOdvllServiceRecord> extendOdvllServiceRecordList;

	public ResponseGetMyExtendOdvllServiceRecord() {
	}
}
