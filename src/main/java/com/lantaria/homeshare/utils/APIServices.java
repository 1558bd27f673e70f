/*
 * Runs each libMagpie and libICV request on its own background thread and reports the outcome
 * through the one APIInterface set by setAPIInterface. Every public method builds a Thread or
 * Runnable subclass that copies its arguments into fields, makes one blocking library call in
 * run(), and passes the response to the matching return… callback, so callbacks arrive on that
 * worker thread, not on the caller's. Many responses are also written to outer fields, and each
 * new worker of the same kind overwrites them. The composite workers first list share content,
 * then download or delete every listed item, counting outcomes through listener callbacks.
 * isInsideFolder keeps download paths under the save folder.
 */
package com.lantaria.homeshare.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.icv.module.ErrorCode;
import com.lantaria.icv.module.OnDownloadStatusChangeListener;
import com.lantaria.icv.module.ResponseLogin;
import com.lantaria.icv.module.Session;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.module.OrderDetail;
import com.lantaria.magpie.module.ResponseAddOrder;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseGetContentStatistic;
import com.lantaria.magpie.module.ResponseGetHomeShareInfo;
import com.lantaria.magpie.module.ResponseGetMyExtendOdvllServiceRecord;
import com.lantaria.magpie.module.ResponseGetMyProductInstancs;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.lantaria.magpie.module.ResponseGetProducts;
import com.lantaria.magpie.module.ResponseGetVersion;
import com.lantaria.magpie.module.ResponseListContentByUploadId;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ResponseListHomeShareMembers;
import com.lantaria.magpie.module.ResponseListHomeUGL;
import com.lantaria.magpie.module.ResponseListNewestContent;
import com.lantaria.magpie.module.ResponseListUseOdvllLog;
import com.lantaria.magpie.module.ResponseQueryMyOrders;
import com.lantaria.magpie.module.ResponseStartUseODVLL;
import com.lantaria.magpie.module.ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex;
import com.lantaria.magpie.module.ResponseTVBoxGetMemberSharedContentInHome;
import com.lantaria.magpie.module.ResponseTVBoxListFavority;
import com.lantaria.magpie.module.ResponseTVBoxLogin;
import com.lantaria.magpie.module.ResponseTVBoxRegister;
import com.lantaria.magpie.module.ResponseValidateRedeemCode;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.libMagpie;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no lock: any number of workers can run at once, and the outer response fields simply keep
 * whatever the most recently finished worker of that kind wrote.
 */
public class APIServices {
	/**
	 * Written by IcvLogin.run on its worker thread just before the same object is passed to
	 * returnICVLogin.
	 */
	private ResponseLogin mResponseLogin;
	/**
	 * Written by Login.run with the libMagpie.TVBoxLogin result; it keeps the last completed login
	 * even after that login's callback returns.
	 */
	private ResponseTVBoxLogin mResponseTVBoxLogin;
	/**
	 * Written only by ListHomeShareContent; the two list-and-process workers declare their own
	 * field of the same name and leave this one untouched.
	 */
	private ResponseListHomeShareContent mListHomeShareContent;
	private ResponseErrorCode mResponseErrorCode;
	/**
	 * Holds the latest GetContentStatistic response, written by ListSpaceData before the callback
	 * fires.
	 */
	private ResponseGetContentStatistic mListSpaceData;
	/**
	 * Latest member-list response, written by ListHomeShareMembers.
	 */
	private ResponseListHomeShareMembers mListHomeShareMembers;
	/**
	 * Latest TVBoxRegister response, written by the TVBoxRegister worker.
	 */
	private ResponseTVBoxRegister mTVBoxRegister;
	/**
	 * Latest favorite-list response, written by ListTVBoxFavorite.
	 */
	private ResponseTVBoxListFavority mListTVBoxFavority;
	/**
	 * Latest GetHomeShareInfo response, written by the GetHomeShareInfo worker.
	 */
	private ResponseGetHomeShareInfo mHomeShareInfo;
	/**
	 * Written by TVBoxGetMemberSharedContentInHome.run from whichever of its two library queries
	 * orderBy selects.
	 */
	private ResponseTVBoxGetMemberSharedContentInHome mResponseMemberShareContentInHome;
	private ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex mResponseMembersIndexPackageInDay;
	/**
	 * Written by FindMemberPackageGivenDayIndex.run before returnTVBoxMemberPackageGivenDayIndex
	 * is called.
	 */
	private ResponseTVBoxFindMemberSharedPackageInGivenDayAndIndex mResponseMemberPackageGivenDayIndex;
	/**
	 * Written by ListContentByUploadId.run before its callback.
	 */
	private ResponseListContentByUploadId mResponseListContentByUploadId;
	/**
	 * Written by GetODVLLInfo.run; its vlluserid is logged before the callback.
	 */
	private ResponseGetODVLLInfo mGetODVLLInfo;
	/**
	 * Written by GetVersion.run before returnTVBoxGetVersion.
	 */
	private ResponseGetVersion mResponseGetVersion;

	/**
	 * Public int codes for callers; this class never reads them and forwards whatever status or
	 * type int a caller passes.
	 */
	public static final int COMPLETE_ORDERS = 1;
	public static final int UNCOMPLETE_ORDERS = 0;
	public static final int ALL_ORDERS = -1;
	public static final int DRAWBACK_ORDERS = -2;
	public static final int STORAGE_PRODUCT = 0;
	public static final int TIEM_PRODUCT = 1;
	public static final int ALL_PRODUCT = -1;

	private static final String TAG = "APIServices";
	/**
	 * Set by setAPIInterface and read by every worker when it finishes, so it must be set before
	 * any request completes.
	 */
	private APIInterface mAPIInterface;
	/**
	 * Static, so it is shared by all APIServices instances: a Login worker that finds it true
	 * returns without calling libMagpie or returnLogin.
	 */
	private static boolean isMagpieloginRunning = false;
	public static int PRODUCT_DEFAULT_SIZE = 20;

	/**
	 * Static guard for IcvLogin with the same rule: an overlapping ICV login makes no call and
	 * sends no callback.
	 */
	private static boolean isICVloginRunning = false;

	/**
	 * Set on the DeleteHomeShareContent worker thread to the error type of the latest
	 * single-content delete, before returnDeleteHomeShareContent runs, so the callback can already
	 * read it; 0 is the no-error value the rest of this class tests against.
	 */
	public int lastDeleteErrorType;

	/**
	 * Chooses which libMagpie favorite call addFavorite and deleteFavorite make: CONTENT uses
	 * contentID, PACKAGE uses idOrName, and UPLOAD_DATE and CREATE_DATE use date and ctype.
	 */
	public enum Type {
		CONTENT, PACKAGE, UPLOAD_DATE, CREATE_DATE
	};

	/**
	 * Returns at once; the version check runs on a GetVersion thread and its response comes back
	 * through returnTVBoxGetVersion.
	 */
	public void getVersion(String currentVersion, int type, int os) {
		Thread getVersionThread = new GetVersion(currentVersion, type, os);
		getVersionThread.start();
	}

	/**
	 * Worker that holds the three version-query arguments until run() passes them unchanged to
	 * libMagpie.GetVersion.
	 */
	private class GetVersion extends Thread {
		String currentVersion;
		int type;
		int os;

		public GetVersion(String currentVersion, int type, int os) {
			this.currentVersion = currentVersion;
			this.type = type;
			this.os = os;
		}

		@Override
		public void run() {
			// The shared field is written first and then passed on, so mResponseGetVersion already
			// equals what the callback receives.
			mResponseGetVersion = libMagpie.GetVersion(currentVersion, type, os);
			mAPIInterface.returnTVBoxGetVersion(mResponseGetVersion);
		}
	}

	/**
	 * Takes no session argument; the worker reads MagpieApplication.getSessionID() when it runs,
	 * so it uses whatever session is current at that moment, not at call time.
	 */
	public void getODVLLInfo() {
		HomeShareConfig.e(TAG, "APIServices getODVLLInfo");
		Thread getODVLLInfoThread = new GetODVLLInfo();
		getODVLLInfoThread.start();
	}

	private class GetODVLLInfo extends Thread {
		public void run() {
			// The session id is fetched here on the worker thread, not captured when getODVLLInfo
			// was called.
			mGetODVLLInfo = libMagpie.GetODVLLInfo(MagpieApplication.getSessionID());
			HomeShareConfig.e(TAG, "APIServices vlluserid =" + mGetODVLLInfo.vlluserid);
			mAPIInterface.returnGetODVLLInfo(mGetODVLLInfo);
		}
	}

