/*
 * Credentials, endpoint and remaining time for the accelerated line, plus four int connection-test
 * thresholds whose units this class does not fix.
 */
package com.lantaria.magpie.module;

/**
 * Reply of GetODVLLInfo: the accelerated-line account; availableTime in seconds.
 */
public class ResponseGetODVLLInfo {
	public ErrorCode errorCode;
	public String vlluserid;
	public String accessid;
	public String accessKey;
	public String VNetServerClientURL;
	public String ip;
	public long availableTime;
	public int pingTestMax;
	public int packetLostRate;
	public int pingMinAvgTime;
	public int totalConnectionTimeOut;

	public ResponseGetODVLLInfo() {
	}
}
