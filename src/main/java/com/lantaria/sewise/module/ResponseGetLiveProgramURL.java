/*
 * Flattens a nested reply: the Record_ fields come from the first record and the Stream_ fields
 * from that record's first stream, so any further records or streams are not kept.
 */
package com.lantaria.sewise.module;

/**
 * The first record of do=liveprogram and the first of its streams.
 */
public class ResponseGetLiveProgramURL {
	public ErrorCode errorCode;

	public String Record_name;
	public int Record_status;
	public int Record_is_shift;

	public String Stream_rtmp;
	public String Stream_http;
	public String Stream_m3u8;
	public String Stream_rtsp;
	public int Stream_status;
	public String Stream_sourceid;
}
