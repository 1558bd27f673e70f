/*
 * The outcome, plus one stream URL string for the requested source.
 */
package com.lantaria.sewise.module;

/**
 * The "url" of do=getLiveStream.
 */
public class ResponseGetLiveStreamURL {
	public ErrorCode errorCode;

	public String stream_url;
}
