/*
 * Runs as its own thread, started once for each stream of a child process, such as its output or
 * its error stream. run wraps the stream in a reader using the platform charset and sends each
 * line to the debug log, prefixed with type and ">". It stops at end of stream or at the first
 * read error, which is only printed.
 */
package com.lantaria.homeshare.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains a child process's stream line by line until EOF, so the process never blocks on a full
 * pipe. type only labels the log lines.
 */
public class StreamGobbler extends Thread {

	private static final String TAG = "StreamGobbler";

	private InputStream is;
	private String type;

	public StreamGobbler(InputStream is, String type) {
		this.is = is;
		this.type = type;
	}

	@Override
	public void run() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = br.readLine()) != null) {
				HomeShareConfig.debug(TAG, type + ">" + line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
