/*
 * Static client for the Magpie backend. Init forwards the address, trust certificate, context and
 * log tag to MagpieClient. Every request method then goes through the private call helper, which
 * logs the method name with Version and hands MagpieClient the method name, the reply class and
 * alternating key and value arguments. Most requests take the sessionID from TVBoxLogin's reply as
 * their first argument, and many share-scoped ones take a shareCode next. Init and
 * PushGetStringList send nothing; PushGetStringList only parses a string.
 */
package com.lantaria.magpie.module;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Client of the Magpie backend. Each method logs Version under the fixed "libMagpie" tag, then makes
 * one blocking request through MagpieClient; the request's JSON keys are the parameter names. No
 * method returns null and errorCode is never null (see MagpieClient for the codes).
 */
public class libMagpie {
	/**
	 * Logged by every entry point, so each log line shows which library build served the call.
	 */
	static final String Version = "v1.0.0";
	/**
	 * Fixed tag for this class's own log lines; the debugTag given to Init goes only to
	 * MagpieClient.
	 */
	private static String DebugTAG = "libMagpie";

	/** Stores the server address and context; does no network I/O. */
	public static void Init(String host, String port, InputStream trustCert, Context appCtx, String debugTag) {
		// Logged before MagpieClient.Init runs, so the line appears even if that call throws.
		Log.i(DebugTAG, "[libMagpie.Init] " + Version);
		// This method neither reads nor closes trustCert; MagpieClient receives the stream exactly
		// as given.
		MagpieClient.Init(host, port, trustCert, appCtx, debugTag);
	}

	/** Splits a push body on ";" into its fields; field 0 is the message type. Empty fields are kept. */
	public static List<String> PushGetStringList(String pushBody) {
		Log.i(DebugTAG, "[libMagpie.PushGetStringList] " + Version);
		// The limit of -1 keeps trailing empty fields: "a;b;;" gives [a, b, "", ""], where
		// split(";") would give only [a, b]. An empty body gives one empty field, [""], and a null
		// body throws NullPointerException. Copying into an ArrayList makes the result resizable,
		// unlike the fixed-size list that Arrays.asList returns.
		return new ArrayList<String>(Arrays.asList(pushBody.split(";", -1)));
	}

	/**
	 * Single path for every request: it logs the method name with Version, then returns
	 * MagpieClient's reply typed as cls. params must alternate key and value, so ("sessionID", s,
	 * "index", 0) becomes the keys sessionID and index; an odd count or a swapped pair breaks that
	 * pairing. Primitive values are autoboxed into the Object array.
	 */
	private static <T> T call(String method, Class<T> cls, Object... params) {
		Log.i(DebugTAG, "[libMagpie." + method + "] " + Version);
		return MagpieClient.call(method, cls, params);
	}

	/**
	 * Takes no sessionID, so it needs no login; type and os are sent as plain ints.
	 */
	public static ResponseGetVersion GetVersion(String currentVersionCode, int type, int os) {
		return call("GetVersion", ResponseGetVersion.class, "currentVersionCode", currentVersionCode, "type", type, "os", os);
	}

	public static ResponseGetODVLLInfo GetODVLLInfo(String sessionID) {
		return call("GetODVLLInfo", ResponseGetODVLLInfo.class, "sessionID", sessionID);
	}

	public static ResponseListNewestContent ListNewest(String sessionID, String shareCode, int status, int type, int index, int size) {
		return call("ListNewest", ResponseListNewestContent.class, "sessionID", sessionID, "shareCode", shareCode,
				"status", status, "type", type, "index", index, "size", size);
	}

	/**
	 * Takes only boxAccount; the reply's sessionID and shareCode feed most of the other methods
	 * here.
	 */
	public static ResponseTVBoxLogin TVBoxLogin(String boxAccount) {
		return call("TVBoxLogin", ResponseTVBoxLogin.class, "boxAccount", boxAccount);
	}

	/**
	 * Shares ResponseListHomeShareContent with ListHomeShareContent, but names its sort key
	 * orderBy where that method uses orderByType.
	 */
	public static ResponseListHomeShareContent TVBoxGetMemberSharedContentByCreateDate(String sessionID, String shareCode, String searchCode,
			String shareDate, int type, int index, int size, int orderBy, int isFavorite, int isRead) {
		return call("TVBoxGetMemberSharedContentByCreateDate", ResponseListHomeShareContent.class, "sessionID", sessionID,
				"shareCode", shareCode, "searchCode", searchCode, "shareDate", shareDate, "type", type, "index", index,
				"size", size, "orderBy", orderBy, "isFavorite", isFavorite, "isRead", isRead);
	}