	/**
	 * Starts a ListNewstContent worker whose response is kept only in a local variable and handed
	 * to returnListNewestContent.
	 */
	public void listNewstContent(String sessionID, String shareCode, int status, int type, int index, int size) {
		Thread listNewstContenThread = new ListNewstContent(sessionID, shareCode, status, type, index, size);
		listNewstContenThread.start();
	}

	/**
	 * Carries the six paging and filter arguments for libMagpie.ListNewest; status, type, index
	 * and size are forwarded untouched.
	 */
	private class ListNewstContent extends Thread {
		private String sessionID;
		private String shareCode;
		private int status;
		private int type;
		private int index;
		private int size;

		public ListNewstContent(String sessionID, String shareCode, int status, int type, int index, int size) {
			this.sessionID = sessionID;
			this.shareCode = shareCode;
			this.status = status;
			this.type = type;
			this.index = index;
			this.size = size;
		}

		@Override
		public void run() {
			// Only a local variable holds this response, so no outer field keeps it after the
			// callback returns.
			ResponseListNewestContent mResponseListNewestContent = libMagpie.ListNewest(sessionID, shareCode, status,
					type, index, size);
			mAPIInterface.returnListNewestContent(mResponseListNewestContent);
		}
	}

	/**
	 * Starts an IcvLogin worker; with one already running, the new one ends silently and gives no
	 * callback.
	 */
	public void loginIcv(String userId, String Password) {
		Thread icvlogin = new IcvLogin(userId, Password);
		icvlogin.start();

	}

	/**
	 * Worker for libICV.Login; the static isICVloginRunning flag lets only one of these call the
	 * library at a time across all instances.
	 */
	private class IcvLogin extends Thread {
		String userid;
		String password;

		public IcvLogin(String userId, String Password) {
			this.userid = userId;
			this.password = Password;
		}

		@Override
		public void run() {
			// When the flag is already set, run() ends here without any callback, so a caller
			// waiting on returnICVLogin for this attempt gets nothing.
			if (!isICVloginRunning) {
				isICVloginRunning = true;
				mResponseLogin = libICV.Login(userid, password);
				mAPIInterface.returnICVLogin(mResponseLogin);
				// The flag is cleared only after the callback returns, so a new login started from
				// inside returnICVLogin would see it still set and be skipped.
				isICVloginRunning = false;
			}
		}
	}

	/**
	 * Logs marker E, starts the Login worker and logs H straight away, so H comes before the login
	 * finishes.
	 */
	public void startTVBoxLogin(Context context, String Macaddress) {
		HomeShareConfig.e("APIServices", "index---E");
		Thread login = new Login(Macaddress);
		login.start();
		HomeShareConfig.e("APIServices", "index---H");
	}

	/**
	 * Worker for libMagpie.TVBoxLogin keyed by the MAC address string, guarded by the static
	 * isMagpieloginRunning flag.
	 */
	private class Login extends Thread {
		String macadd;

		public Login(String macaddress) {
			this.macadd = macaddress;
		}

		@Override
		public void run() {
			HomeShareConfig.e("APIServices", "index---F");
			// A second login thread that arrives while one is in flight skips both the library
			// call and returnLogin.
			if (!isMagpieloginRunning) {
				isMagpieloginRunning = true;
				mResponseTVBoxLogin = libMagpie.TVBoxLogin(macadd);
				mAPIInterface.returnLogin(mResponseTVBoxLogin);
				// Cleared only after returnLogin returns, so a login started from inside that
				// callback is skipped.
				isMagpieloginRunning = false;
			}
		}

	}

	/**
	 * Lists one page of share content, then downloads every listed item into savepath; the result
	 * arrives through returnListAndDownloadHomeShareContent.
	 */
	public void ListAndDownloadHomeShareContent(Context context, String sessionID, String shareCode,
			String searchCode, String packName, int Type, int isFavorite, int isRead, int Index, int Size,
			int orderByType, String shareDate, Session icvSession, String savepath) {

		// The toast only warns the user; the worker is started below whether or not a network is
		// active.
		if (!isNetworkConnected(context)) {
			Toast.makeText(context, R.string.network_disconnect, 3 * 1000).show();
		}

		Thread mListAndDownloadHomeShareContent = new ListAndDownloadHomeShareContent(sessionID, shareCode,
				searchCode, packName, Type, isFavorite, isRead, Index, Size, orderByType, shareDate, icvSession,
				savepath);
		mListAndDownloadHomeShareContent.start();
	}

	/**
	 * Worker that runs the list query, then downloads each item through libICV, counting
	 * completions and failures through its own listener.
	 */
	private class ListAndDownloadHomeShareContent extends Thread {

		private String sessionid, sharecode, searchcode, packname;
		private int type, isFavorite, isRead, index, size, orderbytype;
		private String shareDate;
		Session icvSession;
		String savepath;
		List<String> mContentId;
		List<ShareContent> mSharecontentList;
		/**
		 * Number of items in the listed page, set once the list succeeds.
		 */
		int lenght = 0;
		/**
		 * Shadows the outer field of the same name, so this worker's list result never replaces
		 * what listHomeShareContent stored.
		 */
		private ResponseListHomeShareContent mListHomeShareContent;
		/**
		 * Raised only by onDownloadComplete; its value at the end of run() is what the callback
		 * receives.
		 */
		int downloadcount = 0;
		/**
		 * Counts both skipped items with unusable names and failures reported through
		 * onDownloadFailed.
		 */
		int failcount = 0;
		/**
		 * Starts as a no-error result (type 0, set in the constructor) and is replaced by each
		 * reported failure, so after several failures it holds the last one.
		 */
		com.lantaria.icv.module.ResponseErrorCode downloadRespond = new com.lantaria.icv.module.ResponseErrorCode();
		/**
		 * Only the failure and completion callbacks change state; ifStopDownload always returns
		 * false, so this worker never asks libICV to stop a download.
		 */
		private OnDownloadStatusChangeListener mOnDownloadStatusChangeListener = new OnDownloadStatusChangeListener() {

			@Override
			public void onDownloaded(int selfID) {
			}

			@Override
			public void onDownloadStopped(int selfID, long fileSize) {
			}

			@Override
			public void onDownloadStart(int selfID, long fileSize) {

			}

			@Override
			public void onDownloadProgressUpdate(int selfID, long downloadedSize, int progress) {
			}

			@Override
			public void onDownloadFailed(int selfID, long downloadedSize, com.lantaria.icv.module.ResponseErrorCode errorResponse) {
				// A failure callback whose error type is 0 is neither counted nor stored.
				if (errorResponse.errorCode.type != 0) {
					downloadRespond.errorCode = errorResponse.errorCode;
					failcount++;
				}

			}

			@Override
			public void onDownloadComplete(int selfID) {
				downloadcount++;

			}

			@Override
			public boolean ifStopDownload(int selfID) {
				return false;
			}

		};

		/**
		 * Reports whether a file was found at path; the boolean returned by delete() is not
		 * checked, so true does not prove the file is gone.
		 */
		public boolean RemoveFileIfExist(String path) {
			File file = new File(path);
			boolean res = false;
			if (file.exists()) {
				file.delete();
				res = true;
			}
			return res;
		}

		public ListAndDownloadHomeShareContent(String sessionID, String shareCode, String searchCode, String packName,
				int Type, int isFavorite, int isRead, int Index, int Size, int orderByType, String shareDate,
				Session icvSession, String savepath) {
			this.sessionid = sessionID;
			this.sharecode = shareCode;
			this.searchcode = searchCode;
			this.packname = packName;
			this.type = Type;
			this.isFavorite = isFavorite;
			this.isRead = isRead;
			this.index = Index;
			this.size = Size;
			this.orderbytype = orderByType;
			this.shareDate = shareDate;
			this.icvSession = icvSession;
			this.savepath = savepath;
			// Seeding type 0 means the callback reports success unless some onDownloadFailed
			// replaces the error code.
			downloadRespond.errorCode = new ErrorCode();
			downloadRespond.errorCode.type = 0;
		}

