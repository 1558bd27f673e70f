/*
 * Stores itself in a static field on creation, so the static helpers can reach system services
 * without a Context argument; they need onCreate to have run. On creation it also gives the error
 * toast helper the application context and sets up the shared ImageLoader with its own downloader.
 * Session id and share code live in volatile static fields that any thread may read or set.
 */
package com.lantaria.homeshare.box;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.view.WindowManager;

import com.lantaria.homeshare.utils.ImageDownloaderForICV;
import com.lantaria.homeshare.utils.MagpieErrorToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: the Magpie session of the last box login, the app's folders, and the box's
 * screen and network identity.
 */
public class MagpieApplication extends Application {

	/**
	 * Both paths are fixed when the class loads, from the external storage root at that time.
	 */
	public static final String NEW_FILE_PATH = Environment.getExternalStorageDirectory() + "/magpie";
	public static final String OLD_FILE_PATH = Environment.getExternalStorageDirectory() + "/iSharing";

	/**
	 * volatile so a value set on one thread is seen by the others.
	 */
	private static volatile String sessionID;
	public static volatile String shareCode;
	private static MagpieApplication instance;

	public boolean loginFlag = false;
	public boolean ifHasUpdateVersion = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so the static helpers can use it.
		instance = this;
		MagpieErrorToast.getInstance().setContext(this);
		// Share URLs of the file cloud are resolved through libICV before their images are fetched.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new ImageDownloaderForICV(this)).build());
	}

	public static String getSessionID() {
		return sessionID;
	}

	public static void setSessionID(String id) {
		sessionID = id;
	}

	public static String getShareCode() {
		return shareCode;
	}

	public static void setShareCode(String code) {
		shareCode = code;
	}

	public static Point getScreenSize() {
		Point point = new Point();
		WindowManager wm = (WindowManager) instance.getSystemService(Context.WINDOW_SERVICE);
		// getRealSize gives the whole display, system bars included.
		wm.getDefaultDisplay().getRealSize(point);
		return point;
	}

	/** The box's ethernet MAC address, else its Wi-Fi one: the box account. */
	public static String getMACAddress() {
		try {
			// Any failure here, including an empty file whose null line fails below, falls back to
			// Wi-Fi.
			BufferedReader reader = new BufferedReader(new FileReader("/sys/class/net/eth0/address"));
			try {
				// Trimmed and upper-cased; the Wi-Fi fallback is returned as the platform gives
				// it.
				return reader.readLine().trim().toUpperCase();
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			WifiManager wifi = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		}
	}

	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// True when the top task's top activity belongs to this package; an empty task list gives
		// false.
		return !tasks.isEmpty() && context.getPackageName().equals(tasks.get(0).topActivity.getPackageName());
	}

	public static void handleMagpieErrorMSG(Activity activity, final MagpieErrorToast errorToast, final int errorCode) {
		// The toast is posted to the UI thread, so this may be called from a worker thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				errorToast.showToastFromError(errorCode);
			}
		});
	}
}