	/**
	 * Argument order differs from the date-based call: type, isFavorite and isRead come before
	 * index and size, and shareDate comes last. Because most of these are ints, the compiler will
	 * not catch a swapped argument.
	 */
	public static ResponseListHomeShareContent ListHomeShareContent(String sessionID, String shareCode, String searchCode, String packName,
			int type, int isFavorite, int isRead, int index, int size, int orderByType, String shareDate) {
		return call("ListHomeShareContent", ResponseListHomeShareContent.class, "sessionID", sessionID, "shareCode", shareCode,
				"searchCode", searchCode, "packName", packName, "type", type, "isFavorite", isFavorite, "isRead", isRead,
				"index", index, "size", size, "orderByType", orderByType, "shareDate", shareDate);
	}

	/**
	 * uploadid is sent as a String, while ShareContent.uploadid is an int, so a caller that takes
	 * it from a ShareContent must convert it first.
	 */
	public static ResponseListContentByUploadId ListContentByUploadId(String sessionID, String shareCode, String uploadid, int type, int index, int size) {
		return call("ListContentByUploadId", ResponseListContentByUploadId.class, "sessionID", sessionID, "shareCode", shareCode,
				"uploadid", uploadid, "type", type, "index", index, "size", size);
	}

	/**
	 * memberid limits the lookup to one member, as in the two timeline calls below.
	 */
	public static ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex TVBoxFindMemberSharedPackageInGivenDayAndIndex(String sessionID,
			String shareCode, String memberid, String givenDate, int givenIndex, int orderBy) {
		return call("TVBoxFindMemberSharedPackageInGivenDayAndIndex", ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex.class,
				"sessionID", sessionID, "shareCode", shareCode, "memberid", memberid, "givenDate", givenDate,
				"givenIndex", givenIndex, "orderBy", orderBy);
	}

	/**
	 * Same reply type as TVBoxGetMemberSharedContentInHome, but sends neither index nor
	 * isOnlyPackage.
	 */
	public static ResponseTVBoxGetMemberSharedContentInHome TVBoxGetMemberSharedContentInHomeByCreateDate(String sessionID, String shareCode,
			String memberid, String endDate, int maxDay, int type, int orderBy, int isFavorite, int isRead) {
		return call("TVBoxGetMemberSharedContentInHomeByCreateDate", ResponseTVBoxGetMemberSharedContentInHome.class,
				"sessionID", sessionID, "shareCode", shareCode, "memberid", memberid, "endDate", endDate, "maxDay", maxDay,
				"type", type, "orderBy", orderBy, "isFavorite", isFavorite, "isRead", isRead);
	}

	/**
	 * isOnlyPackage is a boxed Boolean, so a null can be passed through, while isFavorite and
	 * isRead are ints.
	 */
	public static ResponseTVBoxGetMemberSharedContentInHome TVBoxGetMemberSharedContentInHome(String sessionID, String shareCode,
			String memberid, String endDate, int maxDay, int index, Boolean isOnlyPackage, int type, int orderBy, int isFavorite, int isRead) {
		return call("TVBoxGetMemberSharedContentInHome", ResponseTVBoxGetMemberSharedContentInHome.class, "sessionID", sessionID,
				"shareCode", shareCode, "memberid", memberid, "endDate", endDate, "maxDay", maxDay, "index", index,
				"isOnlyPackage", isOnlyPackage, "type", type, "orderBy", orderBy, "isFavorite", isFavorite, "isRead", isRead);
	}

	public static ResponseGetContentStatistic GetContentStatistic(String sessionID, String shareCode) {
		return call("GetContentStatistic", ResponseGetContentStatistic.class, "sessionID", sessionID, "shareCode", shareCode);
	}

	/**
	 * searchContentType is an int filter; each returned UnionContentPackage holds either a package
	 * or a single item, as isPackageType says.
	 */
	public static ResponseTVBoxListFavority TVBoxListFavorite(String sessionID, String shareCode, String searchString, int searchContentType,
			int index, int size, int orderBy) {
		return call("TVBoxListFavorite", ResponseTVBoxListFavority.class, "sessionID", sessionID, "shareCode", shareCode,
				"searchString", searchString, "searchContentType", searchContentType, "index", index, "size", size, "orderBy", orderBy);
	}

	/**
	 * Identified only by macAddress, with no session, just as TVBoxLogin is identified only by
	 * boxAccount.
	 */
	public static ResponseTVBoxRegister TVBoxRegister(String macAddress) {
		return call("TVBoxRegister", ResponseTVBoxRegister.class, "macAddress", macAddress);
	}