		@Override
		public void run() {
			HomeShareConfig.e("APIServices", "index---F");
			// An orderbytype of 3 switches to the create-date query, which takes no packname or
			// orderbytype and gets a fixed 0 in their place; any other value goes to
			// ListHomeShareContent with all arguments.
			if (orderbytype == 3) {
				mListHomeShareContent = libMagpie.TVBoxGetMemberSharedContentByCreateDate(sessionid, sharecode,
						searchcode, shareDate, type, index, size, 0, isFavorite, isRead);
			} else {
				mListHomeShareContent = libMagpie.ListHomeShareContent(sessionid, sharecode, searchcode, packname,
						type, isFavorite, isRead, index, size, orderbytype, shareDate);
			}
			// On a list error the callback gets null download result, null package and count 0; a
			// successful but null list gives the same arguments.
			if (mListHomeShareContent.errorCode.type != 0) {
				mAPIInterface.returnListAndDownloadHomeShareContent(mListHomeShareContent, null, null, 0,savepath);
			} else if (mListHomeShareContent.shareContentList == null) {
				mAPIInterface.returnListAndDownloadHomeShareContent(mListHomeShareContent, null, null, 0, savepath );
			} else {
				// lenght is taken once from the list size, so the loop runs over exactly the items
				// present at this point.
				lenght = mListHomeShareContent.shareContentList.size();
				mSharecontentList = mListHomeShareContent.shareContentList;
				for (int i = 0; i < lenght; i++) {
					String saveName = mSharecontentList.get(i).name;
					// For example savepath "/data/hs" and name "a.mp4" give "/data/hs/a.mp4"; a
					// name of null here would yield ".../null", which is why the null test below
					// comes first.
					String savePathwithfileName = savepath + "/" + saveName;
					String downloadURL = mSharecontentList.get(i).URL;
					// Items with no name, or whose name resolves outside savepath (such as
					// "../x"), are counted as failures and never downloaded.
					if (saveName == null || !isInsideFolder(savepath, savePathwithfileName)) {
						failcount++;
						continue;
					}
					// An existing file at the target path is removed before the download writes
					// there.
					RemoveFileIfExist(savePathwithfileName);
					// Every item shares the one listener, so downloadcount, failcount and
					// downloadRespond add up across all items in this page.
					libICV.Download(icvSession, 0, downloadURL, savePathwithfileName, mOnDownloadStatusChangeListener);
				}
				// downloadcount is read right after the loop, so the count passed on covers only
				// completion callbacks that arrived by then; both branches pass packname, which is
				// null in the first.
				if (packname == null) {
					mAPIInterface.returnListAndDownloadHomeShareContent(mListHomeShareContent, downloadRespond, null,
							downloadcount, savepath);
				} else {
					mAPIInterface.returnListAndDownloadHomeShareContent(mListHomeShareContent, downloadRespond,
							packname, downloadcount, savepath);
				}
			}
		}

	}

	/**
	 * Starts a worker that lists the content of one upload id and stores the result in
	 * mResponseListContentByUploadId.
	 */
	public void ListContentByUploadId(String sessionID, String shareCode, String uploadid, int type, int index, int size) {
		Thread mListContentByUploadIdtThread = new ListContentByUploadId(sessionID, shareCode, uploadid, type, index,
				size);
		mListContentByUploadIdtThread.start();
	}

	/**
	 * Holds the upload-id query arguments; run() forwards them in the same order to
	 * libMagpie.ListContentByUploadId.
	 */
	private class ListContentByUploadId extends Thread {
		private String sessionID;
		private String shareCode;
		private String uploadid;
		private int type;
		private int index;
		private int size;

		public ListContentByUploadId(String sessionID, String shareCode, String uploadid, int type, int index, int size) {
			this.sessionID = sessionID;
			this.shareCode = shareCode;
			this.uploadid = uploadid;
			this.type = type;
			this.index = index;
			this.size = size;

		}

		@Override
		public void run() {
			mResponseListContentByUploadId = libMagpie.ListContentByUploadId(sessionID, shareCode, uploadid, type,
					index, size);

			mAPIInterface.returnListContentByUploadId(mResponseListContentByUploadId);
		}

	}

	/**
	 * Starts a worker that looks up a member's shared package for a given date and index.
	 */
	public void FindMemberPackageGivenDayIndex(String sessionID, String shareCode, String memberid, String givenDate,
			int givenIndex, int orderBy) {
		Thread findMemberPackageGivenDayIndexThread = new FindMemberPackageGivenDayIndex(sessionID, shareCode, memberid,
				givenDate, givenIndex, orderBy);
		findMemberPackageGivenDayIndexThread.start();
	}

	/**
	 * Worker passing all six arguments straight to
	 * libMagpie.TVBoxFindMemberSharedPackageInGivenDayAndIndex.
	 */
	private class FindMemberPackageGivenDayIndex extends Thread {
		private String sessionID;
		private String shareCode;
		private String memberid;
		private String givenDate;
		private int givenIndex;
		private int orderBy;

		public FindMemberPackageGivenDayIndex(String sessionID, String shareCode, String memberid, String givenDate,
				int givenIndex, int orderBy) {
			this.sessionID = sessionID;
			this.shareCode = shareCode;
			this.memberid = memberid;
			this.givenDate = givenDate;
			this.givenIndex = givenIndex;
			this.orderBy = orderBy;
		}

		@Override
		public void run() {
			mResponseMemberPackageGivenDayIndex = libMagpie.TVBoxFindMemberSharedPackageInGivenDayAndIndex(sessionID,
					shareCode, memberid, givenDate, givenIndex, orderBy);
			mAPIInterface.returnTVBoxMemberPackageGivenDayIndex(mResponseMemberPackageGivenDayIndex);
		}

	}

	/**
	 * Starts a worker that fetches a member's shared content in the home over maxDay days ending
	 * at endDate.
	 */
	public void TVBoxGetMemberSharedContentInHome(String sessionID, String shareCode, String memberid, String endDate,
			int maxDay, Boolean isOnlyPackage, int type, int orderBy, int isFavorite, int isRead) {
		Thread getMemberSharedContentInHome = new TVBoxGetMemberSharedContentInHome(sessionID, shareCode, memberid,
				endDate, maxDay, isOnlyPackage, type, orderBy, isFavorite, isRead);
		getMemberSharedContentInHome.start();
	}

	/**
	 * Worker that picks between two library queries by orderBy; isOnlyPackage is a boxed Boolean
	 * handed on as is.
	 */
	private class TVBoxGetMemberSharedContentInHome extends Thread {
		String sessionID;
		String shareCode;
		String memberid;
		String endDate;
		int maxDay;
		Boolean isOnlyPackage;
		int type;
		int orderBy;
		int isFavorite, isRead;

		public TVBoxGetMemberSharedContentInHome(String sessionID, String shareCode, String memberid, String endDate,
				int maxDay, Boolean isOnlyPackage, int type, int orderBy, int isFavorite, int isRead) {
			this.sessionID = sessionID;
			this.shareCode = shareCode;
			this.memberid = memberid;
			this.endDate = endDate;
			this.maxDay = maxDay;
			this.isOnlyPackage = isOnlyPackage;
			this.type = type;
			this.orderBy = orderBy;
			this.isFavorite = isFavorite;
			this.isRead = isRead;
		}

		@Override
		public void run() {

			// orderBy 3 takes the create-date query, which drops isOnlyPackage and orderBy and
			// gets a fixed 0; every other orderBy uses the general query, which also gets a fixed
			// 0 after maxDay.
			if (orderBy == 3) {
				mResponseMemberShareContentInHome = libMagpie.TVBoxGetMemberSharedContentInHomeByCreateDate(sessionID,
						shareCode, memberid, endDate, maxDay, type, 0, isFavorite, isRead);
			} else {
				mResponseMemberShareContentInHome = libMagpie.TVBoxGetMemberSharedContentInHome(sessionID, shareCode,
						memberid, endDate, maxDay, 0, isOnlyPackage, type, orderBy, isFavorite, isRead);
			}
			mAPIInterface.returnTVBoxGetMemberSharedContentInHome(mResponseMemberShareContentInHome);
		}

	}

	/**
	 * Starts a worker that fetches content statistics for the share and stores them in
	 * mListSpaceData.
	 */
	public void listSpaceData(String sessionID, String shareCode) {
		Thread listUserSpaceData = new ListSpaceData(sessionID, shareCode);
		listUserSpaceData.start();
	}

	private class ListSpaceData extends Thread {
		String sessionID;
		String shareCode;

		public ListSpaceData(String sessionID, String shareCode) {
			this.sessionID = sessionID;
			this.shareCode = shareCode;
		}

		@Override
		public void run() {
			mListSpaceData = libMagpie.GetContentStatistic(sessionID, shareCode);
			mAPIInterface.returnListSpaceData(mListSpaceData);
		}
	}

	/**
	 * Initialises libMagpie on a background thread and returns at once; no callback reports when
	 * Init has finished, so nothing here orders it before other requests.
	 */
	public void initlibMagpie(Context context, String Ip, String Port) {
		HomeShareConfig.e("APIServices", "index---B");
		Thread init = new InitThread(context, Ip, Port);
		init.start();
	}

	/**
	 * Holds the server address pieces and the Context needed to open the certificate resource.
	 */
	private class InitThread extends Thread {
		String ip, port;
		Context mContext;

		public InitThread(Context context, String loginServerIP, String loginServerPort) {
			this.mContext = context;
			this.ip = loginServerIP;
			this.port = loginServerPort;
		}

