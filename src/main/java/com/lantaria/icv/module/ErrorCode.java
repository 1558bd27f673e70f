/*
 * A mutable result holder that Client fills in place through SetError and Reply; callers check
 * type first, then subCode and Description.
 */
package com.lantaria.icv.module;

/**
 * Outcome of a call. type 0 is success. 1: HTTP status other than 200/206 (subCode holds it);
 * 2: the server refused (subCode holds its code, e.g. -20000002 wrong password, -20000007 no such
 * file, -20000008 file deleted); 3: exception (subCode 1 local write, 2 IO, 3 JSON,
 * 4 ClientProtocol, 5 HttpHostConnect, 6 IllegalArgument, 7 Connect); 4: no network;
 * 5: local storage (subCode 2 not enough space, 3 local file cannot be created).
 */
public class ErrorCode {
	/**
	 * Client also uses type 99, for a 200 reply whose body is not JSON, with subCode 200.
	 */
	public int type;
	public int subCode;
	public String Description;
}
