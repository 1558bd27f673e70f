/*
 * Turns a method name, a response class and alternating name/value arguments into one JSON POST
 * and a filled response object. call builds the body with toJson, checks connectivity with
 * PreCheck, sends the request and reads the reply with read, then on success copies the reply into
 * a new instance with fill. errorCode is attached to whichever instance is returned. serverURL,
 * mContext and DebugTAG are static and volatile, written by Init and read by every call. Every
 * failure, including reflection errors, is caught and recorded rather than thrown.
 */
package com.lantaria.magpie.module;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HTTP side of libMagpie. Each call is one POST to serverURL + "/magpie/" + method with a JSON
 * body whose keys are the parameter names. The reply is a JSON object holding "errorCode"
 * (type, subCode, Description) and, on success, keys named as the response class's public fields.
 * Outcome in errorCode: 0/0 success; server failure: the server's type and code (subCode); 1 HTTP
 * status other than 200 (subCode holds it); 3 exception (subCode 1 I/O, 3 bad JSON, 6 other);
 * 4 no network (subCode 1); 99 reply without errorCode (subCode 99). Data fields are filled only on
 * success; an empty or absent list stays null.
 */
class MagpieClient {
	/**
	 * volatile so that a tag set by Init on one thread is seen by calls on other threads.
	 */
	private static volatile String DebugTAG = "libMagpie";
	/** Set by Init; until then every call fails as a local I/O error. */
	private static volatile String serverURL = null;
	/**
	 * While this is null, PreCheck reports the network as available.
	 */
	private static volatile Context mContext = null;

	static void Init(String Host, String Port, InputStream trustCert, Context ApplicationContext, String DebugTAGName) {
		if (DebugTAGName != null) {
			DebugTAG = DebugTAGName;
		}
		if (Host != null && !Host.equals("")) {
			serverURL = "http://" + Host + (Port != null && !Port.equals("") ? ":" + Port : "");
		}
		if (ApplicationContext != null) {
			mContext = ApplicationContext;
		}
		// Plain http: the trust certificate is not needed.
		if (trustCert != null) {
			try {
				trustCert.close();
			} catch (IOException e) {
			}
		}
		Log.i(DebugTAG, "[Init] ServerURL=" + serverURL);
	}

	/** Params alternate name, value. */
	static <T> T call(String method, Class<T> cls, Object... params) {
		// A new holder for each call, so results never share state.
		ErrorCode errorCode = new ErrorCode();
		T response = null;
		try {
			// cls needs a public no-argument constructor and a public errorCode field. If cls
			// cannot be instantiated, call returns null, its only null result.
			response = cls.newInstance();
			cls.getField("errorCode").set(response, errorCode);
			JSONObject body = new JSONObject();
			// Arguments are read in pairs, and toJson converts each value: ("name", "a", "count",
			// 3) gives {"name":"a","count":3}. An odd count throws, which ends up as type 3,
			// subCode 6.
			for (int i = 0; i < params.length; i += 2) {
				body.put((String) params[i], toJson(params[i + 1]));
			}
			// The body is built before the network check, so bad arguments are reported even while
			// offline.
			if (!PreCheck()) {
				set(errorCode, 4, 1, "Network Disconnect!!");
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(serverURL + "/magpie/" + method).openConnection();
				try {
					// Connecting and reading each get up to 9 seconds.
					conn.setConnectTimeout(9000);
					conn.setReadTimeout(9000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					// Closing the stream finishes the body before getResponseCode waits for the
					// reply.
					out.close();
					int httpCode = conn.getResponseCode();
					// Only 200 is accepted; for example, a 500 becomes type 1 with subCode 500 and
					// its body is never read.
					if (httpCode != HttpURLConnection.HTTP_OK) {
						set(errorCode, 1, httpCode, "HTTP " + httpCode);
					} else {
						JSONObject jo = new JSONObject(read(conn.getInputStream()));
						// ec holds the server's verdict. A refusal reporting type 0 becomes type
						// 2, and subCode 0 becomes 1, so {"type":0,"subCode":5} is read as 2/5 and
						// {"type":7,"subCode":0} as 7/1, never as success.
						JSONObject ec = jo.optJSONObject("errorCode");
						if (ec == null) {
							set(errorCode, 99, 99, "No errorCode in reply");
						} else if (ec.optInt("type") == 0 && ec.optInt("subCode") == 0) {
							// Filled into a new object, so a reply that fails half way leaves no data set.
							T filled = fill(cls.newInstance(), jo);
							// fill skips errorCode, so the new instance gets this call's holder
							// here.
							cls.getField("errorCode").set(filled, errorCode);
							response = filled;
							set(errorCode, 0, 0, ec.optString("Description", "OK"));
						} else {
							set(errorCode, ec.optInt("type") != 0 ? ec.optInt("type") : 2,
									ec.optInt("subCode") != 0 ? ec.optInt("subCode") : 1, ec.optString("Description"));
						}
					}
				} finally {
					// Runs on every path once a connection was opened, including failures.
					conn.disconnect();
				}
			}
		} catch (IOException e) {
			set(errorCode, 3, 1, e.toString());
		} catch (JSONException e) {
			set(errorCode, 3, 3, e.toString());
		} catch (Exception e) {
			set(errorCode, 3, 6, e.toString());
		}
		// Logs each call once, with its arguments and final outcome.
		Log.i(DebugTAG, "[" + method + "] " + paramsLog(params) + " -> [ ErrorType=" + errorCode.type
				+ ", ErrorSubCode=" + errorCode.subCode + ", ErrorDescription=" + errorCode.Description + " ]");
		// On failure this is the empty instance from the start, carrying errorCode, with data
		// fields at their defaults.
		return response;
	}

	/**
	 * Formats the arguments as "a=1, b=2", reading them in pairs like call does.
	 */
	private static String paramsLog(Object[] params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			sb.append(i == 0 ? "" : ", ").append(params[i]).append('=').append(params[i + 1]);
		}
		return sb.toString();
	}

