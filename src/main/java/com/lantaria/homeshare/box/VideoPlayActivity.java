/*
 * Plays one shared video in a VideoView after ICVURLParser turns the "url" extra into a current
 * progressive address, and shows a bottom PopupWindow with the title, a seek bar, elapsed and
 * total time, and a play-state icon that hides itself 4 seconds after the last key. Remote keys
 * pause or resume, step 3 seconds, and change music volume. Long presses inside the popup start
 * threads that post 600 ms steps to mHandlefow or mHandlebfw until key up clears fwtag or bwtag.
 * Lifecycle callbacks and worker threads share playFlag, isPause and currentPosition: onPause
 * saves the position and pauses, and onResume either resumes at that position or loads the URL
 * again. When the factory ODVLL option is "on", a dialog hands its buttons to
 * FirstPagectivity.odvllServices or the store, and MESSAGE_LOAD_VIDEO_DISPLAY on mHandle reloads
 * the URL and resumes where playback was. In slideshow mode the parent SliderShow is notified when
 * this page starts and when its video ends.
 */
package com.lantaria.homeshare.box;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lantaria.homeshare.factorymode.FactoryModeData;
import com.lantaria.homeshare.store.HomeShareStoreActivity;
import com.lantaria.homeshare.utils.DensityUtil;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.homeshare.utils.ICVURLParser;
import com.lantaria.homeshare.utils.RESTLoader;
import com.lantaria.icv.module.ResponseGetShareDownloadURL;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayActivity extends Activity implements LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>
, MediaPlayer.OnCompletionListener {

    /**
     * Bundle keys that onCreateLoader requires; if either is missing, no loader is created.
     */
    private static final String ARGS_URI = "net.example.android.restloadertutorial.ARGS_URI";
    private static final String ARGS_PARAMS = "net.example.android.restloadertutorial.ARGS_PARAMS";
    private static final int LOADER_TWITTER_SEARCH = 1;
    private static String TAG = "VideoPlayActivity";
    private VideoView videoView = null;

    /**
     * Address taken from the "url" extra; loadURLAndPlay passes it to the parser on every load
     * rather than playing it directly.
     */
    String video_url;
    String requestUrl = HomeShareConfig.VideoPlayActivityRequestUrl;
    /**
     * True once a video is prepared or started from a key; DelayThread and both seek threads loop
     * only while it stays true, so clearing it in onPause, onCompletion or onDestroy ends them.
     */
    private boolean playFlag = false;
    private Handler mHandler = new Handler();
    /**
     * Holds the pending cancleRunnable; every key interaction removes it and posts it again 4000
     * ms later, so the popup hides 4 seconds after the last key, not after the first.
     */
    private Handler cancleHandler = new Handler();
    private Toast toast;
    private boolean isPlayNow = true;
    private PopupWindow mPopupWindow;
    private View sub_view;
    private String video_name;
    private TextView video_title;
    private TextView video_duration;
    private SeekBar sBar;
    private ImageView imageplay;
    /**
     * Position of this page inside the parent SliderShow, from the "activity_id" extra (default
     * 0); it is passed to the parent and compared with the parent's current selection in onResume.
     */
    private int slidershowActivityId = 0;
    private final int PLAY_MODE_SINGLE = 0;
    private final int PLAY_MODE_MUTIPLE = 1;
    private final int PLAY_MODE_SLIDERSHOW = 2;
    /**
     * Read from the "playmode" extra; the only value tested anywhere below is
     * PLAY_MODE_SLIDERSHOW, which adds the pause/play toasts, the parent notifications and the
     * stop-on-completion path.
     */
    private int mPlayMode = PLAY_MODE_SINGLE;

    /**
     * Saved by onPause only while the video was playing, and used by onResume to seek back before
     * starting.
     */
    private int currentPosition ;
    /**
     * Set only when onPause interrupted playback; it makes onResume pick resume-in-place instead
     * of a fresh loadURLAndPlay, and is cleared once that resume happens.
     */
    private boolean isPause = false;
    private ProgressBar spinner = null;
    private ICVURLParser icvurlParser;
    private long thisEventTime;
    private String final_video_url;
    /**
     * Gates showing the popup from key handlers, because showAtLocation needs an attached window;
     * set on attach and resume, cleared when a playing video is paused, when a slideshow video
     * ends and on destroy.
     */
    private boolean ActivityRun=false;
    /**
     * Static, so it is shared by all instances; when true, onLoadFinished plays final_video_url
     * instead of the loader's data, and onDestroy resets it to false.
     */
    public static boolean video_newshare = false;
    AudioManager mAudioManager;
	/**
	 * Cleared by MESSAGE_LOAD_VIDEO_DISPLAY together with saving odvllCurrentPostion; the next
	 * loadURLAndPlay then seeks to that position before starting and sets the flag back to true,
	 * so only that one reload resumes mid-way.
	 */
	private boolean odvllflag = true;
	private int odvllCurrentPostion = 0;
	private LayoutInflater layoutInflater;
	private View odvll_layout;
	private Button odvll_speed;
	private Button odvll_buy;
	private Dialog odvll_dialog;
	private TextView odvll_time;
	/**
	 * Gates the analytics agent calls in onResume and onPause; nothing in this class changes it
	 * from true.
	 */
	private Boolean isAnalyze = true;
	public static int networkType;
	/**
	 * Static reference to mHandle, assigned in onCreate, so it points at the handler of the most
	 * recently created instance.
	 */
	public static Handler odvllHandler;
	/**
	 * Created in initVideoODVLL to run task once after 15000 ms; cancelled when the reload message
	 * arrives, on back and on destroy.
	 */
	private Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.videoplay);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// The dialog is built here only when the factory setting is exactly "on"; otherwise
		// odvll_dialog and timer stay null, which onDestroy and onBackPressed check before use.
		if (FactoryModeData.Default_ODVLL_UGC.equals("on")) {
			initVideoODVLL();
		} else {
			HomeShareConfig.e(TAG, "FactoryModeData.Default_ODVLL_UGC != ON");
		}


        // The launching intent must carry extras, since getExtras() returns null when there are
        // none and every read below would then throw.
        video_url = this.getIntent().getExtras().getString("url");
        isPlayNow = this.getIntent().getExtras().getBoolean("isplay",true);
        slidershowActivityId = this.getIntent().getExtras().getInt("activity_id",0);
        mPlayMode = this.getIntent().getExtras().getInt("playmode",0);
        HomeShareConfig.debug(TAG, "onCreate mPlayMode= "+ mPlayMode);
        HomeShareConfig.debug(TAG, "onCreate isPlayNow= "+ isPlayNow);
        HomeShareConfig.debug(TAG, "onCreate slidershowActivityId= "+ slidershowActivityId);
        HomeShareConfig.debug(TAG, "mine URL is : " + video_url);
        // video_name has to be read before initPopuWindow, which ellipsizes it into the title
        // view.
        video_name = getIntent().getExtras().getString("title");
        spinner = (ProgressBar)findViewById(R.id.loading);
		odvllHandler = mHandle;
        // The popup is built here, binding imageplay, video_title, video_duration and sBar, before
        // onResume starts loading; the key handlers and mHandle use these views without null
        // checks.
        initPopuWindow(R.layout.video_menu);
    }

	/**
	 * Inflates the ODVLL dialog, shows it so that only its buttons close it, and schedules task to
	 * dismiss it after 15 seconds if nothing else does.
	 */
	private void initVideoODVLL() {
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		odvll_layout = layoutInflater.inflate(R.layout.dialog_live_odvll,null);
		odvll_speed = (Button)odvll_layout.findViewById(R.id.odvll_live_speed);
		odvll_buy = (Button)odvll_layout.findViewById(R.id.odvll_live_buy);
		odvll_time = (TextView)odvll_layout.findViewById(R.id.odvll_time);
		// The label joins fixed text with the current FirstPagectivity.odvllTime value, read once
		// when the dialog is built.
		odvll_time.setText("e瞬牵："+FirstPagectivity.odvllTime+"分钟");
		odvll_dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DialogStyle)).create();
		odvll_dialog.setCanceledOnTouchOutside(false);
		odvll_dialog.show();
		// The custom layout is set after show(), when the AlertDialog has already installed its
		// own content, so this layout replaces it.
		odvll_dialog.setContentView(odvll_layout);
		timer = new Timer();
		timer.schedule(task, 15000);

		odvll_speed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button does nothing while FirstPagectivity.odvllTime is zero or less.
				if(FirstPagectivity.odvllTime > 0){
					SharedPreferences factoryPreferences = getSharedPreferences("factorymode", Activity.MODE_PRIVATE);
					// The stored ICVServer value has the form host:port and only the part before
					// the first colon is passed on, so "server:8080" yields "server"; the first
					// FactoryModeData.ICVServer entry is used when nothing is stored.
					String[] icvServerParts = factoryPreferences.getString("ICVServer", FactoryModeData.ICVServer[0]).split(":");
					HomeShareConfig.e(TAG, "VIDEO_URL = "+icvServerParts[0]);
					// Both branches set the same ODVLL type and host; VPH_STATUS only decides
					// whether METHOD_STARTUSERODVLL runs at once or getODVLLInfo is called
					// instead.
					if(ODVLLServices.VPH_STATUS){
						FirstPagectivity.odvllServices.setODVLLType(0, icvServerParts[0], VideoPlayActivity.this);
						FirstPagectivity.odvllServices.runInTask(ODVLLServices.METHOD_STARTUSERODVLL);
					}else{
						FirstPagectivity.odvllServices.setODVLLType(0, icvServerParts[0], VideoPlayActivity.this);
						FirstPagectivity.odvllServices.getODVLLInfo();
					}
				}
			}
		});
		odvll_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VideoPlayActivity.this, HomeShareStoreActivity.class);
				startActivity(intent);
			}
		});

	}
	/**
	 * Created on the main thread during construction, so messages posted from DelayThread and task
	 * are handled on the UI thread, where the views may be touched.
	 */
	public Handler mHandle = new Handler(){
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case MESSAGE_UPDATE_VIDEO_DISPLAY_INFOMATION:
				// DelayThread posts this every 300 ms while playFlag holds; the update is skipped
				// if playback stopped between the post and its handling.
				if((videoView != null) && playFlag){
					int position = videoView.getCurrentPosition();
					int mMax = videoView.getDuration();
					int sMax = sBar.getMax();
					// The bar position is scaled from milliseconds to the bar's range, so 45000 ms
					// of 180000 ms on a bar with max 100 gives 25; a zero duration, before it is
					// known, leaves the bar where it is.
					if(mMax != 0){
						sBar.setProgress(position * sMax / mMax);
					}

					// Only minutes and seconds are formatted, so times past an hour wrap: 3725000
					// ms shows as 02:05.
					SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
					String Duration = sdf.format(new Date(mMax));
					String play_Duration = sdf.format(new Date(position));
					video_duration.setText(play_Duration+"/"+Duration);
				}
				break;
			// Needs videoView already set by a completed loadURLAndPlay; it saves the position,
			// clears odvllflag so the reload seeks back to it, then closes the dialog and stops
			// the 15 second timer.
			case MESSAGE_LOAD_VIDEO_DISPLAY:
				odvllflag = false;
				odvllCurrentPostion = videoView.getCurrentPosition();
				loadURLAndPlay();
				odvll_dialog.cancel();
				timer.cancel();
				break;

			// Posted by task when the 15 seconds pass; it only closes the dialog and leaves
			// playback untouched.
			case MESSAGE_LOAD_VIDEO_UNDISPLAY:
				odvll_dialog.cancel();
				break;
		}
	}
};

	/**
	 * Codes for mHandle only; MESSAGE_FOW and MESSAGE_BFW reuse the values 0 and 1, but they go to
	 * other handlers, so they do not collide.
	 */
	public static final int MESSAGE_UPDATE_VIDEO_DISPLAY_INFOMATION = 0;
	public static final int MESSAGE_START_VIDEO_DISPLAY = 1;
	public static final int MESSAGE_LOAD_VIDEO_DISPLAY = 2;
	public static final int MESSAGE_LOAD_VIDEO_UNDISPLAY = 3;

	/**
	 * Runs on the Timer's own thread, which is why it posts to mHandle instead of touching the
	 * dialog, and then cancels the timer so it fires once.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = MESSAGE_LOAD_VIDEO_UNDISPLAY;
			mHandle.sendMessage(message);
			timer.cancel();
		}
	};


    /**
     * Shows the spinner, then asks a fresh ICVURLParser for the current progressive address of
     * video_url; playback setup happens in the callback, and on failure the spinner is hidden and,
     * if no address came back, the activity closes.
     */
    public void loadURLAndPlay(){
        HomeShareConfig.debug(TAG,"loadURLAndPlay:video_url=" + video_url);

        // show the whirling wheel, waiting for the parser completed
        spinner.setVisibility(View.VISIBLE);

        // 1. get latest url
        icvurlParser = new ICVURLParser();
        icvurlParser.getProgressiveURL(video_url,new ICVURLParser.ParseIcvURLListener() {
            public void onParseCompleted(ResponseGetShareDownloadURL response) {
                // A zero error type is the only case that reaches playback; any other type goes to
                // the error branch.
                if(response.errorCode.type == 0) {
                    String progressiveURL = response.shareDownloadURL;

                    // 2. We have the latest url, start to play
                    if (videoView == null) {
                        // The view is looked up once and reused by later reloads.
                        videoView = (VideoView) VideoPlayActivity.this.findViewById(R.id.video_view);
                    }

                    videoView.setOnCompletionListener(VideoPlayActivity.this);
                    videoView.setVideoURI(Uri.parse(progressiveURL));
                    // When the media is ready the spinner is hidden, the popup is shown with its 4
                    // second auto-hide, and the 300 ms progress updates are started.
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            // dissmiss the progress dialog
                            dismissProgressDialog();

                            // show the info menu
                            showPopupWindow();
                            // be ready to play
                            startProgressUpdate();
                            playFlag = true;
							// On a buffering start the ODVLL dialog is built if none exists yet
							// and the factory setting is "on"; returning false leaves the info
							// event unconsumed.
							mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
								@Override
								public boolean onInfo(MediaPlayer mp, int what, int extra) {
									if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START){
										if(odvll_dialog == null){
											if (FactoryModeData.Default_ODVLL_UGC.equals("on")) {
												initVideoODVLL();
											} else {
												HomeShareConfig.e(TAG, "FactoryModeData.Default_ODVLL_UGC != ON");
											}

										}
									}
									return false;
								}
							});
                        }
                    });


					// VideoView keeps a start or seek requested before preparation and applies it
					// once prepared, so these calls are valid right after setVideoURI.
					if(odvllflag)
					 videoView.start();
					else{
						 odvllflag = true;
						videoView.seekTo(odvllCurrentPostion);
						videoView.start();
					}
                }else{
                    dismissProgressDialog();
                    // Only a missing address closes the activity with the file-not-exist toast;
                    // other server errors leave it open with the spinner hidden.
                    if(response.shareDownloadURL == null){
                        // Posted to mHandler, created on the main thread, so the toast and finish
                        // run on the UI thread.
                        mHandler.post(new Runnable(){
                            @Override
                            public void run() {
                                String showInfo = getString(R.string.file_not_exist);
                                Toast.makeText(VideoPlayActivity.this,showInfo,3000).show();
                                // auto back
                                VideoPlayActivity.this.finish();
                            }
                        });
                    }
                    // the server side returned an error code
                    HomeShareConfig.debug(TAG, "You should handle the error code");
                }
            }
        });
    }

    /**
     * Escape finishes, centre or Enter toggles play and pause, right and left step 3 seconds, up
     * and down change music volume; every other key goes to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean returnValue = false;

        // Escape finishes the activity on its down event. The second switch does not handle it,
        // so it still falls through to super.
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            switch (keyCode) {
                case KeyEvent.KEYCODE_ESCAPE:
                    finish();
                    break;
                default:
                    break;
            }
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // The popup is shown only if it is hidden, the activity is not finishing and
                // ActivityRun says the window is attached.
                if (mPopupWindow != null) {
                    if (!mPopupWindow.isShowing() && !isFinishing() && ActivityRun) {
                        mPopupWindow.showAtLocation((View) findViewById(R.id.video_layout),
                                Gravity.BOTTOM, 0, 0);
                    }
                }
                // The pending hide is replaced so the popup stays for 4 seconds after this key.
                cancleHandler.removeCallbacks(cancleRunnable);
                cancleHandler.postDelayed(cancleRunnable, 4000);


                if (videoView != null) {
                    if (videoView.isPlaying()) {

                        // Pausing leaves playFlag true, so the progress updates keep running while
                        // the video is paused.
                        Thread thread = new Thread() {
                            public void run() {
                                if (videoView != null) {
                                    videoView.pause();
                                }
                            }
                        };
                        thread.start();
                        imageplay.setImageResource(R.drawable.start);

                        // Only in slideshow mode, a custom toast with the pause text appears at
                        // the top right, offset 30 by 40.
                        if (mPlayMode == PLAY_MODE_SLIDERSHOW) {
                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.play_toast,
                                    (ViewGroup) findViewById(R.id.play_toast_layout));
                            TextView text = (TextView) layout
                                    .findViewById(R.id.play_toast);
                            text.setText(R.string.pause);
                            toast = new Toast(getApplicationContext());
                            toast.setGravity(Gravity.TOP | Gravity.RIGHT, 30, 40);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }

                    } else {
                        Thread thread = new Thread() {
                            public void run() {
                                videoView.start();
                            }
                        };
                        thread.start();
                        // Starting from a paused state sets playFlag again, which re-enables the
                        // seek keys below.
                        playFlag = true;
                        imageplay.setImageResource(R.drawable.pause);

                        if (mPlayMode == PLAY_MODE_SLIDERSHOW) {
                            LayoutInflater inflater = getLayoutInflater();
                            View layout = inflater.inflate(R.layout.play_toast,
                                    (ViewGroup) findViewById(R.id.play_toast_layout));
                            TextView text = (TextView) layout
                                    .findViewById(R.id.play_toast);
                            text.setText(R.string.play);
                            toast = new Toast(getApplicationContext());
                            toast.setGravity(Gravity.TOP | Gravity.RIGHT, 30, 40);
                            toast.setDuration(Toast.LENGTH_SHORT);
                            toast.setView(layout);
                            toast.show();
                        }
                    }
                }
                returnValue = true;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mPopupWindow != null) {
                    if (!mPopupWindow.isShowing() && !isFinishing() && ActivityRun) {
                        mPopupWindow.showAtLocation((View) findViewById(R.id.video_layout),
                                Gravity.BOTTOM, 0, 0);
                    }
                }
                cancleHandler.removeCallbacks(cancleRunnable);
                cancleHandler.postDelayed(cancleRunnable, 4000);
                // Tracking the down event makes the framework deliver onKeyLongPress if the key is
                // held.
                event.startTracking();
                imageplay.setImageResource(R.drawable.forward);

                if ((videoView != null) && playFlag) {
                    int position = videoView.getCurrentPosition();
                    HomeShareConfig.debug(TAG, String.valueOf(position));

                    // The step is clamped to the duration, so at 178000 of 180000 ms the target
                    // 181000 becomes 180000; a zero duration means nothing is seeked.
                    int nowpos = position + 3000;
                    int mMax = videoView.getDuration();
                    HomeShareConfig.debug(TAG, String.valueOf(mMax));

                    if((mMax != 0) && (nowpos <= mMax)){
                        videoView.seekTo(nowpos);
                    }else if((mMax != 0) && (nowpos > mMax)){
                        videoView.seekTo(mMax);
                    }
                }
                HomeShareConfig.debug(TAG, "duan an");
                returnValue = true;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (mPopupWindow != null) {
                    if (!mPopupWindow.isShowing() && !isFinishing() && ActivityRun) {
                        mPopupWindow.showAtLocation((View) findViewById(R.id.video_layout),
                                Gravity.BOTTOM, 0, 0);
                    }
                }
                cancleHandler.removeCallbacks(cancleRunnable);
                cancleHandler.postDelayed(cancleRunnable, 4000);
                event.startTracking();
                imageplay.setImageResource(R.drawable.rewind);

                if ((videoView != null) && playFlag) {
                    int position = videoView.getCurrentPosition();
                    HomeShareConfig.debug(TAG, String.valueOf(position));

                    // The step is clamped at the start, so at 2000 ms the target -1000 becomes 0.
                    int nowpos = position - 3000;
                    int mMax = videoView.getDuration();
                    HomeShareConfig.debug(TAG, String.valueOf(mMax));

                    if((mMax != 0) && (nowpos >= 0)){
                        videoView.seekTo(nowpos);
                    }else if((mMax != 0) && (nowpos < 0)){
                        videoView.seekTo(0);
                    }
                }
                HomeShareConfig.debug(TAG, "duan an");
                returnValue = true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Changes the music stream that the VideoView plays on and shows the system volume
                // UI.
                mAudioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI);
                returnValue = true;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mAudioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI);
                returnValue = true;
                break;
        }

        // Keys not consumed above, including Back and Escape, go to super.
        if (!returnValue) {
            return super.onKeyDown(keyCode, event);
        } else {
            return returnValue;
        }
    }

    /**
     * Dismisses the popup; it is only ever posted through cancleHandler, so removing it there
     * cancels a pending hide.
     */
    private Runnable cancleRunnable = new Runnable() {
        public void run() {
            mPopupWindow.dismiss();
        }
    };

    /**
     * Releasing right or left restores the pause icon that marks running playback; it returns
     * false without calling super for those keys.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                imageplay.setImageResource(R.drawable.pause);
                return false;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                imageplay.setImageResource(R.drawable.pause);
                return false;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Called once the window exists, which is when the popup can first be anchored; marks the
     * activity as able to show it.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        HomeShareConfig.debug(TAG, "onattachedToWindow------------");
        ActivityRun =true;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
		if(isAnalyze)
		MobclickAgent.onResume(this);
        HomeShareConfig.debug(TAG,"onresume------------");
        HomeShareConfig.debug(TAG,"onResume");
        ActivityRun =true;

        // isPause is set only when onPause interrupted active playback. If a hosting SliderShow has
        // moved to another item and the music tag is set, the video stays stopped. Otherwise it
        // resumes from the saved position.
        if (isPause) {
            SliderShow mParentActivity = (SliderShow) getParent();
            if (mParentActivity != null) {
            HomeShareConfig.debug(TAG, "onResume, mParentActivity.getCurrentSelectionPosition()=" + mParentActivity.getCurrentSelectionPosition());
            HomeShareConfig.debug(TAG, "onResume, slidershowActivityId=" + slidershowActivityId);
            HomeShareConfig.debug(TAG, "onResume, mParentActivity.getmusicTAG()=" + mParentActivity.getmusicTAG());
            }
            // Staying stopped needs all three conditions: a parent, a different selected page and
            // the music tag set; otherwise the saved position is resumed.
            if ((mParentActivity != null) && (mParentActivity.getCurrentSelectionPosition() != slidershowActivityId) && (mParentActivity.getmusicTAG()))
            {
                ActivityRun = false;
            } else {
                if (videoView != null) {
                    HomeShareConfig.debug(TAG, "onResume, videoView.isplaying=" + videoView.isPlaying());
                    if (videoView.isPlaying() == false) {
                        // playFlag is set again only if the video is not already playing, so the
                        // seek keys and progress handler work after the resume.
                        playFlag = true;
                    }
                    videoView.seekTo(currentPosition);
                    this.videoView.start();
                    isPause = false;
                }
            }
        } else {

            // With isPause false, either on the first resume or after a pause while the video was
            // not playing, the address is resolved and played again from the start; in slideshow
            // mode the parent is first told through stopflipper(1, slidershowActivityId).
            if (mPlayMode == PLAY_MODE_SLIDERSHOW) {
                // need to check the tab activity
                SliderShow mParentActivity = (SliderShow) getParent();
                if (mParentActivity != null) {
                    mParentActivity.stopflipper(1, slidershowActivityId);
                } else {
                    HomeShareConfig.debug(TAG, "mParentActivity null");
                }
            }

            // analyze the url
            loadURLAndPlay();

        }
    }

    /**
     * Acts only when the video is actually playing: it saves the position, pauses, and sets the
     * flags that make onResume resume instead of reloading; clearing playFlag also stops the
     * progress and seek threads.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
		if(isAnalyze)
		MobclickAgent.onPause(this);
        if (videoView != null) {
            if (videoView.isPlaying()) {
                currentPosition = videoView.getCurrentPosition();
                this.videoView.pause();
                playFlag = false;
                isPause = true;
                ActivityRun=false;
            }
        }
    }

    /**
     * Calls FirstPagectivity.odvllServices without a null check, so that instance must exist
     * whenever this activity is destroyed; playback is stopped and the view dropped only if the
     * video was still playing.
     */
    @Override
    protected void onDestroy()
    {
        video_newshare = false;
        playFlag = false;
        ActivityRun=false;
		FirstPagectivity.odvllServices.runInTask(ODVLLServices.METHOD_STOP_ODVLL);
        if (cancleHandler != null) {
            cancleHandler.removeCallbacks(cancleRunnable);
        }

        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
                videoView = null;

            }
        }
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }
        }
		if(timer != null){
			timer.cancel();
		}
		if(odvll_dialog != null){
			odvll_dialog.dismiss();
		}
        // super.onDestroy runs last, after the popup and dialog are dismissed, so those windows
        // are closed before the activity's window goes away.
        super.onDestroy();
    }

    /**
     * Cancels the 15 second timer before leaving and nulls it, so onDestroy's null check skips a
     * second cancel.
     */
    @Override
    public void onBackPressed(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}

        super.onBackPressed();
    }

    /**
     * Builds a GET RESTLoader from the URI and parameter bundle in args; with null args or either
     * key missing it returns null.
     */
    @Override
    public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
        if (args != null && args.containsKey(ARGS_URI) && args.containsKey(ARGS_PARAMS)) {
            Uri action = args.getParcelable(ARGS_URI);
            Bundle params = args.getParcelable(ARGS_PARAMS);

            return new RESTLoader(this, RESTLoader.HTTPVerb.GET, action, params);
        }

        return null;
    }

    /**
     * Plays final_video_url when video_newshare is set, otherwise the address in the response;
     * videoView must already be set, and playback starts when the media is prepared.
     */
    @Override
    public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse data) {

        if(video_newshare){
            videoView.setVideoURI(Uri.parse(final_video_url));
        }else{
            videoView.setVideoURI(Uri.parse(data.getData()));}
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()      {
            public void onPrepared(MediaPlayer mp)
            {
                VideoPlayActivity.this.videoView.start();
                playFlag = true;
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {
    }

    /**
     * Builds the bottom popup at full width and content height and wires its key handling, title,
     * time label and seek bar; it must run before any handler touches imageplay, video_title,
     * video_duration or sBar.
     */
    private void initPopuWindow(int menuViewID) {
        LayoutInflater layout_video = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        sub_view = layout_video.inflate(menuViewID, null);
        mPopupWindow = new PopupWindow(sub_view, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the popup reacts to outside touches and dismisses on
        // them, as setOutsideTouchable asks.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopupWindow.update();
        mPopupWindow.setTouchable(true);
        // Makes the popup content focusable so its key listener, not only the activity, can
        // receive remote keys while it is shown.
        sub_view.setFocusableInTouchMode(true);


        sub_view.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Centre or Enter is consumed only while the popup is showing; it toggles play
                    // and pause directly on the main thread and pushes the hide back 4 seconds.
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)){
                        if (mPopupWindow.isShowing()) {
                            cancleHandler.removeCallbacks(cancleRunnable);
                            cancleHandler.postDelayed(cancleRunnable, 4000);
                            if (videoView != null) {
                                if (videoView.isPlaying()) {
                                    VideoPlayActivity.this.videoView.pause();
                                    imageplay.setImageResource(R.drawable.start);
                                } else {
                                    VideoPlayActivity.this.videoView.start();
                                    imageplay.setImageResource(R.drawable.pause);
                                }
                            }
                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                        mAudioManager.adjustStreamVolume(
                                AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                                AudioManager.FLAG_SHOW_UI);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        mAudioManager.adjustStreamVolume(
                                AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                                AudioManager.FLAG_SHOW_UI);
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                        cancleHandler.removeCallbacks(cancleRunnable);
                        cancleHandler.postDelayed(cancleRunnable, 4000);
                        event.startTracking();

                        thisEventTime = event.getEventTime();
                        HomeShareConfig.debug(TAG,String.valueOf(thisEventTime));

                        if ((videoView != null) && (playFlag)) {
                            int position = videoView.getCurrentPosition();
                            HomeShareConfig.debug(TAG,String.valueOf(position));

                            int nowpos = position + 3000;
                            int mMax = videoView.getDuration();
                            HomeShareConfig.debug(TAG,String.valueOf(mMax));

                            if((mMax != 0) && (nowpos <= mMax)){
                                videoView.seekTo(nowpos);
                            }else if((mMax != 0) && (nowpos > mMax)){
                                videoView.seekTo(mMax);
                            }
                        }

                        imageplay.setImageResource(R.drawable.forward);

                        // When the down event carries the long-press flag, a new DelayThread_fow
                        // is started; it posts MESSAGE_FOW every 300 ms and each message moves 600
                        // ms forward, so about 3 seconds of holding advances roughly 6 seconds.
                        if (event.isLongPress()){
                            DelayThread_fow dThread_Fow = new DelayThread_fow(300,MESSAGE_FOW,true);
                            if (!dThread_Fow.isAlive()){
                                dThread_Fow.start();
                                HomeShareConfig.debug(TAG,"dThread_Fow starat------");
                            }

                            return true;
                        }
                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                        cancleHandler.removeCallbacks(cancleRunnable);
                        cancleHandler.postDelayed(cancleRunnable, 4000);
                        event.startTracking();
                        HomeShareConfig.debug(TAG,"duan an");

                        thisEventTime = event.getEventTime();
                        HomeShareConfig.debug(TAG,String.valueOf(thisEventTime));

                        if ((videoView != null) && (playFlag)) {
                            int position = videoView.getCurrentPosition();
                            HomeShareConfig.debug(TAG,String.valueOf(position));

                            int nowpos = position - 3000;
                            int mMax = videoView.getDuration();
                            HomeShareConfig.debug(TAG,String.valueOf(mMax));

                            if((mMax != 0) && (nowpos >= 0)){
                                videoView.seekTo(nowpos);
                            }else if((mMax != 0) && (nowpos < 0)){
                                videoView.seekTo(0);
                            }
                        }

                        imageplay.setImageResource(R.drawable.rewind);

                        // The rewind counterpart: DelayThread_bfw posts MESSAGE_BFW every 300 ms
                        // and each message moves 600 ms back, until bwtag or playFlag is cleared.
                        if (event.isLongPress()){
                            DelayThread_bfw dThread_bfw = new DelayThread_bfw(300,MESSAGE_BFW,true);
                            if (!dThread_bfw.isAlive()){
                                dThread_bfw.start();
                                HomeShareConfig.debug(TAG,"dThread_bfw start------");
                            }

                            return true;
                        }
                    }
                }

                // Key up is what stops a held seek: clearing fwtag or bwtag ends the thread's loop
                // after at most one more step; returning false leaves the event for the activity's
                // onKeyUp too.
                if (event.getAction() == KeyEvent.ACTION_UP){
                    if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
                        HomeShareConfig.debug(TAG,"right_key_up");
                        VideoPlayActivity.fwtag=false;
                        HomeShareConfig.debug(TAG,"fwtag=false");
                        imageplay.setImageResource(R.drawable.pause);

                        return false;
                    }else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                        HomeShareConfig.debug(TAG,"left_key_up");
                        VideoPlayActivity.bwtag=false;
                        HomeShareConfig.debug(TAG,"fwtag=false");
                        imageplay.setImageResource(R.drawable.pause);

                        return false;
                    }
                }

                return false;
            }

        });


        // These lookups bind fields used by mHandle and by the key handlers, so the layout must
        // contain all four ids.
        imageplay = (ImageView) sub_view.findViewById(R.id.videoImageButton);
        video_title = (TextView) sub_view.findViewById(R.id.video_title);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        // The title is cut with an ellipsis to a width of a quarter of the screen minus 40 px,
        // converted by DensityUtil.px2dip; on a 1920 px wide screen the value passed in is 440 px.
        CharSequence charSequence = TextUtils.ellipsize(video_name,video_title.getPaint(),DensityUtil.px2dip(this,screenWidth/4 - 40),TextUtils.TruncateAt.END);
        HomeShareConfig.debug(TAG,"charSequence-----="+charSequence);
        video_title.setText(charSequence);
        video_duration = (TextView) sub_view.findViewById(R.id.video_duration);
        sBar = (SeekBar) sub_view.findViewById(R.id.seekb);
        // The seek bar is kept unfocusable so D-pad keys stay with the popup's key listener; it
        // only seeks when touched.
        sBar.setFocusable(false);
        sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // On touch release the bar position is scaled back to milliseconds, so 50 of 100 on a
            // 180000 ms video seeks to 90000.
            public void onStopTrackingTouch(SeekBar seekbar) {
                int dest = seekbar.getProgress();
                int mMax = videoView.getDuration();
                int sMax = sBar.getMax();

                videoView.seekTo(mMax * dest / sMax);
            }

            public void onStartTrackingTouch (SeekBar seekbar){
            }

            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            }
        });
    }

    /**
     * Shows the popup and schedules its hide 4 seconds later without removing any pending hide
     * first.
     */
    private void showPopupWindow() {
        mPopupWindow.showAtLocation((View) findViewById(R.id.video_layout),
                Gravity.BOTTOM, 0, 0);
        cancleHandler.postDelayed(cancleRunnable, 4000);

    }

    /**
     * Each call starts a new DelayThread at 300 ms; it runs until playFlag is cleared.
     */
    public void startProgressUpdate() {
        DelayThread dThread= new DelayThread(300);
        dThread.start();
    }

    /**
     * Sleeps, then posts a progress update, for as long as playFlag holds; because the check comes
     * before the sleep, one more update may be posted after playFlag is cleared, and mHandle
     * ignores it.
     */
    public class DelayThread extends Thread{
        int milliseconds;

        public DelayThread(int milliseconds){
            this.milliseconds = milliseconds;
        }

        public void run(){
            while(playFlag){
                try{
                    sleep(milliseconds);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
                mHandle.sendEmptyMessage(MESSAGE_UPDATE_VIDEO_DISPLAY_INFOMATION);
            }
        }
    }

    /**
     * Codes for mHandlefow and mHandlebfw, each of which checks only its own code.
     */
    public static final int MESSAGE_FOW = 0;
    public static final int MESSAGE_BFW = 1;


    /**
     * Static run flags for the long-press seek threads: each thread's constructor sets its flag to
     * true and the popup's key-up handler sets it to false, which ends that thread's loop.
     */
    public static boolean fwtag = true;
    public static boolean bwtag = true;
    
    /**
     * Moves forward by 600 ms per message, clamped to the duration, so at 179700 of 180000 ms the
     * target 180300 becomes 180000.
     */
    public Handler mHandlefow = new Handler(){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_FOW:
                    if ((videoView != null) && (playFlag)) {
                        int position = videoView.getCurrentPosition();
                        HomeShareConfig.debug(TAG, String.valueOf(position));

                        int nowpos = position + 600;
                        int mMax = videoView.getDuration();
                        HomeShareConfig.debug(TAG, String.valueOf(mMax));

                        if ((mMax != 0) && (nowpos <= mMax)) {
                            videoView.seekTo(nowpos);
                        } else if ((mMax != 0) && (nowpos > mMax)) {
                            videoView.seekTo(mMax);
                        }
                    }
                    break;
            }
        }

    };
    
    /**
     * Moves back by 600 ms per message, clamped at 0, so at 400 ms the target -200 becomes 0.
     */
    public Handler mHandlebfw = new Handler(){

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BFW:
                    if ((videoView != null) && (playFlag)) {
                        int position = videoView.getCurrentPosition();
                        HomeShareConfig.debug(TAG, String.valueOf(position));

                        int nowpos = position - 600;
                        int mMax = videoView.getDuration();
                        HomeShareConfig.debug(TAG, String.valueOf(mMax));

                        if ((mMax != 0) && (nowpos >= 0)) {
                            videoView.seekTo(nowpos);
                        } else if ((mMax != 0) && (nowpos < 0)) {
                            videoView.seekTo(0);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * The constructor writes the shared bwtag, so creating an instance re-arms every running
     * backward thread; run keeps posting MESSAGE_BFW through taskBody until playFlag or bwtag
     * turns false.
     */
    public class DelayThread_bfw extends Thread{
        int milliseconds;
        int msgH;
        private boolean running = false;
        public DelayThread_bfw(int milliseconds,int what,boolean tag){
            this.milliseconds = milliseconds;
            msgH = what;
            bwtag = tag;
        }

        public void run() {

            try {
                running = true;
                while (playFlag && bwtag) {
                    taskBody();
                }
            } catch(InterruptedException e) {
                HomeShareConfig.debug(TAG,"handle exception, or exit");
            }finally{
                // cleanUp runs only if terminate cleared running before the loop ended; a loop
                // that ends because a flag was cleared skips it.
                if (!running){
                    cleanUp();
                }
            }
        }
        protected void cleanUp(){
            HomeShareConfig.debug(TAG,"do clean here");
        }
        /**
         * Interruptions during the sleep are caught and printed inside this loop, so the loop
         * continues; only clearing a flag ends it.
         */
        protected void taskBody() throws InterruptedException{
            while(playFlag && bwtag){
                try{
                    sleep(milliseconds);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
                mHandlebfw.sendEmptyMessage(msgH);
            }
        }

        /**
         * Clears running, interrupts and waits for the thread to finish; calling it from the
         * thread itself would wait forever in join.
         */
        public void terminate(){
            running = false;

            this.interrupt();

            try{
                this.join();
            }catch(InterruptedException e){
                HomeShareConfig.debug(TAG,"do somthing to handle the execption, or just ignore it");
                e.printStackTrace();
            }
        }
    }

    /**
     * Forward twin of DelayThread_bfw: the constructor writes the shared fwtag, and each loop step
     * posts MESSAGE_FOW to mHandlefow.
     */
    public class DelayThread_fow extends Thread{
        int milliseconds;
        int msgH;
        private boolean running = false;
        public DelayThread_fow(int milliseconds,int what,boolean tag){
            this.milliseconds = milliseconds;
            msgH = what;
            fwtag = tag;
        }

        public void run() {

            try {
                running = true;
                while (playFlag && fwtag) {
                    taskBody();
                }
            } catch(InterruptedException e) {
                HomeShareConfig.debug(TAG,"handle exception, or exit");
            }finally{
                if (!running){
                    cleanUp();
                }
            }
        }
        protected void cleanUp(){
            HomeShareConfig.debug(TAG,"do clean here");
        }
        /**
         * As in the backward thread, sleep interruptions are swallowed here, so the loop runs
         * until playFlag or fwtag is false.
         */
        protected void taskBody() throws InterruptedException{
            while(playFlag && fwtag){
                try{
                    sleep(milliseconds);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
                mHandlefow.sendEmptyMessage(msgH);
            }
        }

        public void terminate(){
            running = false;

            this.interrupt();

            try{
                this.join();
            }catch(InterruptedException e){
                HomeShareConfig.debug(TAG,"do somthing to handle the execption, or just ignore it");
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the loading spinner if it was found; called both when the media is prepared and when
     * the address lookup fails.
     */
    private void dismissProgressDialog(){

        if(spinner != null){
            spinner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        HomeShareConfig.debug(TAG,"onCompletion");
        HomeShareConfig.debug(TAG,"onCompletion mPlayMode="+ mPlayMode);
        // In slideshow mode with a parent, the flags are cleared so onResume does not restart this
        // page, playback stops, and the parent is told through notifyActivityPlayFinish; with no
        // parent, nothing happens and the activity stays open.
        if (mPlayMode == PLAY_MODE_SLIDERSHOW){
            // need to check the tab activity
            SliderShow mParentActivity = (SliderShow) getParent();
            if (mParentActivity != null) {
                playFlag = false;
                isPause = false;
                ActivityRun = false;
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.stopPlayback();
                    }
                }
                mParentActivity.notifyActivityPlayFinish(1,slidershowActivityId,false);
            }
        }else{
            // Outside slideshow mode the progress thread is stopped and the activity closes when
            // the video ends.
            playFlag = false;
            finish();
        }
    }

    /**
     * Arrives only for keys that onKeyDown tracked, here right and left; it shows the popup,
     * pushes its hide back 4 seconds and makes one extra 3 second step with the same clamping as a
     * short press.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        boolean returnValue = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (mPopupWindow != null) {
                    if (!mPopupWindow.isShowing() && !isFinishing() && ActivityRun) {
                        mPopupWindow.showAtLocation((View) findViewById(R.id.video_layout),
                                Gravity.BOTTOM, 0, 0);
                    }
                }
                cancleHandler.removeCallbacks(cancleRunnable);
                cancleHandler.postDelayed(cancleRunnable, 4000);

                returnValue = true;
                thisEventTime = event.getEventTime();
                HomeShareConfig.debug(TAG,String.valueOf(thisEventTime));

                if ((videoView != null) && (playFlag)) {
                    int position = videoView.getCurrentPosition();
                    HomeShareConfig.debug(TAG,String.valueOf(position));

                    // Same clamp as the short press: from 179000 of 180000 ms the target 182000
                    // becomes 180000.
                    int nowpos = position + 3000;
                    int mMax = videoView.getDuration();
                    HomeShareConfig.debug(TAG,String.valueOf(mMax));

                    if((mMax != 0) && (nowpos <= mMax)){
                        videoView.seekTo(nowpos);
                    }else if((mMax != 0) && (nowpos > mMax)){
                        videoView.seekTo(mMax);
                    }
                }

                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (mPopupWindow!=null) {
                    if (!mPopupWindow.isShowing()&&!isFinishing() && ActivityRun){
                        mPopupWindow.showAtLocation((View) findViewById(R.id.video_layout), Gravity.BOTTOM, 0, 0);
                    }
                }
                cancleHandler.removeCallbacks(cancleRunnable);
                cancleHandler.postDelayed(cancleRunnable, 4000);

                returnValue = true;
                thisEventTime = event.getEventTime();
                HomeShareConfig.debug(TAG,String.valueOf(thisEventTime));

                if ((videoView != null) && (playFlag)) {
                    int position = videoView.getCurrentPosition();
                    HomeShareConfig.debug(TAG,String.valueOf(position));

                    int nowpos = position - 3000;
                    int mMax = videoView.getDuration();
                    HomeShareConfig.debug(TAG,String.valueOf(mMax));

                    if((mMax != 0) && (nowpos >= 0)){
                        videoView.seekTo(nowpos);
                    }else if((mMax != 0) && (nowpos < 0)){
                        videoView.seekTo(0);
                    }
                }
                break;
        }
        // Other long-pressed keys go to super.
        if (!returnValue) {
            return super.onKeyLongPress(keyCode, event);
        } else {
            return returnValue;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply to ODVLLServices.REQUEST_CODE is acted on.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode){
                case ODVLLServices.REQUEST_CODE:
                {
					HomeShareConfig.e(TAG,"VideoPlayActivity onActivityResult");
					FirstPagectivity.odvllServices.runInTask(ODVLLServices.METHOD_STARTOPENVPN);
                }
                break;
            }
        }
    }
}
