/*
 * Runs an acceleration session for video or live playback through the PAVLLAPI library and a
 * backend reached via APIServices. The usual chain starts with getODVLLInfo. Its callback fills
 * the credentials and posts MESSAGE_ODVLL_SUCCESS_GETINFO, and the handler then runs login (or
 * speed-test info) on an AsyncTask. A successful login either starts the VPN, asking for
 * VpnService consent if needed, or opens a backend session. The session callback then requests a
 * high-speed domain for VIDEO_URL or LIVE_URL, chosen by TYPE_ODVLL. The UI-thread handler, the
 * background tasks and the library listener share vllId, the credentials and the session uuid kept
 * in the "odvllinfo" preferences. Outcomes leave through other activities' static handlers and
 * FactoryModeData fields.
 */
package com.lantaria.homeshare.box;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lantaria.homeshare.config.FirstPageConfig;
import com.lantaria.homeshare.factorymode.FactoryModeData;
import com.lantaria.homeshare.utils.APIInterfaceInstance;
import com.lantaria.homeshare.utils.APIServices;
import com.lantaria.homeshare.utils.FTPUtils;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.homeshare.utils.NetworkUtil;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.lantaria.magpie.module.ResponseStartUseODVLL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.powerall.vllapi.PAVLLAPI;

public class ODVLLServices {

	/**
	 * Static, so every instance shares it; returnGetODVLLInfo replaces it with the value the
	 * backend returns, and doRequest posts every JSON action to it.
	 */
	public static String vnetServerClientURL = "http://service.example:10004/jsonrpc/index.php";
	private SharedPreferences sp;

	private static final String TAG = "vllFoxconnDemo";
	private static final String NAME = "vllFoxconnDemo";

	private APIServices mAPIServices;
	private ODVLLAPIInterfaceIntance mODVLLAPIIntance;

	/**
	 * METHOD_* codes are the task selectors dispatched by VnetTask.doInBackground; MESSAGE_* codes
	 * are the what values handled by handler below.
	 */
	public static final int METHOD_STOPVLL = 2;
	public static final int METHOD_GETLEFTCOUNT = 3;
	public static final int METHOD_CHECKCOST = 4;
	public static final int METHOD_STARTOPENVPN = 5;
	public static final int METHOD_STOPOPENVPN = 6;
	public static final int METHOD_GETVLLUSERID = 7;
	public static final int METHOD_LOGIN = 8;
	public static final int METHOD_RECHARGE = 9;
	public static final int METHOD_BUY = 10;
	public static final int METHOD_LIVE_STARTVLL = 11;
	public static final int METHOD_STOP_ODVLL = 14;
	public static final int METHOD_SPEEDINFO = 17;
	public static final int METHOD_CONNECTDOWNLOAD = 18;
	public static final int METHOD_STARTUSERODVLL = 22;
	public static final int METHOD_STARTVLL = 23;

	public static final int MESSAGE_ODVLL_CONNECTED = 12;
	public static final int MESSAGE_ODVLL_HIGHSPEED_RESULT = 13;
	public static final int MESSAGE_ODVLL_SUCCESS_LOGIN = 15;
	public static final int MESSAGE_ODVLL_SUCCESS_GETINFO = 16;
	public static final int MESSAGE_GETVPNINFO = 19;
	public static final int MESSAGE_STARTDOWNLOAD = 20;
	public static final int MESSAGE_ODVLL_RESULT_FAIL = 21;

	private String account = "", accessId = "", accessKey = "", userName = "",
			password = "";
	private JSONObject loginJson = new JSONObject();
	private JSONObject rechargeJson = new JSONObject();
	private JSONObject buyJson = new JSONObject();
	private JSONObject registerJson = new JSONObject();

	/**
	 * Becomes true when the library reports state 130 and false when the VPN is stopped; after
	 * login it decides between starting the session directly and asking for VPN consent.
	 */
	public static boolean VPH_STATUS = false;

	private Context mContext;
	private PAVLLAPI vllApi;
	/**
	 * Set to 1 on the connecting state (129), so that only the connected event after it starts the
	 * backend session, and then reset to 0 so later reconnects do not start another one.
	 */
	private int FLAG_CONNECTED = 0;