	private static void set(ErrorCode errorCode, int type, int subCode, String description) {
		errorCode.type = type;
		errorCode.subCode = subCode;
		errorCode.Description = description;
	}

	private static boolean PreCheck() {
		if (mContext == null) {
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Reads to end of stream, then closes it, and decodes the whole body as UTF-8.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0; ) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}

	/** Fills the public fields of obj from the keys of the same names; lists become ArrayLists. */
	static <T> T fill(T obj, JSONObject jo) throws Exception {
		// getFields includes inherited public fields, so superclass data is filled as well.
		for (Field f : obj.getClass().getFields()) {
			String name = f.getName();
			// isNull is true for absent keys and for JSON null, so those fields keep their
			// defaults. errorCode is skipped because call sets it.
			if (Modifier.isStatic(f.getModifiers()) || name.equals("errorCode") || jo.isNull(name)) {
				continue;
			}
			Class<?> t = f.getType();
			// org.json getters convert where they can, so getInt accepts "5" as 5; a value that
			// cannot be converted throws and ends the fill.
			if (t == String.class) {
				f.set(obj, jo.getString(name));
			} else if (t == int.class) {
				f.setInt(obj, jo.getInt(name));
			} else if (t == long.class) {
				f.setLong(obj, jo.getLong(name));
			} else if (t == double.class) {
				f.setDouble(obj, jo.getDouble(name));
			} else if (t == boolean.class) {
				f.setBoolean(obj, jo.getBoolean(name));
			} else if (List.class.isAssignableFrom(t)) {
				// The element type comes from the declared generic type, for example
				// List<JoinedMember> gives JoinedMember, so list fields must declare a type
				// argument.
				Class<?> e = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
				JSONArray arr = jo.getJSONArray(name);
				// An empty array leaves the field null, the same as an absent key.
				if (arr.length() > 0) {
					ArrayList<Object> list = new ArrayList<Object>();
					for (int i = 0; i < arr.length(); i++) {
						// String elements are taken as they are; any other element type is filled
						// recursively from its own JSON object.
						list.add(e == String.class ? arr.getString(i) : fill(e.newInstance(), arr.getJSONObject(i)));
					}
					f.set(obj, list);
				}
			} else {
				// Any other field type is treated as a nested object that needs a no-argument
				// constructor.
				f.set(obj, fill(t.newInstance(), jo.getJSONObject(name)));
			}
		}
		return obj;
	}

	/** A request value as JSON: lists become arrays, data objects objects of their public fields. */
	static Object toJson(Object value) throws Exception {
		// null becomes JSONObject.NULL so the key stays in the body with a JSON null.
		if (value == null) {
			return JSONObject.NULL;
		}
		// Strings and boxed numbers and booleans are put into the JSON unchanged.
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value;
		}
		if (value instanceof List) {
			JSONArray arr = new JSONArray();
			for (Object o : (List<?>) value) {
				arr.put(toJson(o));
			}
			return arr;
		}
		// Any other object is written as its public non-static fields, recursively, so nested data
		// objects become nested JSON objects.
		JSONObject jo = new JSONObject();
		for (Field f : value.getClass().getFields()) {
			if (!Modifier.isStatic(f.getModifiers())) {
				jo.put(f.getName(), toJson(f.get(value)));
			}
		}
		return jo;
	}
}
