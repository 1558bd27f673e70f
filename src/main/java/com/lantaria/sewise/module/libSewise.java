/*
 * Static entry point for live-video lookups. Init hands the host, port, context and log tag to
 * Client.Init, and the two lookups forward their ids to Client and return its reply object
 * unchanged.
 */
package com.lantaria.sewise.module;

import android.content.Context;
import android.util.Log;

import com.lantaria.sewise.module.client.Client;

/**
 * Thin entry layer, like libICV: each method logs under the fixed "libSewise" tag, then passes
 * its arguments to Client unchanged.
 */
public class libSewise {
	private static String DebugTAG = "libSewise";

	/**
	 * Logs under this class's own fixed tag, not DebugTAGName, which only Client receives.
	 */
	public static void Init(String Host, String Port, Context ApplicationContext, String DebugTAGName){
		Log.i(DebugTAG, "[libSewise.Init]");
		Client.Init(Host, Port, ApplicationContext, DebugTAGName);
	}

	public static ResponseGetLiveProgramURL GetLiveProgramURL(String programID, String accessID){
		Log.i(DebugTAG, "[libSewise.GetLiveProgramURL]");
		return Client.GetLiveProgramURL(programID, accessID);
	}

	public static ResponseGetLiveStreamURL GetLiveStreamURL(String sourceID, String accessID, String stream_t){
		Log.i(DebugTAG, "[libSewise.GetLiveStreamURL]");
		return Client.GetLiveStreamURL(sourceID, accessID, stream_t);
	}
}