		@Override
		public void run() {
			// The raw trustcert resource stream is opened here and passed to Init along with the
			// application context and a null final argument.
			libMagpie.Init(ip, port, mContext.getResources().openRawResource(R.raw.trustcert),
					mContext.getApplicationContext(), null);
			HomeShareConfig.e("APIServices", "index---C");
		}

	}

	/**
	 * Starts a worker that lists favorites matching searchString, paged by Index and Size.
	 */
	public void listTVBoxFavorite(String sessionID, String shareCode, String searchString, int searchContentType,
			int Index, int Size, int orderBy) {
		Thread listFavorite = new ListTVBoxFavorite(sessionID, shareCode, searchString, searchContentType, Index, Size,
				orderBy);

		listFavorite.start();
	}

	/**
	 * Worker forwarding the favorite-search arguments to libMagpie.TVBoxListFavorite and storing
	 * the result in mListTVBoxFavority.
	 */
	private class ListTVBoxFavorite extends Thread {

		String sessionid, sharecode, searchstring;
		int searchcontenttype, index, size, orderBy;

		public ListTVBoxFavorite(String sessionID, String shareCode, String searchString, int searchContentType,
				int Index, int Size, int orderBy) {
			this.sessionid = sessionID;
			this.sharecode = shareCode;
			this.searchstring = searchString;
			this.searchcontenttype = searchContentType;
			this.index = Index;
			this.size = Size;
			this.orderBy = orderBy;

		}

		@Override
		public void run() {
			mListTVBoxFavority = libMagpie.TVBoxListFavorite(sessionid, sharecode, searchstring, searchcontenttype,
					index, size, orderBy);
			mAPIInterface.returnTVBoxListFavorite(mListTVBoxFavority);
		}

	}

	/**
	 * Starts a worker that registers the box under the given MAC address.
	 */
	public void registerTVBox(String macAddress) {
		Thread registerBox = new TVBoxRegister(macAddress);
		registerBox.start();
	}

	/**
	 * Worker whose run() stores the TVBoxRegister response in mTVBoxRegister before calling
	 * returnTVBoxRegister.
	 */
	private class TVBoxRegister extends Thread {
		String macaddress;

		public TVBoxRegister(String macAddress) {
			this.macaddress = macAddress;

		}

		@Override
		public void run() {
			mTVBoxRegister = libMagpie.TVBoxRegister(macaddress);
			mAPIInterface.returnTVBoxRegister(mTVBoxRegister);

		}

	}

	/**
	 * Starts a worker that lists home-share members matching searchString.
	 */
	public void listHomeShareMembers(String sessionID, String shareCode, String searchString, int Index, int Size,
			int orderBy) {
		Thread listMembers = new ListHomeShareMembers(sessionID, shareCode, searchString, Index, Size, orderBy);
		listMembers.start();
	}

	/**
	 * Worker forwarding search, paging and order arguments to libMagpie.ListHomeShareMembers.
	 */
	private class ListHomeShareMembers extends Thread {

		String sessionid, sharecode, searchstring;
		int index, size, orderBy;

		public ListHomeShareMembers(String sessionID, String shareCode, String searchString, int Index, int Size,
				int orderBy) {
			this.sessionid = sessionID;
			this.sharecode = shareCode;
			this.searchstring = searchString;
			this.index = Index;
			this.size = Size;
			this.orderBy = orderBy;

		}

		@Override
		public void run() {
			mListHomeShareMembers = libMagpie.ListHomeShareMembers(sessionid, sharecode, searchstring, index, size,
					orderBy);
			mAPIInterface.returnListHomeShareMember(mListHomeShareMembers);
		}

	}

	/**
	 * Workers read mAPIInterface only when they finish, so swapping it sends the callbacks of
	 * requests already in flight to the new receiver.
	 */
	public void setAPIInterface(APIInterface apiInterface) {
		this.mAPIInterface = apiInterface;
	}

	/**
	 * Starts a list-only worker; unlike the list-and-download and list-and-delete variants it
	 * takes no Context and shows no network toast.
	 */
	public void listHomeShareContent(String sessionID, String shareCode, String searchCode, String packName, int Type,
			int isFavorite, int isRead, int Index, int Size, int orderByType, String shareDate) {
		Thread listContent = new ListHomeShareContent(sessionID, shareCode, searchCode, packName, Type, isFavorite,
				isRead, Index, Size, orderByType, shareDate);
		listContent.start();
	}

	/**
	 * Worker that chooses the same query by orderbytype as the composite workers, but writes the
	 * outer mListHomeShareContent and only forwards the result.
	 */
	private class ListHomeShareContent extends Thread {
		private String sessionid, sharecode, searchcode, packname;
		private int type, isFavorite, isRead, index, size, orderbytype;
		private String shareDate;

		public ListHomeShareContent(String sessionID, String shareCode, String searchCode, String packName, int Type,
				int isFavorite, int isRead, int Index, int Size, int orderByType, String shareDate) {
			this.sessionid = sessionID;
			this.sharecode = shareCode;
			this.searchcode = searchCode;
			this.packname = packName;
			this.type = Type;
			this.isFavorite = isFavorite;
			this.isRead = isRead;
			this.index = Index;
			this.size = Size;
			this.orderbytype = orderByType;
			this.shareDate = shareDate;
		}

		@Override
		public void run() {
			HomeShareConfig.e("APIServices", "index---F");
			// An orderbytype of 3 uses the create-date query without packname; all other values
			// use the general list query.
			if (orderbytype == 3) {
				mListHomeShareContent = libMagpie.TVBoxGetMemberSharedContentByCreateDate(sessionid, sharecode,
						searchcode, shareDate, type, index, size, 0, isFavorite, isRead);
			} else {
				mListHomeShareContent = libMagpie.ListHomeShareContent(sessionid, sharecode, searchcode, packname,
						type, isFavorite, isRead, index, size, orderbytype, shareDate);
			}
			mAPIInterface.returnListHomeShareContent(mListHomeShareContent);
		}
	}

	/**
	 * Starts a worker that sends the box's confirm or decline answer for creating a home share.
	 */
	public void createTVBoxConfirmHomeShare(String macAddress, boolean confirmReturn) {
		Thread createConfirmHomeShare = new CreateTVConfirmHomeShare(macAddress, confirmReturn);
		createConfirmHomeShare.start();
	}

	/**
	 * Worker whose confirmreturn goes both to the library and to the callback, so the receiver
	 * knows which answer the result belongs to.
	 */
	private class CreateTVConfirmHomeShare extends Thread {
		String macaddress;
		boolean confirmreturn;

		public CreateTVConfirmHomeShare(String macAddress, boolean confirmReturn) {
			this.macaddress = macAddress;
			this.confirmreturn = confirmReturn;
		}

		@Override
		public void run() {
			ResponseErrorCode mResponseErrorCode = libMagpie.TVBoxConfirmHomeShareCreate(macaddress, confirmreturn);
			mAPIInterface.returnTVBoxConfirmHomeShareCreate(mResponseErrorCode, confirmreturn);
		}

	}

	/**
	 * Adds a favorite of the kind given by type; the toast only warns and the worker starts
	 * regardless of the network state.
	 */
	public void addTVBoxFavorite(Context context, String sessionID, String shareCode, Type type, String contentID,
			String idOrName, String date, int ctype) {
		if (!isNetworkConnected(context)) {
			Toast.makeText(context, R.string.network_disconnect, 3 * 1000).show();
		}
		Thread addFavorityContent = new AddTVBoxFavorite(sessionID, shareCode, type, contentID, idOrName, date, ctype);
		addFavorityContent.start();
	}

	/**
	 * Worker that defers to addFavorite for the library call and reports through
	 * returnTVBoxFavoriteAdd.
	 */
	private class AddTVBoxFavorite extends Thread {
		String sessionid, sharecode, contentid, idOrName, date;
		Type type;
		int ctype;

		public AddTVBoxFavorite(String sessionID, String shareCode, Type type, String contentID, String idOrName,
				String date, int ctype) {
			this.sessionid = sessionID;
			this.sharecode = shareCode;
			this.type = type;
			this.contentid = contentID;
			this.idOrName = idOrName;
			this.date = date;
			this.ctype = ctype;
		}

		@Override
		public void run() {
			ResponseErrorCode mResponseErrorCode = addFavorite(sessionid, sharecode, type, contentid, idOrName, date, ctype);
			mAPIInterface.returnTVBoxFavoriteAdd(mResponseErrorCode);
		}

	}