	private FTPUtils ftpUtils = null;
	private boolean ftp_login_flag;

	public static final int REQUEST_CODE = 99;
	private String LIVE_URL = "";
	private static String vllDomain = "", livevllDomain = "";
	private String odvll_uuid;

	public static final int ODVLL_SET_TEXT_RESULT = 200;

	/**
	 * 0 selects the normal login path and 1 the speed-test path; the handler resets it to 0 once
	 * the speed-test task is queued.
	 */
	private int TEST_SPEED_TYPE = 0;
	
	/**
	 * Static and shared by all instances: 0 uses VIDEO_URL, 1 uses LIVE_URL when starting or
	 * stopping acceleration.
	 */
	public static int TYPE_ODVLL = 0;

	/**
	 * Credential object passed to every PAVLLAPI call; it is rebuilt by returnGetODVLLInfo and its
	 * accessid/accesskey are refreshed after login.
	 */
	private JSONObject vllId = new JSONObject();

	private String upload_server, upload_user, upload_password;
	private String download_domain;
	private String factorymodebandwidth;
	/**
	 * Stays 0 when the stored label matches none of the four handled values.
	 */
	private int odvllbandwidth;
	private String VIDEO_URL = "";
	
	private Timer timer;
	private TimerTask mTimerTask;
	private Downloadfile download;
	/**
	 * Written by the Downloadfile thread and read by MyTimerTask on the timer thread.
	 */
	private boolean download_flag = false;
	private static final boolean fix_user = true;

	/**
	 * initODVLL must run before any other method, since it creates vllApi and mAPIServices, which
	 * the others use without null checks.
	 */
	public ODVLLServices(Context context) {

		mContext = context;
		initODVLL();

	}

	private void DEBUG(String msg) {
		HomeShareConfig.debug(TAG, msg);
	}

	public void setUserInfo(String userName, String password) {
		this.userName = userName;
		this.password = password;
	}

	public void setInfoType(int infotype) {
		this.TEST_SPEED_TYPE = infotype;

	}

	public void getODVLLInfo() {
		mAPIServices.getODVLLInfo();

	}