	public static ResponseListHomeShareMembers ListHomeShareMembers(String sessionID, String shareCode, String searchString, int index, int size, int orderBy) {
		return call("ListHomeShareMembers", ResponseListHomeShareMembers.class, "sessionID", sessionID, "shareCode", shareCode,
				"searchString", searchString, "index", index, "size", size, "orderBy", orderBy);
	}

	/** Callers pass the home share's shareCode as shareCode. */
	public static ResponseErrorCode TVBoxConfirmHomeShareCreate(String shareCode, boolean confirm) {
		// Sends no sessionID, and confirm goes out as a boolean, unlike the int isFavorite and
		// isRead flags elsewhere.
		return call("TVBoxConfirmHomeShareCreate", ResponseErrorCode.class, "shareCode", shareCode, "confirm", confirm);
	}

	public static ResponseGetHomeShareInfo GetHomeShareInfo(String sessionID, String shareCode) {
		return call("GetHomeShareInfo", ResponseGetHomeShareInfo.class, "sessionID", sessionID, "shareCode", shareCode);
	}

	/**
	 * The four add calls mirror the four delete calls below: by content ID, by package ID, and by
	 * create date or upload date together with an int ctype.
	 */
	public static ResponseErrorCode TVBoxFavorityAddContent(String sessionID, String shareCode, String contentID) {
		return call("TVBoxFavorityAddContent", ResponseErrorCode.class, "sessionID", sessionID, "shareCode", shareCode, "contentID", contentID);
	}

	public static ResponseErrorCode TVBoxFavorityAddByCreateDate(String sessionID, String shareCode, String date, int ctype) {
		return call("TVBoxFavorityAddByCreateDate", ResponseErrorCode.class, "sessionID", sessionID, "shareCode", shareCode, "date", date, "ctype", ctype);
	}

	public static ResponseErrorCode TVBoxFavorityAddPackage(String sessionID, String shareCode, String packageID) {
		return call("TVBoxFavorityAddPackage", ResponseErrorCode.class, "sessionID", sessionID, "shareCode", shareCode, "packageID", packageID);
	}

	public static ResponseErrorCode TVBoxFavorityAddByUploadDate(String sessionID, String shareCode, String date, int ctype) {
		return call("TVBoxFavorityAddByUploadDate", ResponseErrorCode.class, "sessionID", sessionID, "shareCode", shareCode, "date", date, "ctype", ctype);
	}

	/**
	 * Takes the same three arguments as TVBoxFavorityAddContent.
	 */
	public static ResponseErrorCode TVBoxFavorityDeleteContent(String sessionID, String shareCode, String contentID) {
		return call("TVBoxFavorityDeleteContent", ResponseErrorCode.class, "sessionID", sessionID, "shareCode", shareCode, "contentID", contentID);
	}

	public static ResponseErrorCode TVBoxFavorityDeleteByCreateDate(String sessionID, String shareCode, String date, int ctype) {
		return call("TVBoxFavorityDeleteByCreateDate", ResponseErrorCode.class, "sessionID", sessionID, "shareCode", shareCode, "date", date, "ctype", ctype);
	}

	public static ResponseErrorCode TVBoxFavorityDeletePackage(String sessionID, String shareCode, String packageID) {
		return call("TVBoxFavorityDeletePackage", ResponseErrorCode.class, "sessionID", sessionID, "shareCode", shareCode, "packageID", packageID);
	}

	public static ResponseErrorCode TVBoxFavorityDeleteByUploadDate(String sessionID, String shareCode, String date, int ctype) {
		return call("TVBoxFavorityDeleteByUploadDate", ResponseErrorCode.class, "sessionID", sessionID, "shareCode", shareCode, "date", date, "ctype", ctype);
	}

	/**
	 * Sends no shareCode; action and type are raw ints whose meanings this class does not define.
	 */
	public static ResponseErrorCode TVBoxLogShareContentAction(String sessionID, int action, String contentID, int type) {
		return call("TVBoxLogShareContentAction", ResponseErrorCode.class, "sessionID", sessionID, "action", action, "contentID", contentID, "type", type);
	}

	/**
	 * Like TVBoxLogShareContentAction, but keyed by memberID and without a type.
	 */
	public static ResponseErrorCode TVBoxLogActionByMember(String sessionID, int action, String memberID) {
		return call("TVBoxLogActionByMember", ResponseErrorCode.class, "sessionID", sessionID, "action", action, "memberID", memberID);
	}

	public static ResponseErrorCode TVBoxDeleteHomeShareContent(String sessionID, String shareCode, String contentID) {
		// Wraps the one id in a single-element list, so the server always receives contentIDs as a
		// list; a null contentID becomes a list that holds one null.
		return TVBoxDeleteHomeShareContent(sessionID, shareCode, Arrays.asList(contentID));
	}

