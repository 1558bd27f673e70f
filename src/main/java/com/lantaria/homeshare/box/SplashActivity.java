/*
 * Drives startup through one main-thread handler. API callbacks post their responses as messages,
 * so onLogin and onRegister always run on the UI thread, and retries are posted back as
 * MAGPIE_LOGIN after a delay. The static splashControlHandler exposes the same handler so
 * ICV_LOGIN_DONE can be posted from outside. LOGIN_MODE is static state set before the service
 * starts. onDestroy clears the static handler and drops pending messages, so a late retry or
 * result is not handled after the activity is gone.
 */
package com.lantaria.homeshare.box;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.lantaria.homeshare.factorymode.FactoryModeData;
import com.lantaria.homeshare.utils.APIInterfaceInstance;
import com.lantaria.homeshare.utils.APIServices;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.homeshare.xmpp.MagpiePushService;
import com.lantaria.magpie.module.ResponseTVBoxLogin;
import com.lantaria.magpie.module.ResponseTVBoxRegister;
import com.lantaria.magpie.module.libMagpie;

/**
 * The launcher. Logs the box in to Magpie with the factorymode settings. A bound box has
 * HomeShareService log in to the file cloud (LOGIN_MODE_NORMAL_LOGIN) and opens the home page when
 * the service reports that login (message 2 on splashControlHandler). A box with no circle yet
 * (subCode 2 or 35) gets its share code from TVBoxRegister and opens the intro video; the splash
 * stays alive under it, since the service's later login after a circle is created also ends in
 * message 2. Other failures retry every 5 s.
 */
public class SplashActivity extends Activity {
	private static final String TAG = "SplashActivity";

	/** HomeShareService logs in itself. */
	public static final int LOGIN_MODE_NORMAL_NOT_LOGIN = 0;
	/** The splash has logged in; HomeShareService only logs in to the file cloud. */
	public static final int LOGIN_MODE_NORMAL_LOGIN = 1;
	/**
	 * Static and read outside this class, so it must be set before startService, as both onLogin
	 * and onRegister do.
	 */
	public static int LOGIN_MODE = LOGIN_MODE_NORMAL_NOT_LOGIN;

	/** Message 2: the file-cloud login is done. Null while no splash is alive. */
	public static Handler splashControlHandler = null;

	private static final int ICV_LOGIN_DONE = 2;
	private static final int MAGPIE_LOGIN = 3;
	private static final int MAGPIE_LOGIN_RESULT = 4;
	private static final int REGISTER_RESULT = 5;

	private APIServices apiServices;
	private String account;