	/**
	 * Deletes a favorite of the kind given by type; like add, it warns without a network but still
	 * starts the worker.
	 */
	public void deleteTVBoxFavorite(Context context, String sessionID, String shareCode, Type type, String contentID,
			String idOrName, String date, int ctype) {
		if (!isNetworkConnected(context)) {
			Toast.makeText(context, R.string.network_disconnect, 3 * 1000).show();
		}
		Thread deleteFavorite = new DeleteTVBoxFavorite(sessionID, shareCode, type, contentID, idOrName, date, ctype);
		deleteFavorite.start();
	}

	/**
	 * Worker that defers to deleteFavorite and reports through returnTVBoxFavoriteDelete.
	 */
	private class DeleteTVBoxFavorite extends Thread {
		String sessionid, sharecode, contentid, idOrName, date;
		Type type;
		int ctype;

		public DeleteTVBoxFavorite(String sessionID, String shareCode, Type type, String contentID, String idOrName,
				String date, int ctype) {
			this.sessionid = sessionID;
			this.sharecode = shareCode;
			this.type = type;
			this.contentid = contentID;
			this.idOrName = idOrName;
			this.date = date;
			this.ctype = ctype;
		}

		@Override
		public void run() {
			ResponseErrorCode mResponseErrorCode = deleteFavorite(sessionid, sharecode, type, contentid, idOrName, date, ctype);
			mAPIInterface.returnTVBoxFavoriteDelete(mResponseErrorCode);
		}

	}

	/**
	 * Starts a worker that fetches home-share info and stores it in mHomeShareInfo.
	 */
	public void getHomeShareInfo(String sessionID, String shareCode) {
		Thread getInfo = new GetHomeShareInfo(sessionID, shareCode);
		getInfo.start();
	}

	/**
	 * Worker that forwards session and share code to libMagpie.GetHomeShareInfo.
	 */
	private class GetHomeShareInfo extends Thread {
		String sessionid, sharecode;

		public GetHomeShareInfo(String sessionID, String shareCode) {
			this.sessionid = sessionID;
			this.sharecode = shareCode;
		}

		@Override
		public void run() {
			mHomeShareInfo = libMagpie.GetHomeShareInfo(sessionid, sharecode);
			mAPIInterface.returnGetHomeShareInfo(mHomeShareInfo);
		}

	}

	/**
	 * Runs on the calling worker thread and makes one blocking library call chosen by type; a null
	 * type makes the switch throw NullPointerException, and the default branch throws
	 * AssertionError for any other value.
	 */
	private ResponseErrorCode addFavorite(String sessionID, String shareCode, Type type, String contentID,
			String idOrName, String date, int ctype) {
		ResponseErrorCode response = null;
		switch (type) {
		// CONTENT adds by contentID; idOrName, date and ctype are ignored.
		case CONTENT:
			response = libMagpie.TVBoxFavorityAddContent(sessionID, shareCode, contentID);
			break;
		// Both date kinds use date and ctype and ignore contentID and idOrName.
		case CREATE_DATE:
			response = libMagpie.TVBoxFavorityAddByCreateDate(sessionID, shareCode, date, ctype);
			break;
		// PACKAGE passes idOrName as the package identifier.
		case PACKAGE:
			response = libMagpie.TVBoxFavorityAddPackage(sessionID, shareCode, idOrName);
			break;
		case UPLOAD_DATE:
			response = libMagpie.TVBoxFavorityAddByUploadDate(sessionID, shareCode, date, ctype);
			break;
		default:
			throw new AssertionError("Unknow type: " + type);
		}
		return response;
	}

	/**
	 * Mirror of addFavorite that calls the matching delete function for each Type with the same
	 * argument choice.
	 */
	private ResponseErrorCode deleteFavorite(String sessionID, String shareCode, Type type, String contentID,
			String idOrName, String date, int ctype) {
		ResponseErrorCode response = null;
		switch (type) {
		case CONTENT:
			response = libMagpie.TVBoxFavorityDeleteContent(sessionID, shareCode, contentID);
			break;
		case CREATE_DATE:
			response = libMagpie.TVBoxFavorityDeleteByCreateDate(sessionID, shareCode, date, ctype);
			break;
		case PACKAGE:
			response = libMagpie.TVBoxFavorityDeletePackage(sessionID, shareCode, idOrName);
			break;
		case UPLOAD_DATE:
			response = libMagpie.TVBoxFavorityDeleteByUploadDate(sessionID, shareCode, date, ctype);
			break;
		default:
			throw new AssertionError("Unknow type: " + type);
		}
		return response;
	}

	/**
	 * Starts a worker that logs a content action; logUrl and logName are not sent to the server
	 * and only come back in the callback.
	 */
	public void logTVBoxShareContentAction(String sessionID, int Action, String contentID, String logUrl,
			String logName, int type) {
		Thread logContentAction = new LogShareContentAction(sessionID, Action, contentID, logUrl, logName, type);
		logContentAction.start();

	}

	/**
	 * Worker whose run() sends session, action, content id and type to libMagpie, then echoes
	 * logUrl, logName and action to the callback.
	 */
	private class LogShareContentAction extends Thread {

		String sessionid, contentid, logUrl, logName;
		int action, type;

		public LogShareContentAction(String sessionID, int Action, String contentID, String logUrl, String logName,
				int type) {
			this.sessionid = sessionID;
			this.action = Action;
			this.contentid = contentID;
			this.logUrl = logUrl;
			this.logName = logName;
			this.type = type;
		}

		@Override
		public void run() {
			ResponseErrorCode mResponseErrorCode = libMagpie.TVBoxLogShareContentAction(sessionid, action, contentid, type);
			mAPIInterface.returnTVBoxLogShareContentAction(mResponseErrorCode, logUrl, logName, action);

		}
	}

	/**
	 * Wraps a Runnable in a plain Thread to log an action by a member.
	 */
	public void TVBoxLogActionByMember(String sessonID, String memberID) {
		Thread logThread = new Thread(new TVBoxLogActionByMember(sessonID, memberID));
		logThread.start();

	}

	/**
	 * Runnable that sends a fixed 0 as the second library argument and reports through
	 * retrunTVBoxLogActionByMember.
	 */
	private class TVBoxLogActionByMember implements Runnable {
		private String sessonID, memberID;

		public TVBoxLogActionByMember(String sessonID, String memberID) {
			this.sessonID = sessonID;
			this.memberID = memberID;
		}

		@Override
		public void run() {
			ResponseErrorCode mResponseErrorCode = libMagpie.TVBoxLogActionByMember(sessonID, 0, memberID);
			mAPIInterface.retrunTVBoxLogActionByMember(mResponseErrorCode);
		}

	}

	/**
	 * Deletes one content item on the server; deleteUrl and deleteName are only echoed in the
	 * callback and are never used to touch local files here.
	 */
	public void deleteHomeShareContent(Context context, String sessionID, String shareCode, String contentID,
			String deleteUrl, String deleteName) {

		if (!isNetworkConnected(context)) {
			Toast.makeText(context, R.string.network_disconnect, 3 * 1000).show();
		}

		Thread deleteContent = new DeleteHomeShareContent(sessionID, shareCode, contentID, deleteUrl, deleteName);
		deleteContent.start();
	}

	/**
	 * Worker for the single-content delete that also records the error type in
	 * lastDeleteErrorType.
	 */
	private class DeleteHomeShareContent extends Thread {
		String sessionid, sharecode, contentid, deleteUrl, deleteName;

		public DeleteHomeShareContent(String sessionID, String shareCode, String contentID, String deleteUrl,
				String deleteName) {
			this.sessionid = sessionID;
			this.sharecode = shareCode;
			this.contentid = contentID;
			this.deleteUrl = deleteUrl;
			this.deleteName = deleteName;
		}

		@Override
		public void run() {
			ResponseErrorCode mResponseErrorCode = libMagpie.TVBoxDeleteHomeShareContent(sessionid, sharecode, contentid);
			// Recorded before the callback so the receiver can read lastDeleteErrorType from
			// inside returnDeleteHomeShareContent.
			lastDeleteErrorType = mResponseErrorCode.errorCode.type;
			mAPIInterface.returnDeleteHomeShareContent(mResponseErrorCode, deleteUrl, deleteName);
		}

	}

	/**
	 * Deletes a home-share package by name on the server; the worker only calls
	 * libMagpie.DeleteHomeSharePackage.
	 */
	public void DeleteHomeSharePackage(Context context, String sessionID, String shareCode, String packageName,
			Session icvSession) {
		if (!isNetworkConnected(context)) {
			Toast.makeText(context, R.string.network_disconnect, 3 * 1000).show();
		}

		Thread deletePackageThread = new DeleteHomeSharePackage(sessionID, shareCode, packageName, icvSession);
		deletePackageThread.start();
	}

