/*
 * Loader that performs one HTTP request on a background thread and keeps the result for later
 * deliveries. loadInBackground builds the URL from the action and params, then reads the whole
 * response, error bodies included, as UTF-8 text. It wraps that text in a RESTResponse, and a
 * failure yields a response with null data. The start, stop and reset callbacks redeliver a cached
 * response at once, and start a fresh load only when nothing is cached or the content has changed.
 */
package com.lantaria.homeshare.utils;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one HTTP request in the background: the verb, the action URI, and the params bundle (its
 * values go into the query). The result is the response body.
 */
public class RESTLoader extends AsyncTaskLoader<RESTLoader.RESTResponse> {

	private static final String TAG = "RESTLoader";

	public enum HTTPVerb {
		GET
	}

	public static class RESTResponse {
		private String mData;

		public RESTResponse() {
		}

		public RESTResponse(String data) {
			mData = data;
		}

		public String getData() {
			return mData;
		}
	}

	private HTTPVerb mVerb;
	private Uri mAction;
	private Bundle mParams;
	/**
	 * The last delivered response, kept so that a restarted loader can hand it back without
	 * another request.
	 */
	private RESTResponse mRestResponse;

	public RESTLoader(Context context, HTTPVerb verb, Uri action, Bundle params) {
		super(context);
		mVerb = verb;
		mAction = action;
		mParams = params;
	}

	@Override
	public RESTResponse loadInBackground() {
		HttpURLConnection connection = null;
		try {
			String query = paramsToQuery(mParams);
			String address = mAction.toString();
			if (query.length() > 0) {
				address += (address.indexOf('?') < 0 ? "?" : "&") + query;
			}
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setRequestMethod(mVerb.name());
			int code = connection.getResponseCode();
			// Codes of 400 and above expose the body through the error stream; when that stream is
			// null, data stays null.
			InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
			String data = null;
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				try {
					while ((len = in.read(buffer)) != -1) {
						bytes.write(buffer, 0, len);
					}
				} finally {
					in.close();
				}
				// The body is decoded as UTF-8 whatever charset the server declares.
				data = bytes.toString("UTF-8");
			}
			return new RESTResponse(data);
		} catch (Exception e) {
			HomeShareConfig.e(TAG, "request failed: " + e);
			// Any exception, such as a bad URL or an IO error, gives a response whose getData is
			// null, the same as a reply with no error stream.
			return new RESTResponse();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	@Override
	public void deliverResult(RESTResponse data) {
		mRestResponse = data;
		super.deliverResult(data);
	}

	@Override
	protected void onStartLoading() {
		if (mRestResponse != null) {
			deliverResult(mRestResponse);
		}
		// takeContentChanged also clears its flag, so one content change triggers one reload.
		if (mRestResponse == null || takeContentChanged()) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		// Stopping cancels any running load; the cached response is kept until reset.
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		// Reset drops the cache so that the next start sends a new request.
		mRestResponse = null;
	}

	private static String paramsToQuery(Bundle params) throws Exception {
		StringBuilder query = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (String key : params.keySet()) {
			Object value = params.get(key);
			// Null values are skipped and other values are sent through toString. Keys and values
			// are form-encoded, so a space becomes +.
			if (value == null) {
				continue;
			}
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(java.net.URLEncoder.encode(key, "UTF-8")).append('=')
					.append(java.net.URLEncoder.encode(value.toString(), "UTF-8"));
		}
		return query.toString();
	}
}
