package com.lantaria.homeshare.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

	public final static String TAG = ">>NetworkUtil<<";
	public final static int GET = 0;
	public final static int POST = 1;

	/**
	 * HTTP Request
	 * @param stringUrl
	 * @param param
	 * @param requestMethod NetworkUtil.GET or NetworkUtil.POST
	 * @return the response stream, or null on failure
	 */
	public static InputStream sendRequest(String stringUrl, String param, int requestMethod) {
		HomeShareConfig.debug(TAG, param);
		URL url;
		HttpURLConnection conn;
		DataOutputStream dos = null;
		InputStream is = null;
		try {
			// Only values above 1 are rejected here. Any other value that is not POST takes the
			// GET path.
			if (requestMethod > 1) {
				HomeShareConfig.e(TAG, "unknown requestMethod! " + "GET=0; POST=1");
				return is;
			}
			if (requestMethod == POST) {
				url = new URL(stringUrl);
			} else {
				stringUrl += "?" + param;
				url = new URL(stringUrl);
			}
			
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			conn.setRequestMethod(requestMethod == GET ? "GET" : "POST"); 
			// This limits only the connect phase to 5000 ms. No read timeout is set.
			conn.setConnectTimeout(5000);

			// Only a POST has a body; opening the output stream would turn a GET into a POST.
			conn.setDoOutput(requestMethod == POST);
			conn.setDoInput(true);
			if (requestMethod == POST) {
				dos = new DataOutputStream(conn.getOutputStream());
				dos.write(param.getBytes("UTF-8"));
				dos.flush();
			}
			is = conn.getInputStream();
			
			// The caller owns the returned stream and must close it.
			return is;
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the result is null.
			return is;
		}	finally {
			// Only the request stream is closed, so the response stream stays open for the caller.
			if (dos != null)
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
}