	private void initODVLL() {
		vllApi = new PAVLLAPI(mContext);
		mAPIServices = new APIServices();
		mODVLLAPIIntance = new ODVLLAPIInterfaceIntance();
		mAPIServices.setAPIInterface(mODVLLAPIIntance);
		sp = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// The label is turned into a number by the chain below, e.g. "2M" gives 2 * 1024 = 2048,
		// which is then passed to useHighSpeed and checkCost.
		factorymodebandwidth = mContext.getSharedPreferences(FactoryModeData.factorymode,
				Context.MODE_PRIVATE).getString("ODVLLBandWidth",
				FactoryModeData.Default_ODVLL_BANDWIDTH);

		if (factorymodebandwidth.equals("1M")) {
			odvllbandwidth = 1 * 1024;
		} else if (factorymodebandwidth.equals("2M")) {
			odvllbandwidth = 2 * 1024;
		} else if (factorymodebandwidth.equals("3M")) {
			odvllbandwidth = 3 * 1024;
		} else if (factorymodebandwidth.equals("4M")) {
			odvllbandwidth = 4 * 1024;
		}

		// The library reports VPN state changes back through this listener, which drives the
		// session start after a connect.
		vllApi.registVLLMessageListener(mVLLMessageListener);
		// Without saved values all fields are empty strings, so vllId holds empty
		// accessid/accesskey until getODVLLInfo or login fills them.
		account = sp.getString("account", "");

		accessId = sp.getString("accessId", "");
		accessKey = sp.getString("accessKey", "");
		userName = sp.getString("userName", "");
		password = sp.getString("password", "");

		try {
			vllId.put("accessid", accessId);
			vllId.put("accesskey", accessKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses port 21; the stored login result is read right after this call on the same background
	 * thread by METHOD_CONNECTDOWNLOAD.
	 */
	private void InitFTPServerSetting(String domain, String ID, String PW) {
		ftpUtils = FTPUtils.getInstance();
		ftp_login_flag = ftpUtils.initFTPSetting(domain, 21, ID, PW);
	}

	@SuppressLint("NewApi")
	public void checkPermissions(Context context) {
		// VpnService.prepare returns an Intent when the user still has to consent and null when
		// consent is already held; the cast needs an Activity context, and the consent result
		// arrives in that Activity's onActivityResult under REQUEST_CODE.
		Intent intent = VpnService.prepare(context);
		if (intent != null) {
			HomeShareConfig.e(TAG, "checkPermissions startActivityForResult");
			((Activity) context).startActivityForResult(intent, REQUEST_CODE);
		} else {
			HomeShareConfig
					.e(TAG, "checkPermissions runInTask(METHOD_STARTOPENVPN)");
			// Consent is already held, so the VPN is started on a background task without user
			// interaction.
			runInTask(METHOD_STARTOPENVPN);
		}
	}

	/**
	 * A uuid still in "odvllinfo" means an earlier session was never confirmed stopped, so a stop
	 * is requested first; the new session's uuid arrives later in returnStartUseODVLL.
	 */
	private void methodStartUseODVLL() {

		String stopUseODVLL_uuid = mContext.getSharedPreferences("odvllinfo",
				Context.MODE_PRIVATE).getString("uuid", null);
		if (stopUseODVLL_uuid != null) {
			methodStopUseODVLL();
		}
		HomeShareConfig.e(TAG, "ODVLLServices mAPIServices.startUseODVLL" +
					   	 " SessionID = " + MagpieApplication.getSessionID());
		mAPIServices.startUseODVLL(MagpieApplication.getSessionID(), 1024L, 1,"");
	}

	/**
	 * Does nothing without a stored uuid. The uuid is removed only when returnStopUseODVLL sees
	 * errorCode.type 0, so a failed stop keeps it, and the next start or stop retries it.
	 */
	private void methodStopUseODVLL() {
		String stopUseODVLL_uuid = mContext.getSharedPreferences("odvllinfo",
				Context.MODE_PRIVATE).getString("uuid", null);
		if (stopUseODVLL_uuid != null) {
			mAPIServices.stopUseODVLL(MagpieApplication.getSessionID(),
					stopUseODVLL_uuid);
			HomeShareConfig.e(TAG, "ODVLLServices mAPIServices.stopUseODVLL" +
								   " SessionID = " +MagpieApplication.getSessionID()+
								   " stopUseODVLL_uuid = "+stopUseODVLL_uuid);
		}

	}

	/**
	 * Also replaces mContext, which later toasts and preference reads use; a type other than 0 or
	 * 1 leaves both URLs unchanged.
	 */
	public void setODVLLType(int type, String url,Context context) {
		this.TYPE_ODVLL = type;
		HomeShareConfig.e(TAG, "TYPE_ODVLL="+TYPE_ODVLL);
		this.mContext = context;
		if(TYPE_ODVLL == 1){
			LIVE_URL = url;
		}else if(TYPE_ODVLL == 0){
			VIDEO_URL = url;
		}
	}

	/**
	 * A fresh AsyncTask is needed per call because an AsyncTask instance can execute only once;
	 * tasks started from doInBackground are queued, not run inline.
	 */
	public void runInTask(int methodID) {
		VnetTask vnetTask = new VnetTask();
		vnetTask.execute(methodID);
	}

	class ODVLLAPIInterfaceIntance extends APIInterfaceInstance {

		@Override
		public void returnGetODVLLInfo(ResponseGetODVLLInfo mResponseGetODVLLInfo) {
			HomeShareConfig.e(TAG,
					"ODVLLAPIInterfaceIntance mResponseGetODVLLInfo ="
							+ mResponseGetODVLLInfo);
			
			// A non-null vlluserid is taken as the backend having issued credentials; otherwise
			// the failure is reported according to the current mode.
			if (mResponseGetODVLLInfo.vlluserid != null) {
				try {
					account = mResponseGetODVLLInfo.vlluserid;
					password = "PLACEHOLDER_PASSWORD";
					accessId = mResponseGetODVLLInfo.accessid;
					accessKey = mResponseGetODVLLInfo.accessKey;
					// The static URL is replaced even with null, but the library's server is
					// updated only when a URL is present.
					vnetServerClientURL = mResponseGetODVLLInfo.VNetServerClientURL;
					if (vnetServerClientURL != null) {
						vllApi.setVnetServer(vnetServerClientURL);
						HomeShareConfig.e(TAG,
								"ODVLLAPIInterfaceIntance vnetServerClientURL = "
										+ vnetServerClientURL);
					}

					// Integer division of availableTime by 60, e.g. 150 gives 2.
					FirstPagectivity.odvllTime = mResponseGetODVLLInfo.availableTime / 60L;

					// Values are inserted without escaping, so one containing a double quote makes
					// the parse below throw, and the success message is not posted.
					String magpie_result = "{\"account\":\"" + account
							+ "\",\"accessid\":\"" + accessId
							+ "\",\"accesskey\":\"" + accessKey + "\"}";

					vllId = new JSONObject(magpie_result);
					Message instance_msg = new Message();
					instance_msg.what = MESSAGE_ODVLL_SUCCESS_GETINFO;
					// Posting to handler moves the next step onto the handler's thread, where
					// login or speed info is scheduled.
					handler.sendMessage(instance_msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				HomeShareConfig.e(TAG, "vllId accessid =" + vllId.optString("accessid"));
			} else {
				// In speed-test mode the failure goes to the live screen's test result rather than
				// the generic fail message.
				if (TEST_SPEED_TYPE == 1) {
					returnTestSpeed(false);
					
				}else{
					Message fail_msg = new Message();
					fail_msg.what = MESSAGE_ODVLL_RESULT_FAIL;
					handler.sendMessage(fail_msg);
				}
				HomeShareConfig
						.e(TAG, "mResponseGetODVLLInfo.vlluserid = null");
				
			}

		}

		@Override
		public void returnStartUseODVLL(
				ResponseStartUseODVLL mResponseStartUseODVLL) {
			if (mResponseStartUseODVLL != null) {
				HomeShareConfig
						.e(TAG,
								"mResponseStartUseODVLL.errorCode.type = "
										+ mResponseStartUseODVLL.errorCode.type
										+ " mResponseStartUseODVLL.errorCode.subCode ="
										+ mResponseStartUseODVLL.errorCode.subCode);

				// Acceleration is requested only for a session that has a uuid; TYPE_ODVLL picks
				// the video or live request.
				if (mResponseStartUseODVLL.uuid != null) {

					if(TYPE_ODVLL == 0){
						HomeShareConfig.e(TAG, "TYPE_ODVLL ==0 runInTask(METHOD_STARTVLL)");
						runInTask(METHOD_STARTVLL);
					}else if(TYPE_ODVLL == 1){
						HomeShareConfig.e(TAG, "TYPE_ODVLL ==1 runInTask(METHOD_LIVE_STARTVLL)");
						runInTask(METHOD_LIVE_STARTVLL);
					}
					
					HomeShareConfig
							.e(TAG,
									"uuid = "
											+ mResponseStartUseODVLL.uuid
											+ " mResponseStartUseODVLL = "
											+ mResponseStartUseODVLL);
					// Persisting the uuid lets methodStopUseODVLL and the next methodStartUseODVLL
					// find and close this session, even from a new instance.
					odvll_uuid = mResponseStartUseODVLL.uuid;
					SharedPreferences sp1 = mContext.getSharedPreferences(
							"odvllinfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp1.edit();
					editor.putString("uuid", odvll_uuid);
					editor.commit();
					HomeShareConfig.e(TAG, "uuid sharepreferences putString");

				}
			}

		}

		@Override
		public void returnStopUseODVLL(ResponseErrorCode mResponseErrorCode) {
			if (mResponseErrorCode != null) {
				HomeShareConfig.debug(TAG,
						"VPNService ==>libMagpie.StopUseODVLL not null ");

				// Type 0 counts as success; then the first page is asked to refresh its info and
				// the stored uuid is dropped.
				if (mResponseErrorCode.errorCode.type == 0) {
					if(FirstPagectivity.mgHandler != null){
							Message msg = new Message();
		            		msg.what = FirstPageConfig.MESSAGE_GET_ODVLL_INFO;
							FirstPagectivity.mgHandler.sendMessage(msg);
					}
					SharedPreferences sp1 = mContext.getSharedPreferences(
							"odvllinfo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp1.edit();
					editor.remove("uuid");
					editor.commit();
					HomeShareConfig.e(TAG, "uuid sharepreferences remove");
				}
			}
		}
	}

	/**
	 * Re-reads the account from preferences, overwriting the in-memory account, which
	 * returnGetODVLLInfo may have set; an empty stored value yields false.
	 */
	public boolean isRegister() {

		account = sp.getString("account", "");

		return (account == null || account.equals("")) ? false : true;
	}

	private PAVLLAPI.VLLMessageListener mVLLMessageListener = new PAVLLAPI.VLLMessageListener() {

		@Override
		public void onMessage(Message vllMessage) {
			// 130: OpenVPN connected
			if (vllMessage.what == 130) {
				HomeShareConfig.e(TAG,
						"arg0.what == PAVLLAPI.STATE_OPENVPN_CONNECTED");
				VPH_STATUS = true;

				// Only a connect that followed a connecting state starts the backend session.
				if (FLAG_CONNECTED == 1) {
					runInTask(METHOD_STARTUSERODVLL);
					FLAG_CONNECTED = 0;
				}
				Message msg = new Message();
				msg.what = MESSAGE_ODVLL_CONNECTED;
				handler.sendMessage(msg);

			// 129: OpenVPN connecting
			} else if (vllMessage.what == 129) {
				FLAG_CONNECTED = 1;
				HomeShareConfig.e(TAG,
						"arg0.what ==PAVLLAPI.STATE_OPENVPN_CONNECTING");
			} else {
				HomeShareConfig.e(TAG, "arg0.obj=" + (String) vllMessage.obj);
			}

		}
	};

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the instance must
	 * be built on a thread that has one, normally the main thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_ODVLL_CONNECTED:
				Toast toast = Toast.makeText(mContext, "ODVLL已连接！～", Toast.LENGTH_SHORT);
			       toast.show();
				break;
			case MESSAGE_ODVLL_HIGHSPEED_RESULT:
				Toast toast1 = Toast.makeText(mContext, "ODVLL已加速！～", Toast.LENGTH_SHORT);
			       toast1.show();
				break;
			case MESSAGE_ODVLL_SUCCESS_LOGIN:
				HomeShareConfig.e(TAG, "MESSAGE_ODVLL_SUCCESS_LOGIN");
				// With the VPN already up, video opens a backend session and live requests
				// acceleration directly. Otherwise consent is requested, and the later connected
				// event starts the session through FLAG_CONNECTED.
				if (VPH_STATUS == true) {
					runInTask(TYPE_ODVLL == 0 ? METHOD_STARTUSERODVLL : METHOD_LIVE_STARTVLL);
				} else {

					checkPermissions(mContext);
				}
				break;
			case MESSAGE_ODVLL_SUCCESS_GETINFO:
				HomeShareConfig.e(TAG, "MESSAGE_ODVLL_SUCCESS_GETINFO");
				// Mode 0 continues with login; mode 1 fetches speed-test server info once and then
				// falls back to mode 0.
				if (TEST_SPEED_TYPE == 0) {
					runInTask(METHOD_LOGIN);
				} else if (TEST_SPEED_TYPE == 1) {
					runInTask(METHOD_SPEEDINFO);
					TEST_SPEED_TYPE = 0;
				}
				break;
			case MESSAGE_STARTDOWNLOAD:
				// The timer fires once after 5000 ms and judges the test only by download_flag at
				// that moment, so a download still running then counts as failure.
				timer = new Timer();
				mTimerTask = new MyTimerTask();
				timer.schedule(mTimerTask, 5000);
				download = new Downloadfile();
				download.start();
				break;
			default:
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	private class VnetTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String result = null;
			// Passed to useHighSpeed as the callback address for session status changes.
			String str_cback = FactoryModeData.getHeadImageServer(mContext) +"/magpieapi/callback/changeOdvllUseStatus";
				switch (params[0]) {
				case METHOD_STOPVLL:
					
					// Stops acceleration for the URL of the current type, clears that type's
					// source fields, then requests the backend session stop whatever the library
					// result was.
					boolean stop = false;
					if(TYPE_ODVLL == 0){
						 stop = vllApi.stopHighSpeed(vllId,
								VIDEO_URL);
						FactoryModeData.SOURCE_ODVLL_FLAG = false;
						FactoryModeData.SOURCE_ODVLL = null;
					}else if(TYPE_ODVLL == 1){
						 stop = vllApi.stopHighSpeed(vllId,
								LIVE_URL);
						FactoryModeData.SOURCE_ODVLL_LIVE_FLAG = false;
						FactoryModeData.SOURCE_ODVLL_LIVE = null;
					}
					methodStopUseODVLL();
					if (stop) {
						result = "success to stop high speed";
					} else {
						result = "fail to stop high speed";
					}
					// The stored domain is cleared only when the library reports a successful
					// stop.
					if (stop) {
						vllDomain = "";
					}
	
					break;

				case METHOD_GETLEFTCOUNT:
					result = "Left Point is :";
					result = result + vllApi.getLeftCount(vllId);
					break;
	
				case METHOD_CHECKCOST:
					result = "VLL Cost is :";
					result = result
							+ vllApi.checkCost(vllId, odvllbandwidth, VIDEO_URL
									);
					break;
	
				case METHOD_STARTVLL:
					result = "Your vll domain is :";
	
					
					// A null domain means acceleration was refused, and the backend session opened
					// for it is stopped in the else branch below.
					vllDomain = vllApi.useHighSpeed(vllId, odvllbandwidth, 0, VIDEO_URL, str_cback);
					HomeShareConfig.e(TAG, "ICVName ="+VIDEO_URL);
					result = result + vllDomain;
					
					if (vllDomain != null) {
						HomeShareConfig.e(TAG, "vllDomain =" + vllDomain);
						FactoryModeData.SOURCE_ODVLL_FLAG = true;
						FactoryModeData.SOURCE_ODVLL = vllDomain;
						Message msg1 = new Message();
						msg1.what = MESSAGE_ODVLL_HIGHSPEED_RESULT;
						handler.sendMessage(msg1);
						if (VideoPlayActivity.odvllHandler != null) {
							Message start_msg = new Message();
							
							start_msg.what = VideoPlayActivity.MESSAGE_LOAD_VIDEO_DISPLAY;
							VideoPlayActivity.odvllHandler.sendMessage(start_msg);
							HomeShareConfig.e(TAG,"VideoPlayActivity.odvllHandler != null");
						} else {
							HomeShareConfig.e(TAG,"VideoPlayActivity.odvllHandler == null");
						}
	
					} else {
						HomeShareConfig.e(TAG, "vllDomain == null");
						methodStopUseODVLL();
					}
					break;
	
				case METHOD_LIVE_STARTVLL:
					livevllDomain = vllApi.useHighSpeed(vllId, odvllbandwidth, 0,
							LIVE_URL, str_cback);
					HomeShareConfig.e(TAG, "livevllDomain = " + livevllDomain);
					HomeShareConfig.e(TAG, "LIVE_URL = " + LIVE_URL);
					HomeShareConfig.e(TAG, "vllId accessid = " + vllId.optString("accessid"));
					// The toast, the live screen notice and the live source fields are set only
					// while LiveActivity's handler exists.
					if (livevllDomain != null) {
						if (LiveActivity.mHandler2 != null) {
							Message msg1 = new Message();
							msg1.what = MESSAGE_ODVLL_HIGHSPEED_RESULT;
							handler.sendMessage(msg1);

							Message live_msg = new Message();
							live_msg.what = LiveActivity.MESSAGE_ODVLL_SPEED_SUCCESS;
							LiveActivity.mHandler2.sendMessage(live_msg);
							FactoryModeData.SOURCE_ODVLL_LIVE_FLAG = true;
							FactoryModeData.SOURCE_ODVLL_LIVE = livevllDomain;
						}
					} else {
						methodStopUseODVLL();
					}
					break;
	
				case METHOD_STARTOPENVPN:
					vllApi.startOpenVPN(vllId);
					result = "start open vpn!!";
					break;
	
				case METHOD_STOPOPENVPN:
					// Clears the video source fields before the VPN goes down and marks it down,
					// so the next login asks for consent again.
					FactoryModeData.SOURCE_ODVLL_FLAG = false;
					FactoryModeData.SOURCE_ODVLL = null;
					vllApi.stopOpenVPN(vllId);
					VPH_STATUS = false;
					result = "stop open vpn";
					break;
	
				case METHOD_GETVLLUSERID:
					// Needs a user name from setUserInfo or preferences; without one no request is
					// sent.
					if (userName.equals("")) {
						result = "please set userName first!!";
						DEBUG(result);
						break;
					}
	
					try {
						registerJson.put("action", "getid");
						registerJson.put("account", "");
						registerJson.put("username", userName);
						registerJson.put("password", password);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					result = doRequest(registerJson.toString());
					if (result == null) {
						DEBUG("no return!");
					}
	
					break;
	
				case METHOD_LOGIN:
					// Sends account and password, then copies accessid/accesskey from the reply
					// into vllId. A reply without either key throws and keeps the old values, but
					// the success message is still posted.
					if (account != null && !(account.equals(""))) {
						try {
							loginJson.put("action", "getid");
							loginJson.put("account", account);
							loginJson.put("password", password);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						result = doRequest(loginJson.toString());
						if (result == null) {
							DEBUG("no return!");
							break;
						} else {
							HomeShareConfig.e(TAG, "METHOD_LOGIN result received");
							try {
								JSONObject re = new JSONObject(result);
								accessId = re.getString("accessid");
								accessKey = re.getString("accesskey");
								vllId.put("accessid", accessId);
								vllId.put("accesskey", accessKey);
	
							} catch (JSONException e) {
								e.printStackTrace();
							}
	
							Message msg = new Message();
							msg.what = MESSAGE_ODVLL_SUCCESS_LOGIN;
							handler.sendMessage(msg);
	
						}
	
					} else {
						result = "account is null, please regist first!";
					}
					break;
	
				case METHOD_RECHARGE:
					// Sends a fixed charge request only when an accessId exists; the reply is
					// parsed but not used further.
					if (accessId != null && !accessId.equals("")) {
						try {
							rechargeJson.put("action", "charge");
							rechargeJson.put("money", "100.00");
							rechargeJson.put("accessid", accessId);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						result = doRequest(rechargeJson.toString());
						if (result == null) {
							DEBUG("no return!");
							break;
						}
						JSONObject re;
						try {
							re = new JSONObject(result);
	
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
	
						result = "accessId is null, please regist first";
					}
					break;
	
				case METHOD_BUY:
					// Requires accessId; the raw reply is the task result.
					if (accessId != null && !accessId.equals("")) {
						try {
	
							buyJson.put("action", "buy");
							buyJson.put("accessid", accessId);
							buyJson.put("accesskey", accessKey);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						result = doRequest(buyJson.toString());
						if (result == null) {
							DEBUG("no return!");
							break;
						}
					} else {
						result = "accessId is null, please regist first";
					}
					break;
	
				case METHOD_CONNECTDOWNLOAD:
					// Uses the server and login stored by METHOD_SPEEDINFO, so that task must run
					// first; an FTP login failure is reported to the live screen at once.
					InitFTPServerSetting(upload_server,
							upload_user, upload_password);
					if (ftp_login_flag) {
						Message msg_down = new Message();
						msg_down.what = MESSAGE_STARTDOWNLOAD;
						handler.sendMessage(msg_down);
					} else {
						HomeShareConfig.e(TAG, "FTP LOGIN FAILE");
						returnTestSpeed(false);
					}
	
					break;
	
				case METHOD_STOP_ODVLL:
					// Full teardown in order: stop acceleration for the current type, close the
					// backend session, clear the video source, then stop the VPN.
					if (TYPE_ODVLL == 0) {
						 vllApi.stopHighSpeed(vllId,
								VIDEO_URL);
						FactoryModeData.SOURCE_ODVLL_FLAG = false;
						FactoryModeData.SOURCE_ODVLL = null;
					} else if (TYPE_ODVLL == 1) {
						 vllApi.stopHighSpeed(vllId,
								LIVE_URL);
						FactoryModeData.SOURCE_ODVLL_LIVE_FLAG = false;
						FactoryModeData.SOURCE_ODVLL_LIVE = null;
					}
					methodStopUseODVLL();
					HomeShareConfig.e(TAG, "METHOD_STOP_ODVLL stopHighSpeed");
					FactoryModeData.SOURCE_ODVLL_FLAG = false;
					FactoryModeData.SOURCE_ODVLL = null;
	
					vllApi.stopOpenVPN(vllId);
					HomeShareConfig.e(TAG, "METHOD_STOP_ODVLL stopOpenVPN");
					VPH_STATUS = false;
					result = "stop open vpn";
					break;
	
				case METHOD_SPEEDINFO:
					// A null result or a missing key ends the test silently, with no report to the
					// live screen.
					JSONObject speedresult = vllApi.getTestSpeedInfo(vllId);
					HomeShareConfig.e(TAG, "MESSAGE_SPEEDINFO speedresult =" + speedresult);
	
					if (speedresult != null) {
						try {
							upload_server = speedresult
									.getString("upload_server");
							upload_user = speedresult.getString("upload_user");
							upload_password = speedresult
									.getString("upload_password");
							download_domain = speedresult
									.getString("download_domain");
							runInTask(METHOD_CONNECTDOWNLOAD);
	
						} catch (JSONException e) {
							e.printStackTrace();
						}
	
					} else {
						HomeShareConfig.e(TAG, "speedresult == null");
					}
					break;
	
				case METHOD_STARTUSERODVLL:
					// Falls through to default, which only breaks.
					methodStartUseODVLL();
	
				default:
					break;
				}
		
			
			// The result string goes to onPostExecute, which does nothing with it.
			return result;
		}

		@Override
		// 运行后回调
		protected void onPostExecute(String result) {

		}
		/**
		 * Joins the response lines without separators. It returns null only when no stream comes
		 * back, an empty string for an empty body, and the lines read so far if an IOException
		 * occurs midway.
		 */
		private String doRequest(String parm) {
			String result = null;
			InputStream is = NetworkUtil.sendRequest(vnetServerClientURL, parm, 1);
			if (is != null) {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));

				String idJsonString = "";
				String temp;
				try {
					while ((temp = br.readLine()) != null) {
						idJsonString += temp;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				result = idJsonString;
				DEBUG("idJsonString length=" + idJsonString.length());
			} else {
				DEBUG("Inputstream is null!");
			}
			return result;
		}
	}

	/**
	 * Reports the speed-test outcome once and resets download_flag so the next test starts from
	 * false.
	 */
	private class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			if(download_flag){
				returnTestSpeed(true);
			}else{
				returnTestSpeed(false);
			}
			
			download_flag = false;
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
		}
	}

	/**
	 * Sends MESSAGE_ODVLL_TESTSPEED with arg1 1 for success and 0 for failure; does nothing while
	 * LiveActivity's handler is null.
	 */
	private void returnTestSpeed(boolean yesorno) {
		HomeShareConfig.e(TAG, "returnTestSpeed = "+yesorno);
		if (LiveActivity.mHandler2 != null) {
			Message msg_success = new Message();
			msg_success.what = LiveActivity.MESSAGE_ODVLL_TESTSPEED;
			if(yesorno){
				msg_success.arg1 = 1; // success 
			}else{
				msg_success.arg1 = 0; // fail
			}
			LiveActivity.mHandler2.sendMessage(msg_success);
		}
		
	}

	/**
	 * Downloads one fixed file over the FTP connection set up earlier and stores whether it
	 * succeeded for MyTimerTask to read.
	 */
	private class Downloadfile extends Thread {
		@Override
		public void run() {
			download_flag = ftpUtils.downLoadFile("/mnt/sdcard/2.jpg","20140421.jpg");
			HomeShareConfig.e(TAG, "download = " +download_flag);
			
		}
	}

}