	/**
	 * Worker holding the package arguments; its result goes to returnDeleteHomeSharePackage.
	 */
	private class DeleteHomeSharePackage extends Thread {
		private String sessionID, shareCode, packageName;
		private ResponseErrorCode deletePackageErrorCode;
		private Session icvSession;

		public DeleteHomeSharePackage(String sessionID, String shareCode, String packageName, Session icvSession) {
			this.sessionID = sessionID;
			this.shareCode = shareCode;
			this.packageName = packageName;
			this.icvSession = icvSession;
		}

		@Override
		public void run() {
			deletePackageErrorCode = libMagpie.DeleteHomeSharePackage(sessionID, shareCode, packageName);
			mAPIInterface.returnDeleteHomeSharePackage(deletePackageErrorCode);

		}

	}

	/**
	 * Lists a page of content, deletes it on the server and then deletes the stored files through
	 * libICV.
	 */
	public void listAndDeleteHomeShareContent(Context context, String sessionID, String shareCode, String searchCode,
			String packName, int Type, int isFavorite, int isRead, int Index, int Size, int orderByType,
			String shareDate, Session icvSession) {

		if (!isNetworkConnected(context)) {
			Toast.makeText(context, R.string.network_disconnect, 3 * 1000).show();
		}

		Thread listAndDeleteThread = new ListAndDeleteHomeShareContent(sessionID, shareCode, searchCode, packName,
				Type, isFavorite, isRead, Index, Size, orderByType, shareDate, icvSession);
		listAndDeleteThread.start();

	}

	/**
	 * Worker that combines list, server delete and per-file ICV delete in that order.
	 */
	private class ListAndDeleteHomeShareContent extends Thread {
		private String sessionid, sharecode, searchcode, packname;
		private int type, isFavorite, isRead, index, size, orderbytype;
		private String shareDate;
		private Session icvSession;
		List<String> mContentId;
		List<ShareContent> mSharecontentList;
		int lenght = 0;
		private ResponseListHomeShareContent mListHomeShareContent;
		private ResponseErrorCode deletePackageErrorCode;

		public ListAndDeleteHomeShareContent(String sessionID, String shareCode, String searchCode, String packName,
				int Type, int isFavorite, int isRead, int Index, int Size, int orderByType, String shareDate,
				Session icvSession) {
			this.sessionid = sessionID;
			this.sharecode = shareCode;
			this.searchcode = searchCode;
			this.packname = packName;
			this.type = Type;
			this.isFavorite = isFavorite;
			this.isRead = isRead;
			this.index = Index;
			this.size = Size;
			this.orderbytype = orderByType;
			this.shareDate = shareDate;
			this.icvSession = icvSession;
			// Created once per worker, so each run collects only the ids of its own page.
			mContentId = new ArrayList<String>();
		}

		@Override
		public void run() {
			HomeShareConfig.e("APIServices", "index---F");
			// Same query choice as the other list workers: 3 selects the create-date query,
			// anything else the general one.
			if (orderbytype == 3) {
				mListHomeShareContent = libMagpie.TVBoxGetMemberSharedContentByCreateDate(sessionid, sharecode,
						searchcode, shareDate, type, index, size, 0, isFavorite, isRead);
			} else {
				mListHomeShareContent = libMagpie.ListHomeShareContent(sessionid, sharecode, searchcode, packname,
						type, isFavorite, isRead, index, size, orderbytype, shareDate);
			}

			// A list error gives null for both error result and package; a successful but null
			// list gives a null result with packname.
			if (mListHomeShareContent.errorCode.type != 0) {
				mAPIInterface.returnListAndDeleteHomeShareContent(mListHomeShareContent, null, null);
			} else if (mListHomeShareContent.shareContentList == null) {
				mAPIInterface.returnListAndDeleteHomeShareContent(mListHomeShareContent, null, packname);
			} else {
				lenght = mListHomeShareContent.shareContentList.size();
				mSharecontentList = mListHomeShareContent.shareContentList;
				// Collects each item's ID in list order for the content-id delete path.
				for (int i = 0; i < lenght; i++) {
					mContentId.add(i, mListHomeShareContent.shareContentList.get(i).ID);
				}
				ResponseErrorCode mResponseErrorCode;
				// With no packname the collected ids are deleted one by one on the server; with a
				// packname the whole package is deleted by name and the ids go unused.
				if (packname == null) {
					mResponseErrorCode = libMagpie.TVBoxDeleteHomeShareContent(sessionid, sharecode, mContentId);
				} else {
					mResponseErrorCode = libMagpie.TVBoxDeleteHomeSharePackage(sessionid, sharecode, packname);
				}

				// The callback fires before the ICV file deletions, so the receiver learns the
				// server result while the stored files still exist.
				mAPIInterface.returnListAndDeleteHomeShareContent(mListHomeShareContent, mResponseErrorCode, packname);

				// ICV删除视频
				if (mResponseErrorCode.errorCode.type == 0) {
					for (int i = 0; i < lenght; i++) {
						// Each file id is parsed from the item's download URL; the delete outcome
						// is only logged and is never passed to the callback.
						int fileid = libICV.ParserFileIDFromDownloadURL(mListHomeShareContent.shareContentList
								.get(i).URL);
						com.lantaria.icv.module.ResponseErrorCode deleteResponse = libICV.DeleteFile(icvSession, fileid);
						if (deleteResponse.errorCode.type == 0) {
							HomeShareConfig.i(TAG, "ICVDeleteFile success");
						} else {
							HomeShareConfig.i(TAG, "ICVDeleteFile error");
							HomeShareConfig.i(TAG, "ICVDeleteFile error type :" + deleteResponse.errorCode.type);
							HomeShareConfig.i(TAG, "ICVDeleteFile error subcode :" + deleteResponse.errorCode.subCode);
							HomeShareConfig.i(TAG, "ICVDeleteFile error msg :" + deleteResponse.errorCode.Description);
						}

					}
				}
			}
		}
	}

	/**
	 * Downloads one file to savePath + "/" + contentName and reports through
	 * returnICVDownloadSingleFile.
	 */
	public void ICVDownloadSingleFile(Context context, Session icvSession, String contentURL, String contentName,
			String savePath) {
		if (!isNetworkConnected(context)) {
			Toast.makeText(context, R.string.network_disconnect, 3 * 1000).show();
		}
		ICVDownloadSingleFile icvDownloadSingleFileThread = new ICVDownloadSingleFile(icvSession, contentURL,
				contentName, savePath);
		icvDownloadSingleFileThread.start();
	}

	/**
	 * Worker with its own listener; only onDownloadFailed changes state, replacing the preset
	 * no-error result.
	 */
	private class ICVDownloadSingleFile extends Thread {
		private Session icvSession;
		private com.lantaria.icv.module.ResponseErrorCode downloadRespond = new com.lantaria.icv.module.ResponseErrorCode();
		private String contentURL;
		private String contentName;
		private String savePath;

		public ICVDownloadSingleFile(Session icvSession, String contentURL, String contentName, String savePath) {
			this.icvSession = icvSession;
			this.contentURL = contentURL;
			this.contentName = contentName;
			this.savePath = savePath;
			downloadRespond.errorCode = new ErrorCode();
			// Seeding type 0 makes the callback report success unless a failure callback replaces
			// the error code.
			downloadRespond.errorCode.type = 0;
		}

		@Override
		public void run() {
			// For example savePath "/data/hs" and contentName "v.mp4" give "/data/hs/v.mp4".
			String savePathwithfileName = savePath + "/" + contentName;
			libICV.Download(icvSession, 0, contentURL, savePathwithfileName, new OnDownloadStatusChangeListener() {
				@Override
				public void onDownloaded(int selfID) {

				}

				@Override
				public void onDownloadComplete(int selfID) {


				}

				@Override
				public void onDownloadFailed(int selfID, long downloadedSize, com.lantaria.icv.module.ResponseErrorCode errorResponse) {
					// A failure with error type 0 leaves the preset success result as it is.
					if (errorResponse.errorCode.type != 0) {
						downloadRespond.errorCode = errorResponse.errorCode;
					}

				}

				@Override
				public void onDownloadProgressUpdate(int selfID, long downloadedSize, int progress) {

				}

				@Override
				public void onDownloadStart(int selfID, long fileSize) {

				}

				@Override
				public void onDownloadStopped(int selfID, long downloadedSize) {

				}

				@Override
				public boolean ifStopDownload(int selfID) {
					return false;
				}
			});

			// Called after Download returns, with whatever downloadRespond holds at that moment.
			mAPIInterface.returnICVDownloadSingleFile(downloadRespond, contentName, savePathwithfileName);

		}
	}