	public static ResponseErrorCode TVBoxDeleteHomeShareContent(String sessionID, String shareCode, List<String> contentIDs) {
		return call("TVBoxDeleteHomeShareContent", ResponseErrorCode.class, "sessionID", sessionID, "shareCode", shareCode, "contentIDs", contentIDs);
	}

	/**
	 * Deletes by packageID; DeleteHomeSharePackage below identifies the package by packageName
	 * instead.
	 */
	public static ResponseErrorCode TVBoxDeleteHomeSharePackage(String sessionID, String shareCode, String packageID) {
		return call("TVBoxDeleteHomeSharePackage", ResponseErrorCode.class, "sessionID", sessionID, "shareCode", shareCode, "packageID", packageID);
	}

	public static ResponseErrorCode DeleteHomeSharePackage(String sessionID, String shareCode, String packageName) {
		return call("DeleteHomeSharePackage", ResponseErrorCode.class, "sessionID", sessionID, "shareCode", shareCode, "packageName", packageName);
	}

	public static ResponseGetProducts GetProducts(String sessionID, int index, int size, int osType) {
		return call("GetProducts", ResponseGetProducts.class, "sessionID", sessionID, "index", index, "size", size, "osType", osType);
	}

	/**
	 * orderno has the same type as ResponseAddOrder.orderno; status and orderno narrow down the
	 * orders returned.
	 */
	public static ResponseQueryMyOrders TVBoxQueryMyOrder(String sessionID, int status, String orderno, int index, int size) {
		return call("TVBoxQueryMyOrder", ResponseQueryMyOrders.class, "sessionID", sessionID, "status", status, "orderno", orderno,
				"index", index, "size", size);
	}

	public static ResponseValidateRedeemCode TVBoxValidateRedeemCode(String sessionID, String redeemCode) {
		return call("TVBoxValidateRedeemCode", ResponseValidateRedeemCode.class, "sessionID", sessionID, "redeemCode", redeemCode);
	}

	/**
	 * totalAmount is sent separately from detailList and is not checked against it. For example,
	 * lines at 9.9 × 1 and 5.0 × 2 sum to 19.9, but any double is passed on, so the caller must
	 * compute the total.
	 */
	public static ResponseAddOrder TVBoxAddOrder(String sessionID, String shareCode, double totalAmount, List<OrderDetail> detailList) {
		return call("TVBoxAddOrder", ResponseAddOrder.class, "sessionID", sessionID, "shareCode", shareCode, "totalAmount", totalAmount,
				"detailList", detailList);
	}

	public static ResponseGetMyProductInstancs TVBoxGetMyProductInstancs(String sessionID, int type, int index, int size) {
		return call("TVBoxGetMyProductInstancs", ResponseGetMyProductInstancs.class, "sessionID", sessionID, "type", type, "index", index, "size", size);
	}

	/**
	 * uuid comes from the reply of the matching StartUseODVLL call; usedTime is sent as a long.
	 */
	public static ResponseErrorCode StopUseODVLL(String sessionID, String uuid, long usedTime) {
		return call("StopUseODVLL", ResponseErrorCode.class, "sessionID", sessionID, "uuid", uuid, "usedTime", usedTime);
	}

	/**
	 * Starts one use; keep the returned uuid, because StopUseODVLL needs it to end this use.
	 */
	public static ResponseStartUseODVLL StartUseODVLL(String sessionID, long bandwidth, int action, String usefor) {
		return call("StartUseODVLL", ResponseStartUseODVLL.class, "sessionID", sessionID, "bandwidth", bandwidth, "action", action, "usefor", usefor);
	}

	/**
	 * action is the same kind of int as UseOdvllLog.action; the dates are sent as strings.
	 */
	public static ResponseListUseOdvllLog TVBoxListUseOdvllLog(String sessionID, int action, String startDate, String endDate, int index, int size) {
		return call("TVBoxListUseOdvllLog", ResponseListUseOdvllLog.class, "sessionID", sessionID, "action", action,
				"startDate", startDate, "endDate", endDate, "index", index, "size", size);
	}

	public static ResponseGetMyExtendOdvllServiceRecord TVBoxGetMyExtendOdvllServiceRecord(String sessionID, String startDate, String endDate,
			int index, int size) {
		return call("TVBoxGetMyExtendOdvllServiceRecord", ResponseGetMyExtendOdvllServiceRecord.class, "sessionID", sessionID,
				"startDate", startDate, "endDate", endDate, "index", index, "size", size);
	}

	public static ResponseListHomeUGL TVBoxListHomeUGL(String sessionID, String shareCode, int index, int size) {
		return call("TVBoxListHomeUGL", ResponseListHomeUGL.class, "sessionID", sessionID, "shareCode", shareCode, "index", index, "size", size);
	}
}
