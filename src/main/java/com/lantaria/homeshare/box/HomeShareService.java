/*
 * Runs in the background to log the TV box in to the login server and the storage service, then
 * turns push broadcasts into dialogs, screen launches or handler messages for open activities.
 * onCreate builds the API wrapper and its APIInstance callback object, initialises the storage
 * library and registers the push receiver. onStartCommand then either starts the box login or logs
 * straight into storage from intent extras. A successful box login stores session data, logs into
 * storage and starts the push service, whose messages come back to the receiver. Each push message
 * is a string array whose first element picks a handler; the handlers share the share_* fields,
 * which the share dialog's click callback reads later.
 */
package com.lantaria.homeshare.box;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lantaria.homeshare.CustomDialog.UGCDialog;
import com.lantaria.homeshare.config.FirstPageConfig;
import com.lantaria.homeshare.factorymode.FactoryModeData;
import com.lantaria.homeshare.store.AlipayActivity;
import com.lantaria.homeshare.utils.APIInterfaceInstance;
import com.lantaria.homeshare.utils.APIServices;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.homeshare.utils.MagpieErrorToast;
import com.lantaria.homeshare.xmpp.MagpiePushService;
import com.lantaria.icv.module.ResponseLogin;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseTVBoxLogin;
import com.lantaria.magpie.module.libMagpie;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class HomeShareService extends Service {
	private String TAG = "HomeShareService";
	/**
	 * Set false in onCreate and true in onDestroy; returnLogin checks it so a failed login is not
	 * rescheduled after the service has been destroyed.
	 */
	private boolean isServiceClosed = false;
	/**
	 * Share type codes compared with share_type. Photo through audio book are the numeric type
	 * field parsed from a content message, while package and multiple are assigned locally by
	 * multiContentChangeMSG.
	 */
	private int SHARE_TYPE_PHOTO = 0;
	private int SHARE_TYPE_VIDEO = 1;
	private int SHARE_TYPE_MUSIC = 2;
	private int SHARE_TYPE_LIVE = 3;
	private int SHARE_TYPE_URL = 4;
	private int SHARE_TYPE_AUDIO_BOOK = 5;
	private int SHARE_TYPE_PACKAGE = 6;
	private int SHARE_TYPE_MUTIPLE = 7;
	/**
	 * Dismissed before a new share dialog is built and cleared after a share screen is launched;
	 * the share dialog that is shown is held in a local UGCDialog.
	 */
	private Dialog dialog = null;
	/**
	 * Push receiver, created once by registerBroadCastReceiver and unregistered in onDestroy.
	 */
	private BroadcastReceiver receiver = null;
	private BroadcastReceiver receiver0 = null;
	
	private SharedPreferences factoryPreferences;
	private SharedPreferences.Editor editor;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private APIServices apiServices;
	private APIInstance apiInstance;
	private MagpieErrorToast errorToast = MagpieErrorToast.getInstance();

	private String user;
	/**
	 * Reloaded from the "Setting" preferences each time a push broadcast arrives, before the
	 * message is dispatched, so every handler sees the current value; when true, share, UGL and
	 * save dialogs are not shown.
	 */
	private boolean disturb_flag = false;
	
	/**
	 * Filled by splitting a "host:port" setting in initICV and again in initServerConfig.
	 */
	private String ICVServerIP;
	private String iCVServerPort;
	/**
	 * The Android ID, appended to the account to form the storage client id in initICV.
	 */
	private String device_uuid = null;

	/* ugl */
	private String share_url;
	private String share_name;
	private int share_type;
	private String contentID;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	private CustomDialog uglcustomDialog;
	private TextView text_shareType;
	private TextView textView_share;

	String photoUrl;
	String saveUrl;
	String[] receiveMsgs;
	String downloadpath;
	String uploadID;

	private final String ICVDebugTAG = "ICVDebug";
	public String MACAddress;
	

	private Handler mHandler = new Handler();

	/**
	 * Total received and sent byte counts taken from TrafficStats when the service is created.
	 */
	private long mStartRX = 0;
	private long mStartTX = 0;

	private final Runnable mRunnable = new Runnable() {
		public void run() {
			mHandler.postDelayed(mRunnable, 1000);
		}
	};

	/* push message */
	public static final String PUSS_MESSAGE_STRING = "com.lantaria.magpie.pushMessage";// 推送消息命令
	/**
	 * The following values are compared case-insensitively against element 0 of a push message in
	 * handlePushMessage.
	 */
	public static final String HOMESHARE_DELETE = "homeshareDeleted";// homeshare被删除
	public static final String ODVLL_EXCEPTION = "odvllExcpetion";// odvll异常恢复
	public static final String OVERDUE_EXCEPTION = "ServiceEndTime";// 服务到期
	public static final String STORAGE_LACK = "storageLack";// 存储空间不足
	public static final String CONTENT_CHANGE = "ContentChange";// 有多媒体内容被分享
	public static final String MULTICONTENT_CHANGE = "multiContentChange";// 有多个媒体内容被分享
	public static final String UGL_START = "UGLStart";// 开始保存ugl
	public static final String UGL_STOP = "UGLStop";// 结束保存ugl
	public static final String NEWVERSION_NOTIFY = "tvboxVersion";// 新版本信息提示
	public static final String HOMESHARE_CREATE = "HomeShareCreate";// 创建homeshare
	public static final String HOMESHARE_CREATE_RESULT = "HomeShareCreateResult";// 创建homeshare
																			// 返回结果
	public static final String NEW_MEMBER_MSG_PREFIX = "NewMember";// 有新成员加入
	public static final String MEMBER_EXIT = "MemberExit";// 有成员退出
	public static final String UGLUPLOADED_STRING = "UglUploaded";// 保存成功コンテンツ

	public static final String ORDERPAYSTATUS = "orderPayStatus";// 支付状态
	
	public static final String SAVA_UGL_CLOUND = "saveUgl2Cloud";//保存网络视频ugl2ugc
	/**
	 * For this flag, element 5 of the message is "0" for bind and "1" for unbind.
	 */
	private static final String BIND_HOME_STATUS = "tvboxBindHomeStatus";
	
	private ActivityManager activityManage;
	private String packageName;
	private static final String PUSH_CONTENT = "push_command_content";
	private static final String PUSH_PERMISSION = "com.lantaria.homeshare.box.permission.PUSH_MESSAGE";

	/**
	 * Message code for the login retry handler below.
	 */
	private static final int LOGIN = 9;
	private static final int DISSMISS_DIALOG = 8;
	
	/**
	 * Kept as packageID when element 5 of a multi-content message is not a number, which selects
	 * the multiple-content dialog instead of the package dialog.
	 */
	private static final int MUTI_CONTENT_NOT_PACKAGE = -1;
	public int MUTIPLE_CONTENT_CHANGE_PACKAGE_LENGTH = 7;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so no binder is returned.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isServiceClosed = false;
		// Baseline traffic totals for the session.
		mStartRX = TrafficStats.getTotalRxBytes();
		mStartTX = TrafficStats.getTotalTxBytes();
		mHandler.postDelayed(mRunnable, 1000);

		// Avatars are drawn with rounded corners of radius 90 and fall back to default_user while
		// loading, on failure or for an empty URI.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user)
				.showStubImage(R.drawable.default_user)
				.displayer(new RoundedBitmapDisplayer(90)).build();

		// The callback object must be attached before any login call, because every API result,
		// including the login started from onStartCommand, is delivered to APIInstance.
		apiServices = new APIServices();
		apiInstance = new APIInstance();
		apiServices.setAPIInterface(apiInstance);
		// The storage library is set up here, before onStartCommand or returnLogin can call
		// loginIcv.
		initICV();
		registerBroadCastReceiver();
		// Only assigned here, so the storage-lack branch of handlePushMessage needs onCreate to
		// have run.
		storageLackPreferences = getSharedPreferences("storagelack",
				Context.MODE_PRIVATE);
	}
	
	/**
	 * Re-reads the server settings and starts the box login; used from onStartCommand and after a
	 * successful bind or create result.
	 */
	private void tvLogin(){	
		initServerConfig();
	}

	/**
	 * Counts retries for the debug log; it grows only while the app is in the foreground, because
	 * the increment sits inside that branch.
	 */
	private int loginRetries = 0;
	/**
	 * Retry handler: returnLogin posts LOGIN 5000 ms after a failed login, and this repeats
	 * startTVBoxLogin with the MACAddress set by initServerConfig, whose result again reaches
	 * returnLogin.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOGIN:
				apiServices.startTVBoxLogin(HomeShareService.this,MACAddress);
				if (MagpieApplication.isRunningForeground(HomeShareService.this)) {
					Toast.makeText(HomeShareService.this,
							R.string.SERVER_ERROR_DEFAULT, Toast.LENGTH_SHORT)
							.show();
					HomeShareConfig.debug(TAG, "LOGIN-----------" + loginRetries++);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing network only produces a toast and a message to LiveActivity; the login steps
		// below still run.
		if (!isNetworkConnected()) {
			Toast.makeText(this, R.string.network_disconnect,
					Toast.LENGTH_SHORT).show();
			if (LiveActivity.mHandler2 != null) {
				HomeShareConfig.i(TAG, "Network disconnect ");
				LiveActivity.mHandler2.obtainMessage(LiveActivity.MESSAGE_NETWORK_DISCONNECT).sendToTarget();
			}
			HomeShareConfig.i(TAG, "HomeshareService------>networkchange");
		}

		// Not yet logged in starts the full box login; already logged in skips it and logs into
		// storage with credentials passed by the starter.
		if (SplashActivity.LOGIN_MODE == SplashActivity.LOGIN_MODE_NORMAL_NOT_LOGIN) {
			tvLogin();
			HomeShareConfig.debug(TAG, "start service and start login");
		} else if (SplashActivity.LOGIN_MODE == SplashActivity.LOGIN_MODE_NORMAL_LOGIN) {
			intent.getStringExtra("magpie_session");
			intent.getStringExtra("magpie_sharecode");

			String ICV_account = intent.getStringExtra("icv_account");
			String ICV_password = intent.getStringExtra("icv_password");
			// The storage result arrives in APIInstance.returnICVLogin.
			apiServices.loginIcv(ICV_account, ICV_password);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * Reads the factory settings, falling back to the first FactoryModeData entries, initialises
	 * the login library and starts the box login.
	 */
	public void initServerConfig() {
		factoryPreferences = getSharedPreferences("factorymode",
				Context.MODE_PRIVATE);
		
		/* set icv env mode */
		String ICVServer = factoryPreferences.getString("ICVServer", FactoryModeData.ICVServer[0]);

		// For example "box:5222" gives IP "box" and port "5222"; a value without a colon leaves
		// the previous IP and port fields unchanged.
		if (ICVServer.contains(":")) {
			ICVServerIP = ICVServer.split(":")[0];
			iCVServerPort = ICVServer.split(":")[1];
		}
		// The account defaults to the MAC address and is kept in MACAddress so the retry handler
		// logs in with the same account.
		String account = factoryPreferences.getString("BoxAccout",
				MagpieApplication.getMACAddress());
		MACAddress = account;
		// The login server is stored as separate IP and port keys; only the defaults are split
		// from a "host:port" entry.
		String loginServerIP = factoryPreferences.getString("loginServerIP",
				FactoryModeData.LoginIp[0].split(":")[0]);
		String loginServerPort = factoryPreferences.getString("loginServerPort",
				FactoryModeData.LoginIp[0].split(":")[1]);
		// The login library gets the bundled trust certificate and must be initialised before
		// startTVBoxLogin.
		libMagpie.Init(loginServerIP, loginServerPort,
				getResources().openRawResource(R.raw.trustcert), getApplicationContext(),null);
		// The result arrives in APIInstance.returnLogin.
		apiServices.startTVBoxLogin(this, account);	
	}

	/**
	 * Returns true whenever an active network info object exists; its connected state is not
	 * examined.
	 */
	private boolean isNetworkConnected() {
		HomeShareConfig.debug(TAG, "network state changed");
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
		return mNetworkInfo != null;
	}

	/**
	 * Uses the same ICVServer parsing as initServerConfig; the client id is the account followed
	 * by the Android ID, so account "abc" and ID "123" give "abc123".
	 */
	private void initICV() {
		factoryPreferences = getSharedPreferences("factorymode",Context.MODE_PRIVATE);
		// defaulting storage env
		String ICVServer = factoryPreferences.getString("ICVServer",
				FactoryModeData.ICVServer[0]);

		if (ICVServer.contains(":")) {
			ICVServerIP = ICVServer.split(":")[0];
			iCVServerPort = ICVServer.split(":")[1];
		}

		device_uuid = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

		// init storage
		String account = factoryPreferences.getString("BoxAccout",
				MagpieApplication.getMACAddress());
		libICV.Init(ICVServerIP, iCVServerPort, account+device_uuid,
				getApplicationContext(), ICVDebugTAG);
	}

	private void registerBroadCastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PUSS_MESSAGE_STRING);
		// The null check keeps the receiver from being registered twice; the permission limits
		// which senders it accepts.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The string array extra must be present, since the loop below reads its
					// length.
					String[] messageContent = intent.getStringArrayExtra(PUSH_CONTENT);
					factoryPreferences = getSharedPreferences("Setting",Context.MODE_PRIVATE);
					/* get Disturb setting */
					disturb_flag = factoryPreferences
							.getBoolean("DisturbMode", false);

					StringBuilder builder = new StringBuilder();
					for (int i = 0; i < messageContent.length; i++) {
						builder.append(messageContent[i] + " : ");
					}
					HomeShareConfig.debug(TAG,"service receive message="+ builder.toString());
					HomeShareConfig.debug(TAG,"disturb_flag-----------"+ disturb_flag);
					handlePushMessage(messageContent);
				}
			};
			registerReceiver(receiver, intentFilter, PUSH_PERMISSION, null);
		}
	}

	/**
	 * Plain share dialog, without the save-to-cloud wording.
	 */
	private void showSystemDialog(String[] messageContent) {
		showSystemDialog(messageContent, false);
	}

	/**
	 * Builds and shows the share dialog in the bottom-right corner. Field positions depend on
	 * share_type: package and multiple messages carry upload id [1], count [2], member id [3] and
	 * nickname [4]; others carry "nick(id)" at [3], URL at [4] and content id at [6].
	 */
	private void showSystemDialog(final String[] messageContent, boolean isUGLToUGC) {
		// Only one share dialog is kept on screen; a new message replaces the old one.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		final String regularString = "[()]+";
		String nickName = null;
		String imageURI = null;
		String dialogMessage = null;
		String memberID = null;
		String contentCount = null;
		if (share_type == SHARE_TYPE_PACKAGE
				|| share_type == SHARE_TYPE_MUTIPLE) {
			nickName = messageContent[4];
			memberID = messageContent[3];
			// The avatar is a local file named after the member id under NEW_FILE_PATH.
			imageURI = "file://" + MagpieApplication.NEW_FILE_PATH
					+ File.separator + memberID + ".jpg";
			contentCount = messageContent[2];
			uploadID = messageContent[1];
		} else {
			String comeFrom = messageContent[3];
			// Splitting "nick(1001)" on runs of parentheses gives ["nick", "1001"], so memberID is
			// "1001" and the substring before the last "(" gives nickname "nick".
			String[] array_comefrom = comeFrom.split(regularString);
			memberID = array_comefrom[array_comefrom.length - 1];
			HomeShareConfig.debug(TAG, memberID);

			nickName = comeFrom.substring(0, comeFrom.lastIndexOf("("));
			HomeShareConfig.debug(TAG, nickName);
			imageURI = "file://" + MagpieApplication.NEW_FILE_PATH
					+ File.separator + memberID + ".jpg";

			share_url = messageContent[4];
			contentID = messageContent[6];
		}

		// The save-to-cloud wording takes priority over the share type and also takes share_name
		// from [5]; a type not listed here leaves the message null.
		if (isUGLToUGC) {
			share_name = messageContent[5];
			dialogMessage = getString(R.string.ugl2ugc_dilog_wording);
		} else if (share_type == SHARE_TYPE_PHOTO) {
			dialogMessage = getString(R.string.msg_share_pic);
		} else if (share_type == SHARE_TYPE_VIDEO) {
			dialogMessage = getString(R.string.msg_share_video);
		} else if (share_type == SHARE_TYPE_MUSIC) {
			dialogMessage = getString(R.string.msg_share_music);
		} else if (share_type == SHARE_TYPE_URL) {
			dialogMessage = getString(R.string.msg_share_url);
		} else if (share_type == SHARE_TYPE_AUDIO_BOOK) {
			dialogMessage = getString(R.string.msg_share_audiobook);
		} else if (share_type == SHARE_TYPE_PACKAGE) {
			dialogMessage = getString(R.string.msg_share_package);
		} else if (share_type == SHARE_TYPE_MUTIPLE) {
			// For a count of "3" the text is the prefix, then "3", then the suffix.
			dialogMessage = getString(R.string.msg_share_mutiple_prefix)
					+ contentCount
					+ getString(R.string.msg_share_mutiple_suffix);
		}
		UGCDialog.UGCDialogBuild mUgcDialogBuild = new UGCDialog.UGCDialogBuild(
				new ContextThemeWrapper(this, R.style.fmdialog),
				R.layout.ugc_dialog).setNickName(nickName).setPhotoURL(imageURI)
				.setMessage(dialogMessage).setUGLToUGC(isUGLToUGC);

		final UGCDialog ugcDialog = mUgcDialogBuild.create();
		mUgcDialogBuild.setOnUGCDialogClicked(new UGCDialog.OnUGCDialogClicked() {
							@Override
							public void onRightLayoutClicked() {
								ugcDialog.dismiss();
							}

							@Override
							public void onLeftLayoutCliced() {
								if (share_type == SHARE_TYPE_PACKAGE
										|| share_type == SHARE_TYPE_MUTIPLE) {
									DisplayMutipleContentType(share_type,
											uploadID, messageContent);
								} else {
									// The view is logged with the session id before the screen
									// opens; a successful log makes
									// returnTVBoxLogShareContentAction refresh the newest-data
									// list.
									apiServices.logTVBoxShareContentAction(
											MagpieApplication.getSessionID(),
											0, contentID, share_url,
											share_name, 0);
									HomeShareConfig.debug(TAG,
											"the content id is : " + contentID);
									DisplayByType(share_type, share_name,
											share_url, contentID);
								}
							}
						});
		// A system alert window lets the service show the dialog without an activity of its own,
		// over whatever app is in front.
		ugcDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		WindowManager.LayoutParams lp = ugcDialog.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		lp.y = 50;
		// The size follows the longer and shorter screen sides: 1920x1080 gives 640 wide by 180
		// high in either orientation, raised 50 pixels from the bottom edge.
		int screenheight = getResources().getDisplayMetrics().heightPixels;
		int screenwidth = getResources().getDisplayMetrics().widthPixels;
		if (screenheight > screenwidth) {
			lp.width = getResources().getDisplayMetrics().heightPixels / 3;
			lp.height = getResources().getDisplayMetrics().widthPixels / 6;
		} else {
			lp.width = getResources().getDisplayMetrics().widthPixels / 3;
			lp.height = getResources().getDisplayMetrics().heightPixels / 6;
		}
		ugcDialog.getWindow().setAttributes(lp);
		ugcDialog.show();

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * Opens SliderShow for a package (display_mode 2) or multiple items (display_mode 1);
	 * itemCount stays 0 when [2] is not a number.
	 */
	private void DisplayMutipleContentType(int message_type, String uploadid,
			String[] messageContent) {
		// String[] messageContent is the array of the string int receiver
		int itemCount = 0;
		try {
			itemCount = Integer.parseInt(messageContent[2]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// The package branch reads [5] and [6] unconditionally, so a package message needs at
		// least seven fields; the multiple branch adds a title only when [5] exists.
		if (message_type == SHARE_TYPE_PACKAGE) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(HomeShareService.this, SliderShow.class);
			intent.putExtra("FromClass", "HomeShareService");
			intent.putExtra("packageName", messageContent[6]);
			intent.putExtra("nickName", messageContent[4]);
			intent.putExtra("memberID", messageContent[3]);
			intent.putExtra("display_type", 2);
			intent.putExtra("display_mode", 2);
			intent.putExtra("contentType", message_type);
			intent.putExtra("uploadId", uploadid);
			intent.putExtra("contentCount", itemCount);
			intent.putExtra("title", messageContent[5]);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(HomeShareService.this, SliderShow.class);
			intent.putExtra("FromClass", "HomeShareService");
			intent.putExtra("display_mode", 1);
			intent.putExtra("display_type", 2);
			intent.putExtra("nickName", messageContent[4]);
			intent.putExtra("memberID", messageContent[3]);
			intent.putExtra("contentType", message_type);
			intent.putExtra("uploadId", uploadid);
			intent.putExtra("contentCount", itemCount);
			if (messageContent.length > 5) {
				intent.putExtra("title", messageContent[5]);
			}

			startActivity(intent);
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Opens SliderShow in single-item mode (display_mode 0) with the content's type, title, URL
	 * and id.
	 */
	private void DisplayByType(int content_type, String name, String url,String ID) {
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(HomeShareService.this, SliderShow.class);
		intent.putExtra("FromClass", "HomeShareService");
		intent.putExtra("display_mode", 0);
		intent.putExtra("contentType", content_type);
		intent.putExtra("title", name);
		intent.putExtra("url", url);
		intent.putExtra("ID", ID);
		startActivity(intent);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onDestroy() {
		// Both receivers are released before the closed flag is set, so a later login failure no
		// longer schedules a retry.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		if (receiver0 != null) {
			unregisterReceiver(receiver0);
			receiver0 = null;
		}
		isServiceClosed = true;
		super.onDestroy();
	}

	/**
	 * Builds but does not show the upgrade dialog; its button opens a fixed download address with
	 * ACTION_VIEW and shows a toast if no app can open it.
	 */
	public AlertDialog versionUpgradeDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.dialog_version_upgrade, null);
		TextView mTVContent = (TextView) mView.findViewById(R.id.dialog_title);
		mTVContent.setText(R.string.dialog_version_upgrade_hint);
		AlertDialog.Builder myBuilder = new AlertDialog.Builder(this);
		myBuilder.setView(mView);
		Button upgradeBt = (Button) mView.findViewById(R.id.dialog_button_yes);
		upgradeBt.setText(R.string.dialog_version_upgrade_yes);
		upgradeBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					Uri content_url = Uri.parse("http://downloads.example:7050/tv_client.apk");
					intent.setData(content_url);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(
							getApplicationContext(),
							getApplication().getString(
									R.string.can_not_open_url),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		return myBuilder.create();
	}

	/**
	 * Dispatches on element 0; unknown flags, and the save-to-cloud flag matched below, do
	 * nothing.
	 */
	public void handlePushMessage(String[] messageContent) {
		String content_flag = messageContent[0];

		if (content_flag.equalsIgnoreCase(MULTICONTENT_CHANGE)) {
			multiContentChangeMSG(messageContent);
		} else if (content_flag.equalsIgnoreCase(UGLUPLOADED_STRING)) {
			saveUgl2Clound(messageContent);
		} else if (content_flag.equalsIgnoreCase(CONTENT_CHANGE)) {
			contentChangeMSG(messageContent);
		} else if (content_flag.equalsIgnoreCase(UGL_START)) {
			uglStartMSG(messageContent);
		} else if (content_flag.equalsIgnoreCase(HOMESHARE_CREATE_RESULT)) {
			homeShareCreateResultMSG(messageContent);
		} else if (content_flag.equalsIgnoreCase(HOMESHARE_DELETE)) {
			homeshareDeletedMSG(messageContent);
		} else if (content_flag.equalsIgnoreCase(NEW_MEMBER_MSG_PREFIX)) {
			newMemberMSG(messageContent);
		} else if (content_flag.equalsIgnoreCase(MEMBER_EXIT)) {
			memberExitMSG(messageContent);
		} else if (content_flag.equalsIgnoreCase(NEWVERSION_NOTIFY)) {
			versionUpgradeMSG(messageContent);
		} else if (content_flag.equalsIgnoreCase(UGL_STOP)) {
			uglStopMSG(messageContent);
		} else if (content_flag.equalsIgnoreCase(OVERDUE_EXCEPTION)) {
			overDueMSG(messageContent); // 过期提醒
		} else if (content_flag.equalsIgnoreCase(ORDERPAYSTATUS)) {
			// The whole array is forwarded as what 1 only while the payment screen's handler
			// exists.
			if(AlipayActivity.pushHandler!=null){
				AlipayActivity.pushHandler.obtainMessage(1, messageContent).sendToTarget();
			}
		} else if(content_flag.equalsIgnoreCase(SAVA_UGL_CLOUND)){
		} else if (content_flag.equalsIgnoreCase(STORAGE_LACK)) {
			// Only the top task is checked: when this app is in front the dialog shows now,
			// otherwise the free space is saved to the "storagelack" preferences.
			ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			String packageName = cn.getPackageName();
			if (packageName != null&& packageName.equals("com.lantaria.homeshare.box")) {
				storageLackMSG(messageContent);
			} else {
				String space = messageContent[2];
				// Bytes to megabytes by integer division, so 52428800 becomes "50MB"; the parse
				// only accepts values that fit in an int.
				int spaceMB =  (Integer.parseInt(space)) / 1024 / 1024;
				space = spaceMB + "MB";
				editor = storageLackPreferences.edit();
				editor.putString("space", space);
				editor.commit();
			}
		} else if (content_flag.equalsIgnoreCase(ODVLL_EXCEPTION)) {
			// Forwarded to the live screen only while its handler exists.
			if (LiveActivity.mHandler2 != null) {
				LiveActivity.mHandler2.obtainMessage(LiveActivity.MESSAGE_ODVLL_EXCEPTION, messageContent).sendToTarget();
			}
		}else if (content_flag.equalsIgnoreCase(BIND_HOME_STATUS)) {
			// At least six fields are required; any value other than "0" or "1" at [5] is ignored.
			if((messageContent.length >= 6) && (messageContent[5].equals("0"))){
				homeshareBindMSG(messageContent);
			}else if((messageContent.length >= 6) && (messageContent[5].equals("1"))){
				homeshareUnBindMSG(messageContent);
			}
		}
	}

	/**
	 * Always asks the first page to reload, then shows a share dialog unless do-not-disturb is on
	 * or fewer than six fields arrived.
	 */
	public void contentChangeMSG(String[] messageContent) {
		if (FirstPagectivity.mgHandler != null) {
			FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_NEWEST_DATA).sendToTarget();
			Message message2 = new Message();
			String name = messageContent[3];
			// The member id inside the last parentheses marks that sender unread: "nick(1001)"
			// gives "1001".
			message2.obj = name.substring(name.lastIndexOf("(") + 1,name.length() - 1);
			HomeShareConfig.debug(TAG, "message2.obj-----=" + message2.obj);
			message2.what = FirstPageConfig.MESSAGE_UPDATE_UNREADSTATE;
			FirstPagectivity.mgHandler.sendMessage(message2);
		}
		

		if( (!disturb_flag) && (messageContent.length >= 6)){// 没有打开免打扰模式
			try {
				// If [2] is not a number, share_type keeps its value from an earlier message.
				share_type = Integer.parseInt(messageContent[2]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			share_url = messageContent[4];
			share_name = messageContent[5];
			
			
			if (!disturb_flag) {// 没有打开免打扰模式
				// Live shares never open a dialog; audio books also keep the whole message in
				// receiveMsgs.
				if ((share_type != SHARE_TYPE_LIVE)&& (share_type != SHARE_TYPE_AUDIO_BOOK)) {
					showSystemDialog(messageContent);
					downloadpath = "/mnt/sdcard/magpie/"
							+ messageContent[5];
				} else if (share_type == SHARE_TYPE_AUDIO_BOOK) {
					receiveMsgs = messageContent;
					downloadpath = "/mnt/sdcard/magpie/"
							+ receiveMsgs[5];
					showSystemDialog(messageContent);
				}
			}
		}
	}

	/**
	 * Closes any live-share dialog first, then shows the share dialog with save-to-cloud wording;
	 * a type that fails to parse shows no dialog at all.
	 */
	public void saveUgl2Clound(String[] messageContent){
		if (!disturb_flag) {// 没有打开免打扰模式
        	if (uglcustomDialog != null) {
        		uglcustomDialog.DialogCancle();
        	}
        	String[] newMsg=null;
    		try {
	    		// A nine-field message becomes ten fields as [m0, m8, m1, m2, ..., m8], so the
	    		// type read from new [2] is old [1], the sender is old [2], the URL old [3] and
	    		// the name old [4].
	    		if (messageContent.length==9){
	    			newMsg =new String[]{messageContent[0],messageContent[8],messageContent[1],messageContent[2],messageContent[3],
	    					messageContent[4],messageContent[5],messageContent[6],messageContent[7],messageContent[8]};
	    			StringBuilder builder = new StringBuilder();
	    			for (int i = 0; i < newMsg.length; i++) {
	    				builder.append(newMsg[i] + " : ");
	    			}
	    			HomeShareConfig.debug(TAG,
	    					"service receive message-----add----one----item----=" + builder.toString());
	    			share_type = Integer.parseInt(newMsg[2]);
	    			
	    			showSystemDialog(newMsg,true);
	    			
	    		}else{
	    			share_type = Integer.parseInt(messageContent[2]);
	    			showSystemDialog(messageContent,true);
	    		}
    		} catch (NumberFormatException e) {
        		e.printStackTrace();
        	}
		}
	}
	
	/**
	 * Any numeric [5], even "-1", is read as a package id; only "-1" itself or a non-number gives
	 * the multiple-content dialog.
	 */
	public void multiContentChangeMSG(String[] messageContent) {
		int  packageID = MUTI_CONTENT_NOT_PACKAGE;//初始为-1,表明不是包
		try {
			packageID = Integer.valueOf(messageContent[5]);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (FirstPagectivity.mgHandler != null) {
			FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_NEWEST_DATA).sendToTarget();
			Message message2 = new Message();
			// Here [3] is the plain member id, not the "nick(id)" form used by contentChangeMSG.
			message2.obj = messageContent[3];
			message2.what = FirstPageConfig.MESSAGE_UPDATE_UNREADSTATE;
			FirstPagectivity.mgHandler.sendMessage(message2);
		}
		if (!disturb_flag) {
			if (packageID != MUTI_CONTENT_NOT_PACKAGE) {
				share_type = SHARE_TYPE_PACKAGE;
				showSystemDialog(messageContent);
			} else {
				share_type = SHARE_TYPE_MUTIPLE;
				showSystemDialog(messageContent);
			}
		}
	}

	/**
	 * Needs at least nine fields; a nine-field message is padded to ten with "0" at [9], and
	 * longer messages pass through unchanged.
	 */
	public void uglStartMSG(String[] messageContent) {
		HomeShareConfig.debug(TAG, "ugl message : " + messageContent);
		if (messageContent.length >= 9) {
			if (messageContent.length == 9) {
				messageContent = Arrays.copyOf(messageContent, 10);
				messageContent[9] = "0";
			}
			user = messageContent[2];
			if (!disturb_flag) {
				uglcustomDialog = new CustomDialog(HomeShareService.this, user,"");
				uglcustomDialog.ShowDialogType(CustomDialog.LIVE_PROGRAM_SHARE_MSG_DIALOG, messageContent);
			}
		}
	}

	/**
	 * [1] selects the storage or time expiry dialog, which receives [2] and [4]; any other value
	 * shows nothing.
	 */
	public void overDueMSG(String[] messageContent) {
		String ODtype = messageContent[1];
		if (ODtype.equals("storage")) {
			new CustomDialog(HomeShareService.this,messageContent[2],messageContent[4]).ShowDialogType(CustomDialog.STORAGE_OVER_DUE);
		} else if (ODtype.equals("time")) {
			new CustomDialog(HomeShareService.this,messageContent[2],messageContent[4]).ShowDialogType(CustomDialog.ETIME_OVER_DUE);
		}
	}

	/**
	 * The stop is forwarded only when the sender [1], access id [3] and program id [4] all match
	 * what the live screen is playing.
	 */
	public void uglStopMSG(String[] messageContent) {
		if (!disturb_flag) {
			HomeShareConfig.debug(TAG, "STOP ugl message : " + messageContent);
			user = messageContent[2];
			if (messageContent[1].equals(LiveActivity.PhoneNum)
					&& messageContent[3].equals(LiveActivity.AccsseID)
					&& messageContent[4].equals(LiveActivity.ProgramID)) {
				HomeShareConfig.i(TAG,"uglStopMSG-----uglStopMSG");
				if (LiveActivity.mHandler2 != null) {
					LiveActivity.mHandler2.obtainMessage(LiveActivity.MESSAGE_UGL_STOP_DATA).sendToTarget();
				}
			} else {
				HomeShareConfig.i(TAG,"messageContent[1].equals(LiveActivity.PhoneNum)="
								+ messageContent[1].equals(LiveActivity.PhoneNum));
			}
		}
	}
	
	/**
	 * A "0" at [5] re-runs the box login so the new binding takes effect; the success and failure
	 * toasts reuse the create strings.
	 */
	public void homeshareBindMSG(String[] messageContent) {
		if(messageContent.length > 5){
			String createResult = messageContent[5];
			if (createResult.equals("0")) {
				tvLogin();
				HomeShareConfig.debug(TAG,"bind homeShare and start login");
				Toast.makeText(this, R.string.create_homeShare_success,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.create_homeShare_fail,
						Toast.LENGTH_LONG).show();
			}
			HomeShareConfig.debug(TAG, "bindResult-------------=" + createResult);
		}
	}

	/**
	 * Unlike the bind message, success here is "1" at [4].
	 */
	public void homeShareCreateResultMSG(String[] messageContent) {
		if(messageContent.length > 4){
			String createResult = messageContent[4];
			if (createResult.equals("1")) {
				tvLogin();
				HomeShareConfig.debug(TAG, "create homeShare and start login");
				Toast.makeText(this, R.string.create_homeShare_success,
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this, R.string.create_homeShare_fail,
						Toast.LENGTH_LONG).show();
			}
			HomeShareConfig.debug(TAG, "createResult-------------=" + createResult);
		}
	}

	/**
	 * The server version at [2] defaults to 1 when not a number; the upgrade screen opens only if
	 * this app is in front, login has not already flagged an update and the server version is
	 * higher, for example 13 against a local 12.
	 */
	public void versionUpgradeMSG(String[] messageContent) {
		PackageInfo packageInfo = null;
		PackageManager pmManager = getPackageManager();
		try {
			packageInfo = pmManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		long currentVersionCode = packageInfo.versionCode;
		long serverVersionCode = 1;
		try {
			serverVersionCode = Long.parseLong(messageContent[2]);
			HomeShareConfig.debug(TAG,
					"pushMessage,currentVersionCode=" + currentVersionCode
							+ ",serverVersionCode=" + serverVersionCode);
		} catch (NumberFormatException e) {

		}
		activityManage = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		packageName = getPackageName();
		List<ActivityManager.RunningTaskInfo> appTask = activityManage.getRunningTasks(1);
		if (appTask != null && appTask.size() > 0
				&& appTask.get(0).topActivity.toString().contains(packageName)
				&& !((MagpieApplication) getApplicationContext()).ifHasUpdateVersion
				&& (serverVersionCode > currentVersionCode)) {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(HomeShareService.this, VersionUpgradeDialog.class);
			startActivity(intent);
		}

	}

	/**
	 * Writes access=true synchronously with commit before opening the delete notice.
	 */
	public void homeshareDeletedMSG(String[] messageContent) {
		SharedPreferences deletedPreferences = getSharedPreferences("com.lantaria.homeshare.box", MODE_PRIVATE);
		SharedPreferences.Editor editor = deletedPreferences.edit();
		editor.putBoolean("access", true);
		editor.commit();

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(HomeShareService.this, DeleteHomeshareDialog.class);
		startActivity(intent);
	}
	
	/**
	 * Both confirm and the back key restart at SplashActivity with the task cleared; cancel leaves
	 * everything as it is.
	 */
	public void homeshareUnBindMSG(String[] messageContent) {
		SharedPreferences localPreference = this.getSharedPreferences("Setting", Context.MODE_PRIVATE);
		final String nickName = localPreference.getString("nickName", null);
		final CustomDialog customDialog = new CustomDialog(HomeShareService.this,nickName,"");
		customDialog.ShowDialogType(CustomDialog.UNBIND_SHARING_CIRCLE);
		customDialog.setCustomDialogCallback(new CustomDialog.CustomDialogCallback() {
			
			@Override
			public void onConfirm() {
				customDialog.dialog.dismiss();
				Intent intent = new Intent();
				intent.setClass(HomeShareService.this,SplashActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
			
			@Override
			public void onCancel() {
			}
		});
		
		customDialog.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					// Only back key presses are consumed; other keys keep their normal handling.
					if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
						customDialog.dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(HomeShareService.this,SplashActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						return true;
					}
				return false;
			}
		});
	}

	/**
	 * Member joins and exits both just ask the first page to reload member data.
	 */
	public void newMemberMSG(String[] messageContent) {
		if (FirstPagectivity.mgHandler != null) {
			HomeShareConfig.debug(TAG, "new Member Message");
			FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_MEMBER_DATA).sendToTarget();
		}
	}

	public void memberExitMSG(String[] messageContent) {
		if (FirstPagectivity.mgHandler != null) {
			HomeShareConfig.debug(TAG, "member exit message");
			FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_MEMBER_DATA).sendToTarget();
		}
	}

	private SharedPreferences storageLackPreferences;

	/**
	 * Converts the byte count to whole megabytes, as in handlePushMessage, and shows the
	 * extend-space dialog.
	 */
	public void storageLackMSG(String[] messageContent) {
		HomeShareConfig.debug(TAG, "storageLack message : " + messageContent[2]);
		String space = messageContent[2];
		int spaceMB = (Integer.parseInt(space)) / 1024 / 1024;
		space = spaceMB + "MB";
		new CustomDialog(HomeShareService.this, "", space).ShowDialogType(CustomDialog.EXTEND_USER_SPACE_DIALOG);

	}

	/**
	 * Receives the results of calls made through apiServices.
	 */
	private class APIInstance extends APIInterfaceInstance {

		private PackageManager pmManager = null;
		private PackageInfo packageInfo = null;

		/**
		 * On success stores the share code, session and login flag, logs into storage, saves the
		 * server version string, starts the push service with the returned XMPP credentials and
		 * sets the update flag. Two specific sub-codes end without retry; any other failure
		 * retries after 5000 ms unless the service is closed.
		 */
		public void returnLogin(ResponseTVBoxLogin mResponseTVBoxLogin) {

			if (mResponseTVBoxLogin.errorCode.type == 0) {
				((MagpieApplication) getApplicationContext()).shareCode = mResponseTVBoxLogin.shareCode;

				HomeShareConfig.debug(TAG,"the current vesionName is : "
								+ mResponseTVBoxLogin.versionName
								+ "  the current vesioncode is : "
								+ mResponseTVBoxLogin.versionCode
								+ " the storageAccount is "
								+ mResponseTVBoxLogin.storageAccount);
				((MagpieApplication) getApplicationContext()).loginFlag = true;

				MagpieApplication.setSessionID(mResponseTVBoxLogin.sessionID);
				MagpieApplication.setShareCode(mResponseTVBoxLogin.shareCode);
				
				apiServices.loginIcv(mResponseTVBoxLogin.storageAccount,mResponseTVBoxLogin.storagePassword);
				SharedPreferences localPreference = getSharedPreferences("Setting",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = localPreference.edit();
				editor.putString("version", mResponseTVBoxLogin.versionCode);
				editor.commit();
				HomeShareConfig.debug(TAG, "version------------="+ mResponseTVBoxLogin.versionCode);

				/* start magpie service */
				Intent i = new Intent();
				i.setClass(HomeShareService.this, MagpiePushService.class);
				i.putExtra("userId", mResponseTVBoxLogin.xmppAccound);
				i.putExtra("passWord", mResponseTVBoxLogin.xmppPassword);
				startService(i);

				// Fills packageInfo, which checkUpdateVersion reads, so this has to run before
				// that call.
				pmManager = getPackageManager();
				try {
					packageInfo = pmManager.getPackageInfo(getPackageName(), 0);
					long currentVersionCode = packageInfo.versionCode;
					libMagpie.GetVersion(currentVersionCode + "", 1, 0);
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}

				// 0 when the version is missing or the text "null", 1 when it does not parse, else
				// the parsed value; only a value above the local code sets the flag, so 15 against
				// 12 gives true.
				long serverVersionCode = 0;
				if (mResponseTVBoxLogin.versionCode != null
						&& !mResponseTVBoxLogin.versionCode.equals("null")) {
					HomeShareConfig.debug(TAG, "versionCode = "
							+ mResponseTVBoxLogin.versionCode);
					serverVersionCode = 1;
					try {
						serverVersionCode = Long
								.parseLong(mResponseTVBoxLogin.versionCode);
					} catch (NumberFormatException e) {

					}
				}
				((MagpieApplication) getApplicationContext()).ifHasUpdateVersion = checkUpdateVersion(
						getApplicationContext(), serverVersionCode);

			} else if ((mResponseTVBoxLogin.errorCode.subCode == 2)||
					   (mResponseTVBoxLogin.errorCode.subCode == 35)){
				HomeShareConfig.debug(TAG, "ServerErrorEnum.ERROR_PAIR_MESSAGE"+
						"---or--"+"ServerErrorEnum.ERROR_HOMESHARE_NOT_EXISTED_MESSAGE");
			} else if (!isServiceClosed) {
				handler.sendEmptyMessageDelayed(LOGIN, 5000);
			}
		}

		/**
		 * Reloads the newest-data list when logging a viewed share succeeds, then passes the
		 * result to the base class.
		 */
		@Override
		public void returnTVBoxLogShareContentAction(ResponseErrorCode mResponseErrorCode, String logUrl,
				String logName, int action) {
			if (mResponseErrorCode.errorCode.type == 0) {
				HomeShareConfig.debug(TAG, "view this content success");
				if (FirstPagectivity.mgHandler != null) {
					FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_NEWEST_DATA).sendToTarget();
				}

			} else {
				HomeShareConfig.debug(TAG, "view this content fail");
			}
			super.returnTVBoxLogShareContentAction(mResponseErrorCode,
					logUrl, logName, action);
		}

		public boolean checkUpdateVersion(Context context,
				long ServerVersionCode) {
			pmManager = context.getPackageManager();
			// Depends on packageInfo having been set earlier in returnLogin.
			long currentVersionCode = packageInfo.versionCode;
			HomeShareConfig.debug(TAG,"the current local versoncode is : " + currentVersionCode
							+ "  the ServerVersionCode is"
							+ ServerVersionCode);
			return (ServerVersionCode > currentVersionCode) ? true : false;
		}

		@Override
		public void returnICVLogin(ResponseLogin mResponseLogin) {
			if (mResponseLogin.errorCode.type == 0) {
				HomeShareConfig.debug(TAG, "icv login success");
				FirstPagectivity.icvSession = mResponseLogin.session;
				loginICVMessage();
			}
		}
	}

	/**
	 * Each screen is told only if its handler currently exists.
	 */
	private void loginICVMessage() {
		if (SplashActivity.splashControlHandler != null) {
			SplashActivity.splashControlHandler.obtainMessage(2).sendToTarget();
		}
		if (GuideActivity.guideActivityHandler != null) {
			GuideActivity.guideActivityHandler.obtainMessage(GuideActivity.CLOSE_GUIDE_ACTIVITY).sendToTarget();
		}
	}
}