	/**
	 * Bound to the main looper explicitly, so messages run on the UI thread whatever thread posts
	 * them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ICV_LOGIN_DONE:
				startActivity(new Intent(SplashActivity.this, FirstPagectivity.class));
				finish();
				break;
			case MAGPIE_LOGIN:
				apiServices.startTVBoxLogin(SplashActivity.this, account);
				break;
			case MAGPIE_LOGIN_RESULT:
				onLogin((ResponseTVBoxLogin) msg.obj);
				break;
			case REGISTER_RESULT:
				onRegister((ResponseTVBoxRegister) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Published before login starts, since the done message may arrive at any point after.
		splashControlHandler = handler;
		apiServices = new APIServices();
		// The callbacks may run on another thread, so they only post the response to the handler.
		apiServices.setAPIInterface(new APIInterfaceInstance() {
			@Override
			public void returnLogin(ResponseTVBoxLogin mResponseTVBoxLogin) {
				handler.obtainMessage(MAGPIE_LOGIN_RESULT, mResponseTVBoxLogin).sendToTarget();
			}

			@Override
			public void returnTVBoxRegister(ResponseTVBoxRegister mTVBoxRegister) {
				handler.obtainMessage(REGISTER_RESULT, mTVBoxRegister).sendToTarget();
			}
		});

		// Read as HomeShareService.initServerConfig reads them.
		SharedPreferences factoryPreferences = getSharedPreferences("factorymode", Context.MODE_PRIVATE);
		// Falls back to the MAC address when factory mode has stored no account.
		account = factoryPreferences.getString("BoxAccout", MagpieApplication.getMACAddress());
		// Each LoginIp entry is host and port joined by a colon. The first entry, split at the
		// colon, gives the defaults for the IP here and the port below.
		String loginServerIP = factoryPreferences.getString("loginServerIP", FactoryModeData.LoginIp[0].split(":")[0]);
		String loginServerPort = factoryPreferences.getString("loginServerPort", FactoryModeData.LoginIp[0].split(":")[1]);
		// libMagpie must be set up with the server and certificate before the first login call
		// below.
		libMagpie.Init(loginServerIP, loginServerPort, getResources().openRawResource(R.raw.trustcert),
				getApplicationContext(), null);
		apiServices.startTVBoxLogin(this, account);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		splashControlHandler = null;
		handler.removeCallbacksAndMessages(null);
	}

	private void onLogin(ResponseTVBoxLogin login) {
		// An error type of 0 means the login succeeded.
		if (login.errorCode.type == 0) {
			MagpieApplication application = (MagpieApplication) getApplicationContext();
			MagpieApplication.setSessionID(login.sessionID);
			MagpieApplication.setShareCode(login.shareCode);
			application.loginFlag = true;
			application.ifHasUpdateVersion = hasNewerVersion(login.versionCode);
			startPushService(login.xmppAccound, login.xmppPassword);

			// Set before startService so the service sees that the Magpie login already happened
			// here.
			LOGIN_MODE = LOGIN_MODE_NORMAL_LOGIN;
			// Started by action with the package set explicitly, since Android rejects implicit
			// service intents from Lollipop on.
			Intent service = new Intent("com.lantaria.homeshare.service").setPackage(getPackageName());
			service.putExtra("magpie_session", login.sessionID);
			service.putExtra("magpie_sharecode", login.shareCode);
			service.putExtra("icv_account", login.storageAccount);
			service.putExtra("icv_password", login.storagePassword);
			startService(service);
		} else if (login.errorCode.subCode == 2 || login.errorCode.subCode == 35) {
			HomeShareConfig.debug(TAG, "box has no homeshare, subCode=" + login.errorCode.subCode);
			apiServices.registerTVBox(account);
		} else {
			retry();
		}
	}

	/** The box's share code for the guide; the push service and HomeShareService wait for the circle. */
	private void onRegister(ResponseTVBoxRegister register) {
		if (register.errorCode.type != 0) {
			retry();
			return;
		}
		startPushService(register.xmppAccound, register.xmppPassword);
		// NOT_LOGIN, because with no circle yet the service has no session from this screen.
		LOGIN_MODE = LOGIN_MODE_NORMAL_NOT_LOGIN;
		startService(new Intent("com.lantaria.homeshare.service").setPackage(getPackageName()));
		Intent intent = new Intent(this, MagpieTVShowActivity.class);
		intent.putExtra("shareCode", register.shareCode);
		startActivity(intent);
	}

	private void retry() {
		Toast.makeText(this, R.string.SERVER_ERROR_DEFAULT, Toast.LENGTH_SHORT).show();
		// After 5000 ms the same account is logged in again. This repeats until a login result is
		// handled without a retry.
		handler.sendEmptyMessageDelayed(MAGPIE_LOGIN, 5000);
	}

	private void startPushService(String userId, String passWord) {
		Intent i = new Intent(this, MagpiePushService.class);
		i.putExtra("userId", userId);
		i.putExtra("passWord", passWord);
		startService(i);
	}

	/** True when the server's version code (may be null or "null") is above the installed one. */
	private boolean hasNewerVersion(String versionCode) {
		try {
			long installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			// Example: a server value of "12" against an installed 10 gives true. "abc" throws
			// NumberFormatException and gives false. null and "null" give false before any
			// parsing.
			return versionCode != null && !versionCode.equals("null") && Long.parseLong(versionCode) > installed;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