	/**
	 * Downloads several files into savepath and reports once through returnICVMutipleDownload with
	 * the package name and completion count.
	 */
	public void ICVDownloadMutipleFile(Context context, Session icvSession, String[] contentURL, String[] contentName,
			String savepath, String packageName) {
		if (!isNetworkConnected(context)) {
			Toast.makeText(context, R.string.network_disconnect, 3 * 1000).show();
		}
		Thread mICVDownloadMutipleFile = new ICVDownloadMutipleFile(icvSession, contentURL, contentName, savepath,
				packageName);
		mICVDownloadMutipleFile.start();

	}

	/**
	 * Worker that runs the downloads in array order; each item gets its own listener, but all of
	 * them update the shared counters and result.
	 */
	private class ICVDownloadMutipleFile extends Thread {
		int length = 0;
		int downloadcount = 0;
		int failcount = 0;
		String savepath;
		String packageName = null;
		Session micvSession;
		String[] contentURL;
		String[] contentName;
		com.lantaria.icv.module.ResponseErrorCode downloadRespond = new com.lantaria.icv.module.ResponseErrorCode();

		public boolean RemoveFileIfExist(String path) {
			File file = new File(path);
			boolean res = false;
			if (file.exists()) {
				file.delete();
				res = true;
			}
			return res;
		}

		public ICVDownloadMutipleFile(Session icvSession, String[] contentURL, String[] contentName, String savepath,
				String packageName) {
			this.micvSession = icvSession;
			this.contentURL = contentURL;
			this.contentName = contentName;
			this.savepath = savepath;
			// length comes from contentURL, and contentName is read with the same index, so
			// contentName must be at least as long; a null contentURL array throws here on the
			// caller's thread.
			length = contentURL.length;
			this.packageName = packageName;
			downloadRespond.errorCode = new ErrorCode();
			downloadRespond.errorCode.type = 0;
		}

		@Override
		public void run() {
			for (int i = 0; i < length; i++) {
				String savePathwithfileName = savepath + "/" + contentName[i];
				// A null name or one that resolves outside savepath counts as a failure, and the
				// item is skipped.
				if (contentName[i] == null || !isInsideFolder(savepath, savePathwithfileName)) {
					failcount++;
					continue;
				}
				// Any file already at the target path is removed before downloading.
				RemoveFileIfExist(savePathwithfileName);
				libICV.Download(micvSession, 0, contentURL[i], savePathwithfileName, new OnDownloadStatusChangeListener() {
					
					@Override
					public void onDownloaded(int selfID) {

					}
					
					@Override
					public void onDownloadComplete(int selfID) {
						downloadcount++;

					}
					
					@Override
					public void onDownloadFailed(int selfID, long downloadedSize, com.lantaria.icv.module.ResponseErrorCode errorResponse) {
						if (errorResponse.errorCode.type != 0) {
							downloadRespond.errorCode = errorResponse.errorCode;
							// Only failures with a nonzero type are counted, and each one replaces
							// the reported error, so the last failure wins.
							failcount++;
						}

					}
					
					@Override
					public void onDownloadProgressUpdate(int selfID, long downloadedSize, int progress) {
						
					}
					
					@Override
					public void onDownloadStart(int selfID, long fileSize) {
						
					}
					
					@Override
					public void onDownloadStopped(int selfID, long downloadedSize) {
						
					}

					@Override
					public boolean ifStopDownload(int selfID) {
						return false;
					}
				});

			}
			// Sends packageName and downloadcount as they stand after the loop; failcount is not
			// passed on.
			mAPIInterface.returnICVMutipleDownload(downloadRespond, packageName, downloadcount);

		}

	}

	/**
	 * Deletes several stored files through libICV, one per URL, and reports once at the end.
	 */
	public void ICVDeleteMutipleFile(Context context, Session icvSession, String[] contentURL, String packageName) {
		if (!isNetworkConnected(context)) {
			Toast.makeText(context, R.string.network_disconnect, 3 * 1000).show();
		}
		Thread mICVDeleteMutipleFile = new ICVDeleteMutipleFile(icvSession, contentURL, packageName);
		mICVDeleteMutipleFile.start();

	}

	/**
	 * Worker that tallies successful deletes and keeps the first failing response for the single
	 * callback.
	 */
	private class ICVDeleteMutipleFile extends Thread {
		int length = 0;
		int deletecount = 0;
		String packageName = null;
		Session micvSession;
		String[] contentURL;
		/**
		 * Stays null until the first file is processed, so an empty contentURL array leads to a
		 * callback with a null response and a count of 0.
		 */
		com.lantaria.icv.module.ResponseErrorCode reportedResponse;
		
		public ICVDeleteMutipleFile(Session icvSession, String[] contentURL, String packageName) {
			this.micvSession = icvSession;
			this.contentURL = contentURL;
			length = contentURL.length;
			this.packageName = packageName;
		}

		@Override
		public void run() {
			
			for (int i = 0; i < length; i++) {
				// The file id is parsed from the download URL, the same way the list-and-delete
				// worker does it.
				int fileid = libICV.ParserFileIDFromDownloadURL(contentURL[i]);
				com.lantaria.icv.module.ResponseErrorCode rCode = libICV.DeleteFile(micvSession, fileid);
				// The first failure is kept for the one callback at the end.
				if (reportedResponse == null || reportedResponse.errorCode.type == 0) {
					reportedResponse = rCode;
				}
				// Only type 0 counts as deleted; for example three URLs with one failure give
				// deletecount 2.
				if (rCode.errorCode.type == 0) {
					deletecount++;
				}
				
			}
			mAPIInterface.returnICVMutipleDelete(reportedResponse, packageName, deletecount);

		}

	}

