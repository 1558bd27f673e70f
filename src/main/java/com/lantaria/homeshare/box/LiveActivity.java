/*
 * Plays a shared live stream full screen or in a window, keeps checking with the Sewise server
 * whether the stream source is still connected, and offers ODVLL speed-up for live type "1".
 * onCreate reads the intent's "content" array and initialises libSewise. It then either sets up
 * the surface at once or first runs a ping test. Surface creation leads to initMediaPlayer, whose
 * status poll fetches the stream URL and posts MESSAGE_LIVE_STREMING_START_PLAY to mHandler1.
 * Background polls and the ODVLL timer hand their results to the main thread as messages on
 * mHandler1, which shows dialogs only while this screen is on top and otherwise reposts after 3 s.
 * The flags isCheckLiveStatus, isCheckLiveStatusAlways and isCheckLiveStatusAfterUGL are shared
 * between those threads and the handler and decide whether each polling loop keeps running.
 */
package com.lantaria.homeshare.box;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lantaria.homeshare.factorymode.FactoryModeData;
import com.lantaria.homeshare.store.HomeShareStoreActivity;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.homeshare.utils.PingUtils;
import com.lantaria.sewise.module.ResponseGetLiveProgramURL;
import com.lantaria.sewise.module.ResponseGetLiveStreamURL;
import com.lantaria.sewise.module.libSewise;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveActivity extends Activity implements MediaPlayer.OnCompletionListener , SurfaceHolder.Callback {
	
	/**
	 * Time of the last back or escape press. It is static, so the 3 s double-press window is
	 * shared by every instance of this screen.
	 */
	private static long mExitTime;
	private static String TAG = "LiveActivity";
	
	private TimerTask task;
	private LayoutInflater layoutInflater;
	private View odvll_view;
	private Dialog odvll_dialog;
	private Button odvll_speed;      //快速弹出（button）
	private Button odvll_buy;        //钻石购买（button）
	private TextView odvll_time;     //顺便查看闪电E瞬秒时长（textview）
	private RelativeLayout playmode_button;//播放控制界面
	private TextView playmode_style;//播放模式控制按钮

	private int pingTestMax;				//PING测试的数量
	private int packetLostRate;    //ODVLL推荐的丢包率底线
	private int pingMinAvgTime;   //odvll推荐的最小平均响应时间
	/**
	 * Overall timeout handed to PingUtils. It is read from the "odvll" preferences in onCreate,
	 * with a default of 10000.
	 */
	private int totalConnectionTimeOut;
	/**
	 * Target handed to PingUtils, read from the same preferences.
	 */
	private String ip;

	/**
	 * Connecting dialog. It stays up from onCreate until onPrepared closes it.
	 */
	CustomDialog customDialog = null;
	/**
	 * Shown by MESSAGE_LIVE_STREAM_GET_URL_FAIL. Its presence is what lets
	 * MESSAGE_LIVE_STREAM_NETWORK_RETRY act.
	 */
	CustomDialog network_Dialog = null;
	/**
	 * Created once by the interrupt message and never cleared, so the interrupt dialog shows at
	 * most once per screen.
	 */
	CustomDialog ugl_interrupt_Dialog;
	/**
	 * Created once by the stop-UGL check. It is cleared by MESSAGE_FINISH_LIVEACTIVITY and
	 * onDestroy.
	 */
	CustomDialog ugl_finish_Dialog = null;
	String SEWISEAccessId = null;
	private RelativeLayout title_Layout;
	private RelativeLayout ugl_end;  //直播流停止后显示的界面
	private TextView ugl_end_back1;
	private TextView ugl_end_back2;
	private TextView ugl_end_back3;
	/**
	 * Last stream URL reply. url is copied from it only when its error type is 0.
	 */
	ResponseGetLiveStreamURL mRespondliveStreamURL;
	private TextView live_time;
	private TextView live_start_time;
	/**
	 * Seconds played. uiHandler advances it once a second after the first prepare.
	 */
	private int timeUsedInSec;
	private String timeUsed;
	AudioManager mAudioManager;
	MediaPlayer mediaPlayer;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	/**
	 * Playback position saved in onStop. onResume seeks back to it when isPause is set.
	 */
	private int position;
	private ImageView sharePhoto;
	/**
	 * Static alias of mHandler1, set in onCreate and nulled in onDestroy. It lets other classes
	 * post to this screen while it exists.
	 */
	public static Handler mHandler2 = null;

	private DisplayImageOptions options;
	/**
	 * timer closes the ODVLL dialog after 15 s. timer2 hides the play-mode button after 5 s.
	 */
	private Timer timer;
	private Timer timer2;

	private final long LIVE_STREAM_TIME_CHECK_INTEVAL = 2000;
	private final long LIVE_STREAM_TIME_CHECK_INTEVAL_LONG = 15000; 
	/**
	 * Values of Stream_status in the GetLiveProgramURL reply. All three checkers branch on these.
	 */
	private final int STRAMING_SOURCE_STATUS_NOT_CONNECTED = 0;//未连接
	private final int STRAMING_SOURCE_STATUS_WAIT_CONNECT = 1;//直播延迟中
	private final int STRAMING_SOURCE_STATUS_CONNECTED = 2;//直播中

	/**
	 * Taken from msgs[9]. "0" starts in window mode with the play-mode button. "1" uses the ping
	 * test and the ODVLL dialog.
	 */
	private String LIVE_TYPE;   //接收直播方式
	/**
	 * Written on the status thread in getliveStreamUrl and read on the main thread when playback
	 * starts.
	 */
	String url;                    //直播流地址
	/**
	 * These statics are filled from msgs in onCreate.
	 */
	public static String ProgramID = "";       //直播流ID
	public static String AccsseID = "";          //订阅ID
	public static String PhoneNum = "";          //电话号码

	boolean isPause;

	/**
	 * Intent "content" array. The indexes used are 1 phone, 2 shown sharer name, 3 access ID, 4
	 * program ID, 6 Sewise "host:port" and 9 live type.
	 */
	String[] msgs;
	/**
	 * Re-entry guard for checkLiveStreamingStatus. It is set while a poll thread runs, so a call
	 * made during that time returns without polling.
	 */
	private boolean isCheckLiveStatus = false;
	/**
	 * Keeps the after-UGL check running. It is cleared once the source is found waiting or not
	 * connected, or the call fails; after that, the check does nothing.
	 */
	private boolean isCheckLiveStatusAfterUGL = true;
	/**
	 * Gates the 15 s always-check, the URL fetch and the 2 s connect retries. It is cleared on an
	 * interrupt, a failed URL call or the end screen. Only the network-retry message sets it
	 * again.
	 */
	private boolean isCheckLiveStatusAlways = true;
	/**
	 * visible records whether Enter last showed the title. visible_time counts the seconds it has
	 * stayed shown, for the auto-hide in mHandler.
	 */
	private boolean visible = true;
	private int visible_time = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private Toast mToast = null;
	
	private final int MESSAGE_LIVE_STREMING_START_PLAY = 1;
	public static final int MESSAGE_UGL_STOP_DATA = 3; //回显UGL停止信息		
	public static final int MESSAGE_LIVE_STREAM_GET_URL_FAIL = 5; //回显直播流地址未成功		
	public static final int MESSAGE_LIVE_STREAM_NETWORK_RETRY = 6; //回显网络重试		
	public static final int MESSAGE_NETWORK_RETRY_NEGATIVE = 7; //回显网络重试放弃		
	public static final int MESSAGE_FINISH_LIVEACTIVITY = 8; //关闭LiveActivity		
	public static final int MESSAGE_NETWORK_DISCONNECT = 9; //回显网络断开	
	public static final int MESSAGE_NETWORK_CONNECT_FAIL = 10; //回显网络无法连接		
	/**
	 * MESSAGE_LIVE_STREAM_STATUS_CHECK_STOP_UGL and MESSAGE_HIDE_PLAYMODE both equal 2. The first
	 * is handled on mHandler1 and the second on uiHandler.
	 */
	private final int MESSAGE_LIVE_STREAM_STATUS_CHECK_STOP_UGL = 2;//在结束UGL后检测流媒体状态	
	private final int MESSAGE_LIVE_STREAM_STATUS_CHECK_ALWAYS = 4;//一直检测流媒体状态	
	private final int MESSAGE_HIDE_PLAYMODE = 2;  //隐藏播放控制按钮
	public static final int MESSAGE_LIVE_STREAM_STATUS_CHECK_INTERRUPT_UGL = 11; //回显流媒体中断	
	public static final int  MESSAGE_ODVLL_SPEED_SUCCESS= 12;
	public static final int MESSAGE_ODVLL_DIALOG_UNDISPLAY = 13; //隐藏ODVLL界面	
	public static final int MESSAGE_ODVLL_TESTSPEED = 14;
	public static final int MESSAGE_ODVLL_PINGRESULT = 15;
	public static final int MESSAGE_ODVLL_EXCEPTION = 16;
	/**
	 * Connectivity receiver, registered in onCreate and unregistered in onDestroy.
	 */
	private  NetState receiver = new NetState();
	private IntentFilter filter = new IntentFilter();
	/**
	 * True until the first onStop. While it is true, stop-UGL checks are dropped rather than
	 * retried when another screen is on top.
	 */
	private Boolean firstAccess = true;
	private ProgressBar spinner = null;
	/**
	 * True when the surface fills the screen and false in window mode. The play-mode button
	 * toggles it.
	 */
	private Boolean screenBigBoolean = true;
	/**
	 * Set only when the ping test passed. When playback next starts for type "1", it opens the
	 * ODVLL dialog.
	 */
	private boolean ODVLL_FLAG=false;

	Context mContext=null; 
	/**
	 * Gates the MobclickAgent analytics calls in onPause and onResume. This class never changes
	 * it.
	 */
	private Boolean isAnalyze=true;
	/**
	 * Makes the elapsed clock start only on the first prepare, so a later replay does not start a
	 * second tick chain that would count twice.
	 */
	private boolean timingBegins=true;

	/**
	 * Main-thread handler for every status, dialog and ODVLL message. Cases that open UI first
	 * read the top task with getRunningTasks(1) and compare its short class name to
	 * ".LiveActivity". They act only when this screen is in front.
	 */
	Handler mHandler1 = new Handler() {

		@Override 
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {      
			
			case MESSAGE_LIVE_STREMING_START_PLAY:
				// Plays the url field, not msg.obj. getliveStreamUrl stores the field before it
				// posts.
				startLiveStreamPlay(url);
				if (ODVLL_FLAG&&LIVE_TYPE.equals("1")) {
					HomeShareConfig.e(TAG, "ODVLL_FLAG ="+"True initLiveODVLL()");
					initLiveODVLL();
				}
				HomeShareConfig.e(TAG, "MESSAGE_LIVE_STREMING_START_PLAY url ="+url);

				break; 
				
			case MESSAGE_UGL_STOP_DATA:
				
				// Starts one background poll. That thread reposts MESSAGE_UGL_STOP_DATA every 2 s
				// while the source stays connected.
				checkLiveStreamingStatusAfterUGLStop();
				
				break;
				
			case MESSAGE_ODVLL_PINGRESULT:
				HomeShareConfig.e(TAG, "MESSAGE_ODVLL_PINGRESULT");
				// obj is "avg&loss". For example, "180.5&10" with the defaults 250 and 20 passes
				// both limits, so arg1 is 1. A loss part that is not a whole number throws
				// NumberFormatException.
				if (msg.obj!=null) {
					String times=(String)msg.obj;
					String avg=times.split("&")[0];
					String pkgloss=times.split("&")[1];
					Double avgTime=Double.valueOf(avg);
					Integer pkglossRate=Integer.valueOf(pkgloss);
					Message testSpeedMsg= new Message();
					testSpeedMsg.what=MESSAGE_ODVLL_TESTSPEED;
					if (avgTime<=pingMinAvgTime&&pkglossRate<=packetLostRate) {
						HomeShareConfig.e(TAG, "avgTime <= pingMinAvgTime && pkglossRate <= packetLostRate");
						testSpeedMsg.arg1=1;
					}
					else{
						HomeShareConfig.e(TAG, "avgTime > pingMinAvgTime || pkglossRate > packetLostRate");
						testSpeedMsg.arg1=0;
					}
					mHandler1.sendMessage(testSpeedMsg);
				}else {
					// With no ping result, the ODVLL service is asked for type-1 info instead of
					// the player being set up here.
					FirstPagectivity.odvllServices.setInfoType(1);  
					FirstPagectivity.odvllServices.getODVLLInfo();
				}
				break;
				
			case MESSAGE_ODVLL_TESTSPEED:
				HomeShareConfig.e(TAG, "MESSAGE_ODVLL_TESTSPEED");
				// Either outcome sets up the surface and player. arg1 only decides whether
				// ODVLL_FLAG is raised.
				initSurfaceView();
				initMediaPlayer();
				if (msg.arg1==1) {
					ODVLL_FLAG=true;
				}
				break;
				
			case MESSAGE_LIVE_STREAM_STATUS_CHECK_STOP_UGL:
				
				ActivityManager activityManager = (ActivityManager) LiveActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);		
				ActivityManager.RunningTaskInfo rt = runningTasks.get(0);
				ComponentName component = rt.topActivity;
				String className = component.getShortClassName();			
				
				if (className.equals(".LiveActivity"))
				{		
					// The dialog object is created but not shown here. Its non-null state makes
					// later messages of this kind do nothing.
					if (ugl_finish_Dialog == null) {
						ugl_finish_Dialog = new CustomDialog(mContext, "hello", "hello");		

						if(mContext==null || LiveActivity.this.isFinishing())
						{
							HomeShareConfig.debug(TAG, "Message----MESSAGE_LIVE_STREAM_STATUS_CHECK_STOP_UGL, liveactivity not exist");
						}
						else{
							//---liveactivity 窗口宽度调整---//
							if (LIVE_TYPE.equals("0")) {
								Point point = MagpieApplication.getScreenSize();
								// Window mode uses 14/20 of each side with 3/20 margins. For
								// example, 1920x1080 gives 1344x756 at left 288 and top 162, which
								// is centred.
								if (screenBigBoolean) {
									screenBigBoolean=false;
									FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(point.x*14/20,point.y*14/20);
									lp.leftMargin = point.x * 3 / 20;
									lp.topMargin = point.y * 3 / 20;
									surfaceView.setLayoutParams(lp);
									ugl_end_back3.setVisibility(View.VISIBLE);
								}

							}							
							ugl_end.setVisibility(View.VISIBLE);
							ugl_end_back1.setVisibility(View.VISIBLE);
							ugl_end_back2.setVisibility(View.VISIBLE);
							// Stops the always-check loop and URL fetches once the end screen is
							// up.
							isCheckLiveStatusAlways = false;
						}

						HomeShareConfig.debug(TAG, "Message----MESSAGE_LIVE_STREAM_STATUS_CHECK_STOP_UGL");
					}
				}
				else if (!firstAccess && mHandler1 != null)
					mHandler1.sendEmptyMessageDelayed(
							MESSAGE_LIVE_STREAM_STATUS_CHECK_STOP_UGL, 3000);
								
				break;
				
			case MESSAGE_LIVE_STREAM_STATUS_CHECK_INTERRUPT_UGL:
				ActivityManager activityManager1 = (ActivityManager) LiveActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> runningTasks1 = activityManager1.getRunningTasks(1);		
				ActivityManager.RunningTaskInfo rt1 = runningTasks1.get(0);
				ComponentName component1 = rt1.topActivity;
				String className1 = component1.getShortClassName();			
				
				if (className1.equals(".LiveActivity"))
				{
					// Shown at most once, because the field is never cleared.
					if (ugl_interrupt_Dialog == null) {
						ugl_interrupt_Dialog = new CustomDialog(mContext, "hello", "hello");		

						if(mContext==null || LiveActivity.this.isFinishing())
						{
							HomeShareConfig.debug(TAG, "Message----MESSAGE_LIVE_STREAM_STATUS_CHECK_INTERRUPT_UGL, liveactivity not exist");
						}
						else{
						    ugl_interrupt_Dialog.ShowDialogType(CustomDialog.UGL_INTERRUPT);
						}

						HomeShareConfig.debug(TAG, "Message----MESSAGE_LIVE_STREAM_STATUS_CHECK_INTERRUPT_UGL");
					}
				}
				else if (!firstAccess && mHandler1 != null)
					mHandler1.sendEmptyMessageDelayed(
							MESSAGE_LIVE_STREAM_STATUS_CHECK_INTERRUPT_UGL, 3000);		
				break;
				
			case MESSAGE_LIVE_STREAM_STATUS_CHECK_ALWAYS:				
				checkLiveStreamingStatusAlways();			
				break;
				
			case MESSAGE_NETWORK_CONNECT_FAIL:
				
				// This is the retry path of checkLiveStreamingStatus, which posts it every 2 s
				// until the source is connected. The loop ends once isCheckLiveStatusAlways is
				// cleared.
				if (isCheckLiveStatusAlways)
					checkLiveStreamingStatus();
				
				break;
			case MESSAGE_NETWORK_DISCONNECT:
				
				// Unlike the UGL checks, this 3 s retry does not depend on firstAccess.
				ActivityManager activityManager2 = (ActivityManager) LiveActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> runningTasks2 = activityManager2.getRunningTasks(1);		
				ActivityManager.RunningTaskInfo rt2 = runningTasks2.get(0);
				ComponentName component2 = rt2.topActivity;
				String className2 = component2.getShortClassName();			
				
				if (className2.equals(".LiveActivity"))
				{
					HomeShareConfig.debug(TAG, "Message----MESSAGE_NETWORK_DISCONNECT");
					
					ShowToast(LiveActivity.this, R.string.network_disconect_message, Toast.LENGTH_LONG);
				}
				else {
					
					if (mHandler1 != null)
						mHandler1.sendEmptyMessageDelayed(MESSAGE_NETWORK_DISCONNECT, 3000);
					
				}
				
				break;
			case MESSAGE_FINISH_LIVEACTIVITY:			
					
				if (ugl_finish_Dialog!=null) {
					ugl_finish_Dialog.DialogCancle();
					ugl_finish_Dialog=null;
				}
				
				// The finish dialog is cancelled first so its window does not outlive the
				// activity.
				finish();	
				
				break;			
				
			case MESSAGE_NETWORK_RETRY_NEGATIVE:
				
				ActivityManager activityManager3 = (ActivityManager) LiveActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> runningTasks3 = activityManager3.getRunningTasks(1);		
				ActivityManager.RunningTaskInfo rt3 = runningTasks3.get(0);
				ComponentName component3 = rt3.topActivity;
				String className3 = component3.getShortClassName();			
				
				// If another screen is on top, giving up is dropped and nothing is retried.
				if (className3.equals(".LiveActivity"))
				{					
					if (network_Dialog != null) {
						network_Dialog.DialogCancle();
						network_Dialog = null;
					}
					
					finish();					
				}
				
				break;
			case MESSAGE_LIVE_STREAM_NETWORK_RETRY:
				HomeShareConfig.debug(TAG, "MESSAGE_LIVE_STREAM_NETWORK_RETRY---->1");
				
				ActivityManager activityManager4 = (ActivityManager) LiveActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> runningTasks4 = activityManager4.getRunningTasks(1);		
				ActivityManager.RunningTaskInfo rt4 = runningTasks4.get(0);
				ComponentName component4 = rt4.topActivity;
				String className4 = component4.getShortClassName();			
				
				if (className4.equals(".LiveActivity"))
				{
					// Acts only while the network dialog is open. It restarts polling with
					// isCheckLiveStatusAlways set back to true.
					if (network_Dialog != null) {
						network_Dialog.DialogCancle();
						network_Dialog = null;
						isCheckLiveStatusAlways = true;
						spinner.setVisibility(View.VISIBLE);
						checkLiveStreamingStatus();
											
						// 网络重试 30 秒触发一次重新获取直播流地址
						if (mHandler1 != null)
							mHandler1.sendEmptyMessageDelayed(
									MESSAGE_LIVE_STREAM_STATUS_CHECK_ALWAYS, 30000);
					}
				}
				
				
				break;
				
			case MESSAGE_LIVE_STREAM_GET_URL_FAIL:
				
				ActivityManager activityManager5 = (ActivityManager) LiveActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> runningTasks5 = activityManager5.getRunningTasks(1);		
				ActivityManager.RunningTaskInfo rt5 = runningTasks5.get(0);
				ComponentName component5 = rt5.topActivity;
				String className5 = component5.getShortClassName();			
				
				if (className5.equals(".LiveActivity"))
				{
					
					HomeShareConfig.debug(TAG, "Message----MESSAGE_LIVE_STREAM_GET_URL_FAIL");
					
					// Shown once, until a retry or give-up message clears network_Dialog.
					if (network_Dialog == null) {
						network_Dialog = new CustomDialog(LiveActivity.this, "hello", "hello");
						network_Dialog.ShowDialogType(CustomDialog.NETWORK_DISCONNECT);
					}
					
				}
				else {
					
					HomeShareConfig.debug(TAG, "Message----MESSAGE_LIVE_STREAM_GET_URL_FAIL not LiveActivity");
					
					if (mHandler1 != null)
						mHandler1.sendEmptyMessageDelayed(
								MESSAGE_LIVE_STREAM_GET_URL_FAIL, 3000);
				}
				
				break;
			case MESSAGE_ODVLL_SPEED_SUCCESS:   // 快速弹出成功，替换直播流地址重新播放
				HomeShareConfig.e(TAG, "LiveActivity mHandler1 MESSAGE_ODVLL_SPEED_SUCCESS");
				
				// The player is reset even when SOURCE_ODVLL_LIVE_FLAG is false; in that case it
				// is left without a source.
				mediaPlayer.reset();
				if (FactoryModeData.SOURCE_ODVLL_LIVE_FLAG) {
					
					// url itself is rewritten, so later replays use the rewritten address.
					url = FactoryModeData.replaceLiveODVLLURL(url);
					HomeShareConfig.e(TAG, url);
					Toast.makeText(mContext, url, Toast.LENGTH_SHORT).show();
					startLiveStreamPlay(url);
				}
				break;
			case MESSAGE_ODVLL_DIALOG_UNDISPLAY:    //关闭快速弹出界面
				// Closes the dialog and stops its 15 s timer. ODVLLUITask leads here.
				if (odvll_dialog != null) {
					odvll_dialog.dismiss();
					odvll_dialog.cancel();
					if (timer!=null) {
						timer.cancel();
						timer=null;
					}
				}
				break;
			case MESSAGE_ODVLL_EXCEPTION:
				String[] message=(String[])msg.obj;
				// obj must be a String[] of at least two entries. An error code of "1" means the
				// time is used up, and anything else is a connect error.
				if (message!=null&&message.length>=2) {
					HomeShareConfig.debug(TAG, "code: " + message[0] + "; errorCode: " + message[1]);					
					
					ActivityManager activityManager6 = (ActivityManager) LiveActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> runningTasks6 = activityManager6.getRunningTasks(1);		
					ActivityManager.RunningTaskInfo rt6 = runningTasks6.get(0);
					ComponentName component6 = rt6.topActivity;
					String className6 = component6.getShortClassName();			
					
					// Toasts only while this screen is on top. Otherwise the error is only logged.
					if (className6.equals(".LiveActivity"))
					{
						if (message[1].equals("1")) {
							Toast.makeText(mContext, R.string.esharing_timeover, Toast.LENGTH_LONG).show();
							
							
						}else {
							Toast.makeText(mContext, R.string.esharing_connect_error, Toast.LENGTH_LONG).show();
						}
					}
				}
				
				break;
				
			}
		}
	};


	/**
	 * Reads the intent and sets up views, Sewise and the connectivity receiver, then picks the
	 * start path from the live type. The intent extras must hold a "content" array of at least 10
	 * entries, or indexing throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.live);
		HomeShareConfig.debug(TAG, "onCreate");
		//为了加载圆角图片
		options=new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(90)).build();
		mContext=LiveActivity.this;

		mAudioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		playmode_button = (RelativeLayout)findViewById(R.id.playmode_button);
		playmode_style = (TextView)findViewById(R.id.playmode_style);
		initPlaymode();

		ugl_end = (RelativeLayout)findViewById(R.id.ugl_end);
		ugl_end_back1 = (TextView)findViewById(R.id.ugl_end_back1);
		ugl_end_back2 = (TextView)findViewById(R.id.ugl_end_back2);
		ugl_end_back3 = (TextView)findViewById(R.id.ugl_end_back3);
		title_Layout = (RelativeLayout) findViewById(R.id.title);
		live_time = (TextView)findViewById(R.id.live_time);
		live_start_time = (TextView)findViewById(R.id.live_start_time);
		// hh is the 12-hour clock, so the start time has no AM/PM marker.
		SimpleDateFormat sdf=   new SimpleDateFormat("hh:mm:ss" );       
		String   time   =   sdf.format(new   java.util.Date());
		live_start_time.setText(time);

		// getExtras() must not return null. "user" is only logged.
		String userName = this.getIntent().getExtras().getString("user");
		msgs = this.getIntent().getExtras().getStringArray("content");

		TextView shareUser = (TextView) findViewById(R.id.share_user);
		spinner = (ProgressBar)findViewById(R.id.loading);
		String phoneNum = msgs[1];
		shareUser.setText(msgs[2]);

		sharePhoto= (ImageView) findViewById(R.id.sharephoto);
		//ImageLoader使用方法
		String URL="file://"+MagpieApplication.NEW_FILE_PATH+File.separator+phoneNum+".jpg";
		imageLoader.displayImage(URL, sharePhoto,options);

		HomeShareConfig.debug(TAG, "onCreate");
		HomeShareConfig.debug(TAG, "userName="+userName);
		for(int i=0; i<msgs.length;i++){
			HomeShareConfig.debug(TAG,"msgs["+i+"]="+msgs[i]);
		}

		PhoneNum = msgs[1];
		ProgramID = msgs[4];
		AccsseID = msgs[3];
		LIVE_TYPE = msgs[9];
		//sewise资源初始化
		init(msgs[6], "live");
		// The connecting dialog stays up until onPrepared closes it.
		if (customDialog == null) {
			customDialog = new CustomDialog(this, "hello", "hello");
		}
		customDialog.ShowDialogType(CustomDialog.LIVE_CONNECTING_DIALOG);
		spinner.setVisibility(View.VISIBLE);
		isCheckLiveStatus = false;		

		// This is posted to mHandler, not mHandler1. There, what = 1 is the title auto-hide tick,
		// so this starts the 1 s title loop rather than playback.
		mHandler.sendEmptyMessageDelayed(MESSAGE_LIVE_STREMING_START_PLAY, 1000);
		// Publishes the handler for other classes. onDestroy nulls it again.
		mHandler2=mHandler1;

		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(receiver, filter);
		// Calls the receiver once directly with a null intent, before any broadcast arrives.
		receiver.onReceive(this, null);
        
		SharedPreferences odvllSharedPreferences;
		odvllSharedPreferences = getSharedPreferences("odvll", MODE_PRIVATE);
		ip = odvllSharedPreferences.getString("ip", "203.0.113.10");
		pingTestMax = odvllSharedPreferences.getInt("pingTestMax", 10);
		packetLostRate = odvllSharedPreferences.getInt("packetLostRate", 20);
		pingMinAvgTime = odvllSharedPreferences.getInt("pingMinAvgTime", 250);
		totalConnectionTimeOut=odvllSharedPreferences.getInt("totalConnectionTimeOut", 10000);
		if (customDialog == null) {
			customDialog = new CustomDialog(this, "hello", "hello");
			customDialog.ShowDialogType(CustomDialog.LIVE_CONNECTING_DIALOG);
		}
		spinner.setVisibility(View.VISIBLE);
		// With the ODVLL UGL default "off", even type "1" starts directly. Otherwise type "1"
		// starts a ping with the stored limits and sets up the player only in
		// MESSAGE_ODVLL_TESTSPEED.
		if (FactoryModeData.Default_ODVLL_UGL.equals("off")||LIVE_TYPE.equals("0")) {
			HomeShareConfig.e(TAG, "LIVE_TYPE.equals(\"0\")");
			initSurfaceView();
			
		}else if (LIVE_TYPE.equals("1")) {
			HomeShareConfig.e(TAG, "LIVE_TYPE.equals(\"1\")");
			PingUtils pingUtils = new PingUtils(ip,
					pingTestMax,totalConnectionTimeOut);
			pingUtils.startPing();
		}
		
	}
	
	/**
	 * Wires the play-mode button. A click switches between full screen and window mode,
	 * re-attaches the display and restarts playback. Focus shows the label of the mode a click
	 * will switch to.
	 */
	private void initPlaymode() {
		playmode_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Point point = MagpieApplication.getScreenSize();
				// Playback is paused before resizing and started again after setDisplay below.
				// mediaPlayer must already exist here.
				mediaPlayer.pause();
				if (screenBigBoolean) {
					

					screenBigBoolean=false;
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
							point.x * 14 / 20, point.y * 14 / 20);
					lp.leftMargin = point.x * 3 / 20;
					lp.topMargin = point.y * 3 / 20;
					surfaceView.setLayoutParams(lp);

				}else {

					screenBigBoolean=true;
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(point.x,point.y);
					HomeShareConfig.debug(TAG, "point.y----------"+point.y);
					surfaceView.setLayoutParams(lp);
				}
				mediaPlayer.setDisplay(surfaceView.getHolder());
				mediaPlayer.start();
				// The button hides after each switch. myMenuOnClick shows it again.
				playmode_button.setVisibility(View.GONE);
			}
		});

		playmode_button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (screenBigBoolean) {

						playmode_style.setText(R.string.window_mode);
					}else {

						playmode_style.setText(R.string.full_mode);
					}    
				}
			}
		});
	}
	//显示ODVLL加速对话框
	private void initLiveODVLL() {
		// Inflates a new dialog on each call and replaces timer with one that closes it after 15
		// s.
		layoutInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		odvll_view = layoutInflater.inflate(R.layout.dialog_live_odvll,null);
		odvll_speed=(Button)odvll_view.findViewById(R.id.odvll_live_speed);
		odvll_buy=(Button)odvll_view.findViewById(R.id.odvll_live_buy);
		odvll_time=(TextView)odvll_view.findViewById(R.id.odvll_time);

		// The label shows the remaining FirstPagectivity.odvllTime.
		odvll_time.setText("e\u77ac\u7275\uff1a" + FirstPagectivity.odvllTime+ "\u5206\u949f");
		odvll_dialog = new AlertDialog.Builder(new ContextThemeWrapper(LiveActivity.this,
				R.style.DialogStyle)).create();
		odvll_dialog.setCanceledOnTouchOutside(false);
		odvll_dialog.show();
		odvll_dialog.setContentView(odvll_view);

		timer = new Timer();  
		task = new ODVLLUITask();
		timer.schedule(task, 15000);//15秒后弹出按钮消失

		//点击快速弹出按钮的具体响应
		odvll_speed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Boosting only runs while there is ODVLL time left and the stream address has
				// come. Otherwise the tap does nothing and the dialog stays open.
				if (FirstPagectivity.odvllTime > 0 && url != null) {
					
					String[] url_fir = url.split(":");
					String[] url_sec = url_fir[1].split("//");
					HomeShareConfig.e(TAG,  "live_url = " + url + " url_sec="+url_sec[1]);
					// When VPH is already up, METHOD_LIVE_STARTVLL runs at once. Otherwise the service
					// first fetches ODVLL info with the same type and host.
					if (ODVLLServices.VPH_STATUS) {
						HomeShareConfig.e(TAG,  "FirstPagectivity.odvllServces.VPH_STATUS == true");
					    
						FirstPagectivity.odvllServices.setODVLLType(1, url_sec[1],
								LiveActivity.this);
					    FirstPagectivity.odvllServices
					    .runInTask(ODVLLServices.METHOD_LIVE_STARTVLL);					    
					}else{
						HomeShareConfig.e(TAG,  "FirstPagectivity.odvllServces.VPH_STATUS == false");
						FirstPagectivity.odvllServices.setODVLLType(1, url_sec[1],
								LiveActivity.this);
						FirstPagectivity.odvllServices.getODVLLInfo();
					}
					// The dialog closes only when a boost was started, and its auto-close timer
					// stops with it.
					if (odvll_dialog != null) {
						odvll_dialog.dismiss();
						odvll_dialog.cancel();
						if (timer!=null) {
							timer.cancel();
							timer=null;
						}
					}
				}				
			}
		});

		//钻石购买界面按钮的具体响应
		odvll_buy .setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the store on top. The live screen stays underneath.
				Intent intent = new Intent(LiveActivity.this,HomeShareStoreActivity.class);
				startActivity(intent);		
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			// Only a successful result for ODVLLServices.REQUEST_CODE runs METHOD_STARTOPENVPN.
			if (requestCode == ODVLLServices.REQUEST_CODE) {
				HomeShareConfig.e(TAG,"LiveActivity onActivityResult");
				FirstPagectivity.odvllServices.runInTask(ODVLLServices.METHOD_STARTOPENVPN);
			}
		}
		
	}

	/**
	 * Runs on the Timer thread, so it only posts MESSAGE_ODVLL_DIALOG_UNDISPLAY. mHandler1 is read
	 * once into a local because onDestroy may null it.
	 */
	private class ODVLLUITask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = MESSAGE_ODVLL_DIALOG_UNDISPLAY;
			Handler handler = mHandler1;
			if (handler != null) {
				handler.sendMessage(message);
			}
			if (timer!=null) {
				timer.cancel();
				timer=null;
			}
		}
	}

	/**
	 * server is "host:port". For example, "host:9000" gives host and "9000". A server string
	 * without a colon throws. The TAG parameter hides the field and is passed on to
	 * libSewise.Init.
	 */
	private void init(String server, String TAG) {
		String SeWiseIp = server.split("\\:")[0];
		String SeWisePort = server.split("\\:")[1];
		HomeShareConfig.debug(TAG, "SeWiseAddress=" + SeWiseIp + ":" + SeWisePort);
		libSewise.Init(SeWiseIp, SeWisePort, this.getApplicationContext(), TAG);
	}

	/**
	 * Polls the program status once on a new thread. A connected source leads to getliveStreamUrl.
	 * A waiting, unconnected or failed reply posts MESSAGE_NETWORK_CONNECT_FAIL after 2 s, which
	 * calls this again.
	 */
	private void checkLiveStreamingStatus() {
		new Thread() {
			public void run() {
				if (isCheckLiveStatus == false) {
					isCheckLiveStatus = true;
					ResponseGetLiveProgramURL mliveProgramInfo = libSewise
							.GetLiveProgramURL(msgs[4], msgs[3]);
					// Get the Live Program Information from the server
					if (mliveProgramInfo != null
							&& mliveProgramInfo.errorCode.type == 0) {
						HomeShareConfig.debug(TAG, "mliveProgramInfo Program Status= "
								+ mliveProgramInfo.Record_status);
						HomeShareConfig.debug(TAG, "mliveProgramInfo Stream Source Status= "
								+ mliveProgramInfo.Stream_status);
						//流媒体服务器已连接
						if (mliveProgramInfo.Stream_status == STRAMING_SOURCE_STATUS_CONNECTED) {
							HomeShareConfig.debug(TAG, "mliveProgramInfo SourceID= "
									+ mliveProgramInfo.Stream_sourceid);
							HomeShareConfig.debug(TAG, "mliveProgramInfo Record_name= "
									+ mliveProgramInfo.Record_name);
							HomeShareConfig.debug(TAG, "mliveProgramInfo Stream_http= "
									+ mliveProgramInfo.Stream_http);
							HomeShareConfig.debug(TAG, "mliveProgramInfo Stream_m3u8= "
									+ mliveProgramInfo.Stream_m3u8);
							HomeShareConfig.debug(TAG, "mliveProgramInfo Stream_rtmp= "
									+ mliveProgramInfo.Stream_rtmp);
							HomeShareConfig.debug(TAG, "mliveProgramInfo Stream_rtsp= "
									+ mliveProgramInfo.Stream_rtsp);
							// The URL fetch is skipped once the always-check has stopped, so an
							// interrupted stream is not restarted.
							if (isCheckLiveStatusAlways) {
								getliveStreamUrl(mliveProgramInfo);
							}

						} else if (mliveProgramInfo.Stream_status == STRAMING_SOURCE_STATUS_WAIT_CONNECT) {
							HomeShareConfig.debug(TAG,
									"mliveProgramInfo.Stream_status======="
											+ mliveProgramInfo.Stream_status);
							if (mHandler1 != null)
								mHandler1.sendEmptyMessageDelayed(
										MESSAGE_NETWORK_CONNECT_FAIL, 2000);
						} else if (mliveProgramInfo.Stream_status == STRAMING_SOURCE_STATUS_NOT_CONNECTED) {
							HomeShareConfig.debug(TAG,
									"mliveProgramInfo.Stream_status======="
											+ mliveProgramInfo.Stream_status);
							if (mHandler1 != null)
								mHandler1.sendEmptyMessageDelayed(
										MESSAGE_NETWORK_CONNECT_FAIL, 2000);
						} else if (mliveProgramInfo.Record_name != null
								&& mliveProgramInfo.Stream_sourceid == null) {
							HomeShareConfig.debug(TAG,
									"mliveProgramInfo.Stream_sourceid="
											+ mliveProgramInfo.Stream_sourceid);
							
							if (mHandler1 != null)
								mHandler1.sendEmptyMessageDelayed(
										MESSAGE_NETWORK_CONNECT_FAIL, 2000);

						}

					} else {
						HomeShareConfig.debug(TAG, "mliveProgramInfo=======" + mliveProgramInfo);
						
						if (mHandler1 != null) {
							mHandler1.sendEmptyMessageDelayed(
									MESSAGE_NETWORK_CONNECT_FAIL, 2000);
						}
					}

					isCheckLiveStatus = false;
				}

			}
		}.start();

	}

	/**
	 * One status poll after a UGL stop. A connected source reposts MESSAGE_UGL_STOP_DATA in 2 s. A
	 * waiting or unconnected source, or a failed call, shows the end screen through
	 * MESSAGE_LIVE_STREAM_STATUS_CHECK_STOP_UGL and clears isCheckLiveStatusAfterUGL, which turns
	 * later calls into no-ops.
	 */
	private void checkLiveStreamingStatusAfterUGLStop() {
		new Thread() {
			public void run() {
				if (isCheckLiveStatusAfterUGL) {
					isCheckLiveStatusAfterUGL = true;
					ResponseGetLiveProgramURL mliveProgramInfo = libSewise
							.GetLiveProgramURL(msgs[4], msgs[3]);
					// Get the Live Program Information from the server
					if (mliveProgramInfo != null
							&& mliveProgramInfo.errorCode.type == 0) {
						HomeShareConfig.debug(TAG, "mliveProgramInfo Program Status= "
								+ mliveProgramInfo.Record_status);
						HomeShareConfig.debug(TAG, "mliveProgramInfo Stream Source Status= "
								+ mliveProgramInfo.Stream_status);

						if (mliveProgramInfo.Stream_status == STRAMING_SOURCE_STATUS_CONNECTED) {

							if (mHandler1 != null)
								mHandler1.sendEmptyMessageDelayed(
										MESSAGE_UGL_STOP_DATA, 2000);

						}else if (mliveProgramInfo.Stream_status == STRAMING_SOURCE_STATUS_WAIT_CONNECT) {
							if (mHandler1 != null)
								mHandler1.obtainMessage(
										MESSAGE_LIVE_STREAM_STATUS_CHECK_STOP_UGL).sendToTarget();
							isCheckLiveStatusAfterUGL = false;
						} else if (mliveProgramInfo.Stream_status == STRAMING_SOURCE_STATUS_NOT_CONNECTED) {
							HomeShareConfig.debug(TAG, "checkLiveStreamingStatusSTOP----->STOP");
							if (mHandler1 != null)
								mHandler1.obtainMessage(
										MESSAGE_LIVE_STREAM_STATUS_CHECK_STOP_UGL).sendToTarget();
							isCheckLiveStatusAfterUGL = false;
						} 
					} else {
						
						HomeShareConfig.debug(TAG, "mliveProgramInfo.errorCode.type="
								+ (mliveProgramInfo != null ? mliveProgramInfo.errorCode.type : "null"));
						if (mHandler1 != null)
							mHandler1.obtainMessage(
									MESSAGE_LIVE_STREAM_STATUS_CHECK_STOP_UGL).sendToTarget();
						isCheckLiveStatusAfterUGL = false;
					}

				}

			}
		}.start();

	}
	
	/**
	 * Long-running health check that repeats every 15 s while the source is connected. A waiting
	 * or unconnected source posts the interrupt message; a failed call posts
	 * MESSAGE_LIVE_STREAM_GET_URL_FAIL. Both clear isCheckLiveStatusAlways, which ends this loop
	 * and the URL fetches until a network retry.
	 */
	private void checkLiveStreamingStatusAlways() {
		new Thread() {
			public void run() {

				if (isCheckLiveStatusAlways) {
					isCheckLiveStatusAlways = true;
					ResponseGetLiveProgramURL mliveProgramInfo = libSewise
							.GetLiveProgramURL(msgs[4], msgs[3]);
					// Get the Live Program Information from the server
					if (mliveProgramInfo != null
							&& mliveProgramInfo.errorCode.type == 0) {
						HomeShareConfig.debug(TAG, "Always-->mliveProgramInfo Program Status= "
								+ mliveProgramInfo.Record_status);
						HomeShareConfig.debug(TAG, "Always-->mliveProgramInfo Stream Source Status= "
								+ mliveProgramInfo.Stream_status);

						if (mliveProgramInfo.Stream_status == STRAMING_SOURCE_STATUS_CONNECTED) {
							
							if (mHandler1 != null)
								mHandler1.sendEmptyMessageDelayed(
										MESSAGE_LIVE_STREAM_STATUS_CHECK_ALWAYS, 15000);

						}else if (mliveProgramInfo.Stream_status == STRAMING_SOURCE_STATUS_WAIT_CONNECT) {
							HomeShareConfig.debug(TAG, "checkLiveStreamingStatusAlways----->STRAMING_SOURCE_STATUS_WAIT_CONNECT");
							if (mHandler1 != null)
								mHandler1.obtainMessage(MESSAGE_LIVE_STREAM_STATUS_CHECK_INTERRUPT_UGL).sendToTarget();
							
							isCheckLiveStatusAlways = false;
						} else if (mliveProgramInfo.Stream_status == STRAMING_SOURCE_STATUS_NOT_CONNECTED) {
							HomeShareConfig.debug(TAG, "checkLiveStreamingStatusAlways----->STRAMING_SOURCE_STATUS_NOT_CONNECTED");
							if (mHandler1 != null)
								mHandler1.obtainMessage(MESSAGE_LIVE_STREAM_STATUS_CHECK_INTERRUPT_UGL).sendToTarget();
									
							isCheckLiveStatusAlways = false;
						} 
					} else {
						HomeShareConfig.debug(TAG, "Always-->mliveProgramInfo Stream Source Status= "
								+ (mliveProgramInfo != null ? mliveProgramInfo.Stream_status : "null"));
						HomeShareConfig.debug(TAG, "Always-->mliveProgramInfo.errorCode.type="
								+ (mliveProgramInfo != null ? mliveProgramInfo.errorCode.type : "null"));
						//弹出网络重置对话框
						if (mHandler1 != null)
							mHandler1.obtainMessage(MESSAGE_LIVE_STREAM_GET_URL_FAIL).sendToTarget();
						
						isCheckLiveStatusAlways = false;
					}

				}

			}
		}.start();

	}
	
	/**
	 * Loads mPlayURL and starts it asynchronously; a null URL is ignored. On any of the listed
	 * exceptions the trace is printed, playback does not start and the connecting dialog stays.
	 */
	private void startLiveStreamPlay(String mPlayURL) {

		if (mPlayURL != null)

		{
			try {
				
				mediaPlayer.reset();
				mediaPlayer.setDataSource(mPlayURL);
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {

						// 关闭加载对话框
						if (customDialog != null) {
							customDialog.DialogCancle();
							customDialog = null;
						}
						// Playback starts only once preparation is complete. Closing the
						// connecting dialog first leaves the video visible.
						mediaPlayer.start();
						if (timingBegins) {//只在首次加载是计时。
							uiHandler.sendEmptyMessageDelayed(1, 1000);
							timingBegins=false;
						}
						
					}
				});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs on the status thread. The sourceid slice is only logged. The request uses
	 * Stream_sourceid and msgs[3], asking for m3u8 on one device model and http on every other.
	 */
	private void getliveStreamUrl(ResponseGetLiveProgramURL mProgramInfo) {

		int SourceIdIndex = mProgramInfo.Stream_http.indexOf("sourceid=");
		String SourceId = mProgramInfo.Stream_http.substring(SourceIdIndex,
				SourceIdIndex + 8);
		HomeShareConfig.debug(TAG, "getliveStreamUrl SourceId= " + SourceId);
		
		if(getDeviceMode().equals("LeTVX60"))
		{
			mRespondliveStreamURL = libSewise.GetLiveStreamURL(
					mProgramInfo.Stream_sourceid, msgs[3], "m3u8");
		} else
		{
			mRespondliveStreamURL = libSewise.GetLiveStreamURL(
					mProgramInfo.Stream_sourceid, msgs[3], "http");
		}

		// Playback is posted only while the always-check is active. A reply arriving after an
		// interrupt is stored in url but not played.
		if (mRespondliveStreamURL != null
				&& mRespondliveStreamURL.errorCode.type == 0) {
			url = mRespondliveStreamURL.stream_url;
			HomeShareConfig.debug(TAG, "getliveStreamUrl liveStreamURL= "
					+ mRespondliveStreamURL.stream_url);
			if (mHandler1 != null) {
				HomeShareConfig.debug(TAG, "getliveStreamUrl Handler send");
				if (isCheckLiveStatusAlways)
					mHandler1.obtainMessage(MESSAGE_LIVE_STREMING_START_PLAY, mRespondliveStreamURL.stream_url).sendToTarget();
			}
		}


	}
	
	private String getDeviceMode()
	{
		String PhoneModel = android.os.Build.MODEL;
		HomeShareConfig.debug(TAG, "getDeviceMode: PhoneModel = " + PhoneModel);
		return PhoneModel;

	}

	/**
	 * Called once per second from uiHandler. timeUsed holds the same hh:mm:ss text that
	 * updateClockUI shows.
	 */
	public void addTimeUsed() {
		timeUsedInSec++;
		timeUsed = getHour() + ":" + getMin() + ":" + getSec();
	}

	private void updateClockUI() {

		live_time.setText("(" + getHour() + ":" + getMin() + ":" + getSec() + ")");

	}

	/**
	 * Each part is padded to two digits. For example, 3725 s gives 01, 02 and 05. Hours above 99
	 * print in full.
	 */
	public CharSequence getHour() {
		int hour = timeUsedInSec / 3600;
		return (hour < 10) ? "0" + hour : String.valueOf(hour);
	}

	public CharSequence getMin() {
		int min = timeUsedInSec / 60 % 60;
		return (min < 10) ? "0" + min : String.valueOf(min);
	}

	public CharSequence getSec() {
		int sec = timeUsedInSec % 60;
		return (sec < 10) ? "0" + sec : String.valueOf(sec);
	}


	/**
	 * Back or Escape must be pressed twice within 3 s to leave: the first press shows a toast and
	 * records the time. Menu opens the play-mode or ODVLL control and still reaches
	 * super.onKeyDown, because it matches none of the later branches.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode==KeyEvent.KEYCODE_ESCAPE||keyCode==KeyEvent.KEYCODE_BACK) {

			if ((System.currentTimeMillis() - mExitTime) > 3000) {
				Toast.makeText(this, R.string.live_exit, Toast.LENGTH_SHORT)
				.show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			if (keyCode ==KeyEvent.KEYCODE_MENU) {
				myMenuOnClick();
			}
			// Enter or the centre key toggles the title bar and records the choice in visible for
			// the auto-hide tick.
			if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				if (title_Layout != null)
					if (title_Layout.getVisibility() == View.VISIBLE){
						title_Layout.setVisibility(View.GONE);
						visible = false;
					}
					else{
						title_Layout.setVisibility(View.VISIBLE);
						visible = true;
					}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				// Up and down change the music stream volume and show the system volume UI.
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
			}else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		}

		return handled;
	}

	/**
	 * Size changes need no handling, because layout params set the surface size.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {}

	public void surfaceCreated(SurfaceHolder holder) {

		HomeShareConfig.debug(TAG, "surfaceCreated");
		// A surface created again, after another screen was on top, only takes the player's video.
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(holder);
		} else {
			initMediaPlayer();
		}
	}

	/**
	 * Creates the player once, then attaches the listeners and the current surfaceHolder on each
	 * call.
	 */
	private void initMediaPlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		HomeShareConfig.debug(TAG, "media play is init");

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setDisplay(surfaceHolder);


		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() { 
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				HomeShareConfig.debug(TAG,String.valueOf(what));
				HomeShareConfig.debug(TAG,String.valueOf(extra));
				// Buffering end hides the spinner. Buffering start shows it and, for type "1",
				// opens the ODVLL dialog the first time only, since odvll_dialog stays set
				// afterwards.
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
				{	
					dismissProgressDialog();
				}
				else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START && spinner != null)
				{
					spinner.setVisibility(View.VISIBLE);
					if (odvll_dialog == null&&LIVE_TYPE.equals("1")) {
						initLiveODVLL();
					}
				}
				return false;
			} 
		});  

		mediaPlayer.setOnCompletionListener(this);

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {           
			@Override
			public boolean onError(MediaPlayer mp, int arg1, int arg2) {
				// reset() leaves the player idle until a new URL is set. Returning false makes
				// MediaPlayer call onCompletion as well.
				mp.reset();    
				return false;
			}
		});

		// Each call starts a status poll and schedules another always-check in 30 s.
		checkLiveStreamingStatus();		
		
		if (mHandler1 != null)
			mHandler1.sendEmptyMessageDelayed(
					MESSAGE_LIVE_STREAM_STATUS_CHECK_ALWAYS, 30000);

	}



	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The callback stays, so a recreated surface is handed to the player in surfaceCreated.
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume are paired through the isAnalyze flag.
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
		HomeShareConfig.debug(TAG, "onPause");
	}

	/**
	 * Drops a pending start, pauses and remembers the position, and marks through firstAccess that
	 * the screen has been stopped once. That mark turns on the 3 s retry of the stop-UGL check.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mHandler1 != null) {
			mHandler1.removeMessages(MESSAGE_LIVE_STREMING_START_PLAY);
		}
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			position = mediaPlayer.getCurrentPosition();
			isPause = true;
			HomeShareConfig.debug(TAG, "mediaPlayer pause");
		}

		HomeShareConfig.debug(TAG, "onStop");
		firstAccess = false;
	}
  
	/**
	 * Resumes from the saved position only if onStop paused the player.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
		HomeShareConfig.debug(TAG, "onResume");
		
		
		
		if (isPause && mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.seekTo(position);
			
			mediaPlayer.start();
			isPause = false;
		} 

			
	}

	/**
	 * Finds the surface and registers this activity as its callback; surfaceCreated then builds or
	 * re-attaches the player. Type "0" starts in window mode.
	 */
	private void initSurfaceView() {
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		surfaceHolder = surfaceView.getHolder();

		if (LIVE_TYPE.equals("0")) {
			Point point = MagpieApplication.getScreenSize();
			screenBigBoolean=false;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					point.x * 14 / 20, point.y * 14 / 20);
			lp.leftMargin = point.x * 3 / 20;
			lp.topMargin = point.y * 3 / 20;
			surfaceView.setLayoutParams(lp);

		}
		
		surfaceHolder.addCallback(this);
	}


	/**
	 * Clock and play-mode handler on the main thread. timer2's task posts to it from its own
	 * thread.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			default:
				break;
			// One tick per second for the elapsed clock. MESSAGE_HIDE_PLAYMODE hides the play mode
			// button.
			case 1:
				addTimeUsed();
				updateClockUI();
				uiHandler.sendEmptyMessageDelayed(1, 1000);
				break;
			case MESSAGE_HIDE_PLAYMODE:
				playmode_button.setVisibility(View.GONE);
				break;
			}
		}
	};

	//标题栏显示5秒后自动隐藏
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// visible_time counts ticks while the title was shown by Enter. On the 5th tick
				// the title hides and the count resets, so a title shown at 0 s hides at about 5
				// s. The tick reposts every second either way.
				if (title_Layout.getVisibility() == View.VISIBLE) {
					if (visible) {
						visible_time++;
					} else {
						visible_time = 0;
					}
					if (visible_time == 5) {
						title_Layout.setVisibility(View.GONE);
						visible_time = 0;
					}
				}
				mHandler.sendEmptyMessageDelayed(1, 1000);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * Clears pending handler work, stops ODVLL, closes the dialogs and the timer, releases the
	 * player and unregisters the receiver. It then nulls the handlers and the context so
	 * background threads stop posting.
	 */
	@Override
	protected void onDestroy() {
		mHandler1.removeMessages(MESSAGE_LIVE_STREMING_START_PLAY);
		mHandler1.removeMessages(MESSAGE_UGL_STOP_DATA);
		// MESSAGE_HIDE_PLAYMODE has the same value as MESSAGE_LIVE_STREAM_STATUS_CHECK_STOP_UGL,
		// so on mHandler1 this removes pending stop-UGL checks.
		mHandler1.removeMessages(MESSAGE_HIDE_PLAYMODE);
		mHandler1.removeMessages(MESSAGE_LIVE_STREAM_STATUS_CHECK_ALWAYS);
		mHandler1.removeMessages(MESSAGE_NETWORK_CONNECT_FAIL);
		// The title auto-hide and the elapsed clock reschedule themselves every second.
		mHandler.removeMessages(1);
		uiHandler.removeMessages(1);
		dismissProgressDialog();
		if (FirstPagectivity.odvllServices != null) {
			FirstPagectivity.odvllServices
			.runInTask(ODVLLServices.METHOD_STOP_ODVLL);
		}
		if (customDialog != null) {
			customDialog.DialogCancle();
			customDialog = null;
		}
		
		if (network_Dialog != null) {
			network_Dialog.DialogCancle();
			network_Dialog = null;
		}
		
		if (ugl_finish_Dialog!=null) {
			ugl_finish_Dialog.DialogCancle();
			ugl_finish_Dialog=null;
		}

		if (odvll_dialog != null) {
			odvll_dialog.dismiss();
		}
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
		HomeShareConfig.debug(TAG, "onDestroy");
		if (mediaPlayer!=null) {
			if (mediaPlayer.isPlaying())
			{		
				mediaPlayer.stop();
				
			}
			// release() frees the decoder. The field is nulled so surfaceCreated and onResume skip
			// the player.
			mediaPlayer.release();
			mediaPlayer = null;
		}	
	


		this.unregisterReceiver(receiver);

		// Polling threads and ODVLLUITask check mHandler1 for null before posting, so this stops
		// their follow-up messages.
		mHandler1 = null;
		mHandler2 = null;
		
		mContext=null;
				
		super.onDestroy();
	}

	/**
	 * Reuses one Toast so that a new message replaces the shown one instead of queueing.
	 * runOnUiThread makes it callable from any thread. context is used only when the first Toast
	 * is created.
	 */
	public void ShowToast(final Context context,final int resID, final int duration) {

		runOnUiThread(new Runnable() {
		@Override
		public void run() {
			if(mToast != null){
				mToast.cancel();
				mToast.setText(resID);
				mToast.setDuration(duration);
			}else{

				mToast = Toast.makeText(context, resID, duration);
			}
			mToast.show();
		}
	});
}

	@Override
	public void onBackPressed() {
		//退出时关闭Toast
		if (mToast!=null) {
			mToast.cancel();
		}
		// Stops the ODVLL dialog's close timer so its task does not post after leaving.
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
		super.onBackPressed();
	}




	/**
	 * Only logs. It is also reached after onError returns false.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		HomeShareConfig.debug(TAG, "onCompletion------->onCompletion");

	}

	/**
	 * Hides only the spinner. The connecting dialog is closed separately in onPrepared.
	 */
	private void dismissProgressDialog(){
		if (spinner != null)
		    spinner.setVisibility(View.GONE);

	}

	/**
	 * Type "0" shows and focuses the play-mode button and restarts a 5 s timer that hides it.
	 * Cancelling the old timer2 first gives each press a full 5 s. Type "1" opens a new ODVLL
	 * dialog.
	 */
	public void myMenuOnClick() {
		HomeShareConfig.debug(TAG, "MyOnclick-------------");
		if (LIVE_TYPE.equals("0")) {
			playmode_button.setVisibility(View.VISIBLE);
			playmode_button.requestFocus();
			if (timer2 != null) {
				timer2.cancel();
			}
			timer2 = new Timer();  
			timer2.schedule(new TimerTask() {
				@Override
				public void run() {
					uiHandler.sendEmptyMessage(MESSAGE_HIDE_PLAYMODE);
				}
			}, 5000);
		}else if (LIVE_TYPE.equals("1")) {
			initLiveODVLL();
			HomeShareConfig.e(TAG, "MenuOnClick() LIVE_TYPE.equals(1)");
		}
		
	}
}