	/**
	 * Resolves both paths canonically, so "..", "." and links are collapsed before comparing; an
	 * IOException counts as outside.
	 */
	private boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder + "/").getCanonicalPath();
			// The trailing separator stops a sibling such as "/data/hs2/x" from matching base
			// "/data/hs".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(path).getCanonicalPath();
			// The length test rejects the folder itself: for base "/data/hs/", "/data/hs/a"
			// passes, while "/data/hs/../x" becomes "/data/x" and fails.
			return target.startsWith(base) && target.length() > base.length();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Counts any active network as connected; NetworkInfo.isConnected is not consulted, only
	 * whether getActiveNetworkInfo returned null.
	 */
	private boolean isNetworkConnected(Context context) {
		boolean ret = false;

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();

		if (mNetworkInfo != null) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Starts a product query with osType fixed to 0.
	 */
	public void getProducts(String sessionID, int index, int size) {
		Thread getProcuctThread = new Thread(new GetProductRunnable(sessionID, index, size, 0));
		getProcuctThread.start();
	}

	/**
	 * Runnable forwarding session, paging and osType to libMagpie.GetProducts.
	 */
	private class GetProductRunnable implements Runnable {
		String sessionID;
		int index, size;
		int osType;

		public GetProductRunnable(String sessionID, int index, int size, int osType) {
			this.sessionID = sessionID;
			this.index = index;
			this.size = size;
			this.osType = osType;
		}

		@Override
		public void run() {
			ResponseGetProducts mResponseGetProducts = libMagpie.GetProducts(sessionID, index, size, osType);
			mAPIInterface.returnGetProducts(mResponseGetProducts);
		}
	}

	/**
	 * Queries the user's orders; status is echoed in the callback so the receiver can tell which
	 * filter a result answers.
	 */
	public void TVBoxQueryMyOrder(String sessionID, int status, String orderno, int index, int size) {
		Thread queryMyOrderThread = new Thread(new TVBoxQueryMyOrderRunnable(sessionID, status, orderno, index, size));
		queryMyOrderThread.start();
	}

	/**
	 * Runnable holding the order filter, order number and paging for libMagpie.TVBoxQueryMyOrder.
	 */
	private class TVBoxQueryMyOrderRunnable implements Runnable {
		String sessionID, orderno;
		int status, index, size;

		public TVBoxQueryMyOrderRunnable(String sessionID, int status, String orderno, int index, int size) {
			this.sessionID = sessionID;
			this.orderno = orderno;
			this.status = status;
			this.index = index;
			this.size = size;
		}

		@Override
		public void run() {
			ResponseQueryMyOrders mResponseQueryMyOrders = libMagpie.TVBoxQueryMyOrder(sessionID, status, orderno,
					index, size);
			mAPIInterface.returnQueryMyOrders(mResponseQueryMyOrders, status);
		}

	}

	/**
	 * Validates a redeem code; the session id is passed on as the library's first argument.
	 */
	public void TVBoxValidateRedeemCode(String sessionID, String redeemCode) {
		Thread validateRedeemCodeThread = new Thread(new TVBoxValidateRedeemCodeRunnable(sessionID, redeemCode));
		validateRedeemCodeThread.start();
	}

	/**
	 * Runnable storing the session id under accessID and forwarding it with the code.
	 */
	private class TVBoxValidateRedeemCodeRunnable implements Runnable {
		String accessID, redeemCode;

		public TVBoxValidateRedeemCodeRunnable(String accessID, String redeemCode) {
			this.accessID = accessID;
			this.redeemCode = redeemCode;

		}

		@Override
		public void run() {
			ResponseValidateRedeemCode mResponseValidateRedeemCode = libMagpie.TVBoxValidateRedeemCode(accessID,
					redeemCode);
			mAPIInterface.ReturnValidateRedeemCode(mResponseValidateRedeemCode);

		}

	}

	/**
	 * Places an order; detailList is stored by reference in the Runnable, so changes the caller
	 * makes before the worker runs are what the server receives.
	 */
	public void TVBoxAddOrder(String sessionID, String shareCode, double totalAmount, List<OrderDetail> detailList) {
		Thread addOrderThread = new Thread(new TVBoxAddOrderRunnable(sessionID, shareCode, totalAmount, detailList));
		addOrderThread.start();
	}

	/**
	 * Runnable whose run() passes the stored order data to libMagpie.TVBoxAddOrder and reports
	 * through ReturnTVBoxAddOrder.
	 */
	private class TVBoxAddOrderRunnable implements Runnable {
		private String sessionID, shareCode;
		private double totalAmount;
		private List<OrderDetail> detailList;

		public TVBoxAddOrderRunnable(String sessionID, String shareCode, double totalAmount,
				List<OrderDetail> detailList) {
			this.sessionID = sessionID;
			this.shareCode = shareCode;
			this.totalAmount = totalAmount;
			this.detailList = detailList;
		}

		@Override
		public void run() {
			ResponseAddOrder mResponseAddOrder = libMagpie.TVBoxAddOrder(sessionID, shareCode, totalAmount, detailList);
			mAPIInterface.ReturnTVBoxAddOrder(mResponseAddOrder);

		}

	}

	/**
	 * Starts a query of the user's product instances filtered by the given type.
	 */
	public void TVBoxGetMyProducts(String sessionID, int type, int index, int size) {
		Thread getProductsThread = new Thread(new TVBoxGetMyProducts(sessionID, type, index, size));
		getProductsThread.start();
	}

	/**
	 * Runnable forwarding type and paging to libMagpie.TVBoxGetMyProductInstancs.
	 */
	private class TVBoxGetMyProducts implements Runnable {
		private int type;
		private String sessionID;
		private int index, size;

		public TVBoxGetMyProducts(String sessionID, int type, int index, int size) {
			this.type = type;
			this.sessionID = sessionID;
			this.index = index;
			this.size = size;
		}

		@Override
		public void run() {
			ResponseGetMyProductInstancs mResponse = libMagpie.TVBoxGetMyProductInstancs(sessionID, type, index, size);
			mAPIInterface.ReturnTVBoxGetMyProducts(mResponse);
		}

	}

	/**
	 * Starts a Runnable that ends the service identified by uuid for this session.
	 */
	public void stopUseODVLL(String sessionID, String uuid) {
		Thread stopODVLL = new Thread(new StopUseODVLL(sessionID, uuid));
		stopODVLL.start();
	}

	/** 结束ODVLL服务 */
	private class StopUseODVLL implements Runnable {
		private String sessionID;
		private String uuid;

		public StopUseODVLL(String sessionid, String UUID) {
			sessionID = sessionid;
			uuid = UUID;
		}

		@Override
		public void run() {
			// The third argument is always -1L here; the result goes to returnStopUseODVLL after
			// the log line.
			ResponseErrorCode responseErrorCode = libMagpie.StopUseODVLL(sessionID, uuid, -1L);
			HomeShareConfig.e(TAG, "StopUseODVLL");
			mAPIInterface.returnStopUseODVLL(responseErrorCode);
		}

	}

	/**
	 * Starts a Runnable that requests the service with the given bandwidth, action and usefor
	 * values.
	 */
	public void startUseODVLL(String sessionid, long bandwidth, int action, String usefor) {
		Thread startODVLL = new Thread(new StartUseODVLL(sessionid, bandwidth, action, usefor));
		startODVLL.start();
	}

	/**
	 * Runnable passing its four stored values unchanged to libMagpie.StartUseODVLL.
	 */
	private class StartUseODVLL implements Runnable {
		String sessionid;
		long bandwidth;
		int Action;
		String usefor;

		public StartUseODVLL(String sessionID, long bandWidth, int action, String useFor) {
			this.sessionid = sessionID;
			this.bandwidth = bandWidth;
			this.Action = action;
			this.usefor = useFor;
		}

		@Override
		public void run() {
			ResponseStartUseODVLL responseStartUseODVLL = libMagpie.StartUseODVLL(sessionid, bandwidth, Action, usefor);
			HomeShareConfig.e(TAG, "StartUseODVLL");
			mAPIInterface.returnStartUseODVLL(responseStartUseODVLL);
		}

	}

	/**
	 * Starts a query of usage log entries between startDate and endDate, filtered by action and
	 * paged by index and size.
	 */
	public void tvBoxListUseOdvllLog(String sessionID, int action, String startDate, String endDate, int index,
			int size) {
		Thread listUseOdvllLogThread = new Thread(new TVBoxListUseOdvllLog(sessionID, action, startDate, endDate, index,
				size));
		listUseOdvllLogThread.start();
	}

	/**
	 * Runnable forwarding the date range, action and paging to libMagpie.TVBoxListUseOdvllLog.
	 */
	private class TVBoxListUseOdvllLog implements Runnable {
		private String sessionID;
		private int action, index, size;
		private String startDate, endDate;

		public TVBoxListUseOdvllLog(String sessionID, int action, String startdate, String enddate, int index, int size) {
			this.sessionID = sessionID;
			this.action = action;
			this.index = index;
			this.size = size;
			this.startDate = startdate;
			this.endDate = enddate;
		}

		@Override
		public void run() {
			ResponseListUseOdvllLog mResponseListUseOdvllLog = libMagpie.TVBoxListUseOdvllLog(sessionID, action,
					startDate, endDate, index, size);
			mAPIInterface.returnListOdvllLog(mResponseListUseOdvllLog);
		}

	}

	/**
	 * Starts a query of extension service records in the given date range.
	 */
	public void tVBoxGetMyExtendOdvllServiceRecord(String sessionID, String startDate, String endDate, int index,
			int size) {
		Thread listUseOdvllLogThread = new Thread(new TVBoxGetMyExtendOdvllServiceRecord(sessionID, startDate, endDate,
				index, size));
		listUseOdvllLogThread.start();

	}

	/**
	 * Runnable forwarding the date range and paging and reporting through
	 * returnMyExtendOdvllServiceRecord.
	 */
	private class TVBoxGetMyExtendOdvllServiceRecord implements Runnable {
		private String sessionID;
		private String startDate, endDate;
		private int index, size;

		public TVBoxGetMyExtendOdvllServiceRecord(String sessionID, String startDate, String endDate, int index,
				int size) {
			this.sessionID = sessionID;
			this.startDate = startDate;
			this.endDate = endDate;
			this.index = index;
			this.size = size;
		}

		@Override
		public void run() {
			ResponseGetMyExtendOdvllServiceRecord mResponseGetMyExtendOdvllServiceRecord = libMagpie
					.TVBoxGetMyExtendOdvllServiceRecord(sessionID, startDate, endDate, index, size);
			mAPIInterface.returnMyExtendOdvllServiceRecord(mResponseGetMyExtendOdvllServiceRecord);

		}

	}

	/**
	 * Starts a paged query for the home's UGL list.
	 */
	public void tvBoxLIstHomeUGL(String sessionID, String shareCode, int index, int size) {
		Thread listHomeUGLThread = new Thread(new TVBOXListHomeUGL(sessionID, shareCode, index, size));
		listHomeUGLThread.start();

	}

	/**
	 * Runnable forwarding session, share code and paging to libMagpie.TVBoxListHomeUGL and
	 * reporting through returnTVListHomeUGL.
	 */
	private class TVBOXListHomeUGL implements Runnable {
		private String sessionID, shareCode;
		private int index, size;

		public TVBOXListHomeUGL(String sessionID, String shareCode, int index, int size) {
			this.sessionID = sessionID;
			this.shareCode = shareCode;
			this.index = index;
			this.size = size;
		}

		@Override
		public void run() {
			ResponseListHomeUGL mResponseListHomeUGL = libMagpie.TVBoxListHomeUGL(sessionID, shareCode, index, size);
			mAPIInterface.returnTVListHomeUGL(mResponseListHomeUGL);

		}

	}
}
