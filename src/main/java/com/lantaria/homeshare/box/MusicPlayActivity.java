/*
 * Plays one music item full screen. On first resume, onResume resolves the item's URL through
 * ICVURLParser into a progressive address and hands it to a MediaPlayer; once prepared, playback
 * starts along with an FFT visualizer and a 300 ms polling thread that moves the seek bar and time
 * text in a bottom popup panel. D-pad keys are handled both by the activity and by a key listener
 * on the popup's view: they change volume, toggle pause and seek in 3000 ms steps. Long presses on
 * the popup start threads that seek 600 ms every 300 ms. The threads and handlers share playFlag,
 * the static fwtag/bwtag flags and the player field, so stopMusicPlay and onDestroy clear playFlag
 * before releasing the player. In slideshow mode the activity reports to its SliderShow parent
 * instead of finishing when a track ends.
 */
package com.lantaria.homeshare.box;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.homeshare.utils.ICVURLParser;
import com.lantaria.icv.module.ResponseGetShareDownloadURL;
import com.lantaria.magpie.module.ShareContent;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class MusicPlayActivity extends Activity {
	private ImageView album_cover;
	String musicURL;
	private static String TAG = "MusicPlayActivity";
	private ICVURLParser icvurlParser;
	private TextView music_title;
	private TextView music_duration;
	private TextView mInfoView;
	private VisualizerView mVisualizerView = null;
	private Visualizer mVisualizer = null;
	private LinearLayout mLinearLayout = null;
	private ImageView imageplay;
	private SeekBar sBar;
	/**
	 * Loop condition for every polling thread and guard in every handler; set true when playback
	 * starts and false when it stops or the activity is destroyed.
	 */
	private boolean playFlag = true;
	public MediaPlayer mMediaPlayer = null;
	private View mView;
	/**
	 * Bottom control panel holding the play icon, seek bar and time text; each key action reposts
	 * cancleRunnable so the panel hides 4000 ms after the last one.
	 */
	private PopupWindow mPopupWindow; 
	/**
	 * Height in dip, converted to pixels with the display density; a density of 1.5 gives 360 *
	 * 1.5 = 540 px.
	 */
	private static final float VISUALIZER_HEIGHT_DIP = 360f;
	/**
	 * Created while the activity is constructed, so runnables posted to it from the URL parse
	 * callback run on the activity's thread.
	 */
	private Handler mHandler = new Handler();
	private Handler cancleHandler = new Handler();
    private Runnable cancleRunnable = new Runnable() {
        @Override
        public void run() {
           mPopupWindow.dismiss();
        }
    };
    private boolean isPlayNow = true;
    /**
     * Position of this activity inside a SliderShow parent; it is passed back in
     * notifyActivityPlayFinish and stopflipper and compared with the parent's current selection on
     * resume.
     */
    private int slidershowActivityId = 0; 
    /**
     * Modes come from the "playmode" extra; PLAY_MODE_SLIDERSHOW is the only one the code tests
     * for, and it routes track end and open errors to the parent activity.
     */
    private final int PLAY_MODE_SINGLE=0;
    private final int PLAY_MODE_MUTIPLE=1;
    private final int PLAY_MODE_SLIDERSHOW=2;
    private int mPlayMode = PLAY_MODE_SINGLE;
    private View sub_view;
    private ArrayList<ShareContent> musicSourceList;
    /**
     * These flags are static so the popup's key-up branch can stop seek threads it holds no
     * reference to. Each new DelayThread_fow or DelayThread_bfw sets its flag true in the
     * constructor, and key-up sets it false.
     */
    public static boolean fwtag=true;
    public static boolean bwtag=true;
    /**
     * Set by onPause when a player exists; it tells onResume to continue the existing player
     * rather than resolve the URL again.
     */
    private boolean isPause = false ;
	private long thisEventTime;
	private Toast toast;
	private ProgressBar spinner = null;
	/**
	 * True from window attachment or resume until pause or stop; key presses only show the popup
	 * while it is true.
	 */
	private boolean ActivityRun = false;

	Bitmap mID3MusicImage = null;
	RelativeLayout mainlayout = null;
	private Boolean isAnalyze=true;
    /**
     * Becomes true in onPrepared and stays true; until then onKeyDown passes every key to the
     * default handling and the popup listener ignores keys.
     */
    Boolean Prepared = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_player);
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		mainlayout = (RelativeLayout)findViewById(R.id.music_view);
		HomeShareConfig.debug(TAG, "onCreate");
		mMediaPlayer = new MediaPlayer();
		setAlumbImageViewSize();
		icvurlParser = new ICVURLParser();

		// Launch parameters all come from the intent extras, so a missing extras bundle throws
		// here. Defaults are isplay true, activity_id 0 and playmode single.
		music_url = getIntent().getExtras().getString("url");
		music_name = getIntent().getExtras().getString("title");
		isPlayNow = getIntent().getExtras().getBoolean("isplay",true);
		slidershowActivityId = getIntent().getExtras().getInt("activity_id",0);
		
		mPlayMode = getIntent().getExtras().getInt("playmode",PLAY_MODE_SINGLE);
		spinner = (ProgressBar)findViewById(R.id.loading);
		
		HomeShareConfig.debug(TAG, "onCreate mPlayMode= "+mPlayMode);
		HomeShareConfig.debug(TAG, "onCreate isPlayNow= "+isPlayNow);
		HomeShareConfig.debug(TAG, "onCreate slidershowActivityId= "+slidershowActivityId);
		
		mMediaPlayer.release();
		mMediaPlayer = new MediaPlayer();
		setAlumbImageViewSize();

        music_title = (TextView) findViewById(R.id.music_title);
        // A marquee only scrolls while the view is selected, hence setSelected(true); the scroll
        // repeats at most 6 times.
        music_title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        music_title.setSingleLine(true);  
        music_title.setMarqueeRepeatLimit(6); 
        music_title.setFocusable(true) ;  
        music_title.setSelected(true);
        music_title.setText(music_name);
        
        
        
        // Builds the popup and binds imageplay, music_duration and sBar, which the key handlers
        // and the progress handler dereference, so it must run before any of them can fire.
        initPopuWindow(R.layout.music_menu);
	}


	
	/**
	 * Shows the spinner and asks ICVURLParser to resolve music_url asynchronously; the parameter
	 * shadows the mPlayMode field and is not read. An errorCode.type of 0 passes the URL to
	 * playMusic, which hides the spinner once prepared, and any other type hides the spinner at
	 * once.
	 */
	public void loadMusicPlayURLAndPlay(int mPlayMode) {
		spinner.setVisibility(View.VISIBLE);
		HomeShareConfig.debug(TAG, "loadMusicPlayURLAndPlay");
		icvurlParser.getProgressiveURL(music_url, new ICVURLParser.ParseIcvURLListener() {

			@Override
			public void onParseCompleted(
					ResponseGetShareDownloadURL responseGetShareDownloadURL) {

				if (responseGetShareDownloadURL.errorCode.type == 0) {

					String progressiveURL = responseGetShareDownloadURL.shareDownloadURL;

					HomeShareConfig.debug(TAG, "progressiveURL:"
							+ progressiveURL);
					
					{
						playMusic(progressiveURL);
					}
					
				} else {
					dismissProgressDialog();
					
					// Only an error with no URL at all shows the icv_error toast and closes the
					// activity; an error that still carries a URL only hides the spinner and logs.
					if (responseGetShareDownloadURL.shareDownloadURL == null) 
					{
						

											
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								String showInfo = getString(R.string.icv_error);
								Toast.makeText(MusicPlayActivity.this,
										showInfo, 3000).show();
								finish();
							}
						});
						
					}

					HomeShareConfig.debug(TAG,
							"You should handle the error code");

				}

			}

		});

	}
	/**
	 * A fresh DelayThread starts on every prepare; it ends by itself once playFlag turns false.
	 */
	public void startProgressUpdate() {
		DelayThread dThread = new DelayThread(300);
		dThread.start();
	}
	
	// Periodically asks mHandle to refresh the seek bar and time display while playing.
	public class DelayThread extends Thread {

		int milliseconds;

		public DelayThread(int milliseconds) {
			this.milliseconds = milliseconds;
		}

		/**
		 * Sleeps 300 ms per round, so the display refreshes about three times a second. An
		 * interrupt only cuts the current sleep short, and the loop may send one last message
		 * after playFlag clears, which the handler ignores.
		 */
		public void run() {
			
			while(playFlag)
			{
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			    mHandle.sendEmptyMessage(MESSAGE_UPDATE_MUSIC_DISPLAY_INFOMATION);	
			}
		}	
	}

	/**
	 * Resets the player, sets the resolved path and prepares asynchronously; the listeners start
	 * playback and handle the end of the track. An IOException from setDataSource shows open_error
	 * and, in slideshow mode, reports the failed item to the parent.
	 */
	private void playMusic(String path) {
		HomeShareConfig.debug(TAG, "playMusic path="+path);
		try {
			if(mMediaPlayer==null){
				mMediaPlayer = new MediaPlayer();
			}
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);			
			HomeShareConfig.debug("path",path);
			mMediaPlayer.prepareAsync();
			
			
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					dismissProgressDialog();
					HomeShareConfig.debug(TAG, "setOnPreparedListener onPrepared");
					
					// The visualizer is created only after preparation, when the player's audio
					// session exists; a new one is built on each prepare.
					setupVisualizerFxAndUI();
					mVisualizer.setEnabled(true);
					
					
					// playFlag must be true before startProgressUpdate, or the new thread would
					// find its loop condition false and exit at once.
					Prepared = true;
					mMediaPlayer.start();
					playFlag = true;
					startProgressUpdate();
				}
			});
			
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					HomeShareConfig.debug(TAG, "setOnCompletionListener:onCompletion");
					stopMusicPlay();
				}
			});
		} catch (IOException e) {
			Toast.makeText(this, R.string.open_error, Toast.LENGTH_LONG).show();
			if(mPlayMode==PLAY_MODE_SLIDERSHOW)
			{
				// Slideshow mode assumes the activity is hosted inside a SliderShow, since
				// getParent is cast to it.
				SliderShow mParentActivity = (SliderShow)getParent();
				if(mParentActivity!=null)
				{
					mParentActivity.notifyActivityPlayFinish(2, slidershowActivityId, false);
				}
			}
		}
	}
	
	/**
	 * Releases the visualizer, then the player, and clears playFlag so the polling threads and
	 * handlers stop. It then either tells the SliderShow parent this item finished or finishes the
	 * activity.
	 */
	private void stopMusicPlay()
	{
		// Drops any pending seek-bar refresh before the player is released.
		mHandle.removeMessages(MESSAGE_UPDATE_MUSIC_DISPLAY_INFOMATION);
		if(mVisualizer != null)
		{
			mVisualizer.release();
			mVisualizer = null;
		}
		if(mMediaPlayer!=null)
		{
			// stop() is called only while playing, and release() follows in both cases; the field
			// is nulled so later handlers and key presses skip the player.
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	
		playFlag = false;
		ActivityRun = false;
		if(mPlayMode==PLAY_MODE_SLIDERSHOW)
		{
			SliderShow mParentActivity = (SliderShow)getParent();
			if(mParentActivity!=null)
			{
				mParentActivity.notifyActivityPlayFinish(2, slidershowActivityId, false);
			}
		}
		else
		{
			playFlag = false;
			finish();
		}
	}

	/**
	 * Runs on the activity's thread and maps the play position onto the seek bar range; for
	 * example, 60000 ms into a 240000 ms track with a bar max of 100 gives 60000*100/240000 = 25.
	 */
	public Handler mHandle=new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MESSAGE_UPDATE_MUSIC_DISPLAY_INFOMATION:
				if(mMediaPlayer!=null&&playFlag)
					
				{
				int mcurrentposition =mMediaPlayer.getCurrentPosition();
				
				int mMax = mMediaPlayer.getDuration();
				int sMax = sBar.getMax();

				// A duration of 0 means the length is not known yet, so the bar is left alone, but
				// the time text is still written.
				if (mMax != 0){
					sBar.setProgress(mcurrentposition*sMax/mMax);
					}
				// Both millisecond values are formatted through a mm:ss date pattern to give the
				// "position/duration" text.
				SimpleDateFormat sdf  = new SimpleDateFormat("mm:ss");
				String Duration = sdf.format(Integer.valueOf(mMax));
				String play_Duration = sdf.format(Integer.valueOf(mcurrentposition));
				music_duration.setText(play_Duration+"/"+Duration);
				}
				
				break;
				
			}
		}
	};
	
	private void nextMusic()
	{
		Toast toast =Toast.makeText(getApplicationContext(),
				"uncompleted",Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		HomeShareConfig.debug("nextMusic", "nextMusic");
	}
	private void FrontMusic()
	{
		Toast toast =Toast.makeText(getApplicationContext(),
				"uncompleted",Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
		HomeShareConfig.debug("FrontMusic", "FrontMusic");
	}
	
	/**
	 * Creates the VisualizerView once and adds it to the VisualizerView layout at full width, then
	 * attaches a new Visualizer to the player's audio session on every call.
	 */
	private void setupVisualizerFxAndUI() {
		HomeShareConfig.debug(TAG, "setupVisualizerFxAndUI");
		if(mLinearLayout==null)
		{
			mLinearLayout = (LinearLayout) findViewById(R.id.VisualizerView);
		}
		if(mVisualizerView==null)
		{
		    mVisualizerView = new VisualizerView(this);
		    mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT,
		        (int)(VISUALIZER_HEIGHT_DIP * getResources().getDisplayMetrics().density)));
		    
		    mLinearLayout.addView(mVisualizerView);
		}
		mInfoView = new TextView(this);
		String infoStr = "";
        int[] csr = Visualizer.getCaptureSizeRange();
        if (csr != null) {
            String csrStr = "CaptureSizeRange: ";
            for (int i = 0; i < csr.length; i++) {            
                csrStr = csrStr + csr[i];
                csrStr = csrStr + " ";
            }

            infoStr = infoStr + csrStr;
        }
        
        int maxCR = Visualizer.getMaxCaptureRate();
        infoStr = infoStr + "\nMaxCaptureRate: " + maxCR;
        mInfoView.setText(infoStr);

		// Needs the audio session id of a prepared player, which is why this runs from onPrepared.
		mVisualizer = new Visualizer(mMediaPlayer.getAudioSessionId());

    // The capture size can only be changed while the visualizer is disabled, so it is switched off
    // first; onPrepared enables it again afterwards.
    if(mVisualizer.getEnabled())
	{
		mVisualizer.setEnabled(false);
	}
		
		mVisualizer.setCaptureSize(256);
		
		 // Captures at half the maximum rate, with waveform off and FFT on, so only
		 // onFftDataCapture delivers data. A maximum of 20000 mHz, for example, gives 10000 mHz,
		 // or ten 256-byte captures per second.
		 mVisualizer.setDataCaptureListener(
		        new Visualizer.OnDataCaptureListener() {
				    public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
				            int samplingRate) {
				    	mVisualizerView.updateVisualizer(bytes);
				    }
		
				    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
				        mVisualizerView.updateVisualizer(fft);
				    }
		        }, maxCR / 2, false, true);



	}

	/**
	 * The first resume, with isPause false, starts everything: in slideshow mode it first asks the
	 * parent to stop flipping, then resolves the URL and plays. Later resumes continue the
	 * existing player.
	 */
	@Override
	protected void onResume() {
		HomeShareConfig.debug(TAG, "onResume");
		
		   ActivityRun = true;
           if(isPause){
       		SliderShow mParentActivity = (SliderShow)getParent();
       		if(mParentActivity!=null){
       		HomeShareConfig.debug(TAG, "onResume, mParentActivity.getCurrentSelectionPosition()="+mParentActivity.getCurrentSelectionPosition());
       		HomeShareConfig.debug(TAG, "onResume, slidershowActivityId="+slidershowActivityId);
       		    HomeShareConfig.debug(TAG, "onResume, mParentActivity.getmusicTAG()="+mParentActivity.getmusicTAG());
       		}
               // The parent showing a different position while its music tag is set means this
               // item is no longer current, so playback stays paused and the activity stays marked
               // as not running.
               if(mParentActivity!=null && mParentActivity.getCurrentSelectionPosition()!=slidershowActivityId && mParentActivity.getmusicTAG()){
            	   ActivityRun = false;

               }else if(mMediaPlayer!=null&&(!mMediaPlayer.isPlaying())){
                       playFlag = true;
                       mMediaPlayer.start();
                       isPause = false;
               }
            }else{
            	if(mPlayMode==PLAY_MODE_SLIDERSHOW)
        			{
        				SliderShow mParentActivity = (SliderShow)getParent();
        				if(mParentActivity!=null)
        				{
        					mParentActivity.stopflipper(2, slidershowActivityId);
        				}
        			}
    			loadMusicPlayURLAndPlay(mPlayMode);
            }
		
		super.onResume();
		if(isAnalyze)
		{
			MobclickAgent.onResume(this);
		}
	}

	
	/**
	 * Pauses rather than stops, so onResume can continue from the same position; playFlag stays
	 * true, so the progress thread keeps polling.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze)
		{
			MobclickAgent.onPause(this);
		}
		 HomeShareConfig.debug(TAG, "onPause");
		 if(mMediaPlayer!=null)
		 {
			 mMediaPlayer.pause();
			 HomeShareConfig.debug(TAG, "mMediaPlayer.pause()");
			 isPause = true;
			 ActivityRun = false;
		 }
		 
	}


	
	 /**
	  * Clears playFlag first so DelayThread and the seek threads leave their loops. It then drops
	  * the pending popup dismissal and progress messages, so nothing touches the released player
	  * or popup later.
	  */
	 @Override
	    protected void onDestroy() {

	        HomeShareConfig.debug(TAG, "onDestroy");
	
   		playFlag = false;
   		ActivityRun = false;
   		
        cancleHandler.removeCallbacks(cancleRunnable);
   				
   		mHandle.removeMessages(MESSAGE_UPDATE_MUSIC_DISPLAY_INFOMATION);
        // The Visualizer listens to the player's audio session, so it goes first.
        if (mVisualizer != null) {
            mVisualizer.release();
            mVisualizer = null;
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        // A popup still showing when the activity is destroyed would leak its window, so it is
        // dismissed before super.onDestroy.
        if(mPopupWindow!=null && mPopupWindow.isShowing())
        {
       	 mPopupWindow.dismiss();
        }
        super.onDestroy();
	 }
	/**
	 * Sizes the album cover in proportion to the screen and pins it to the right edge, vertically
	 * centred; a 1280x720 display gives 1280*590/1920 = 393 by 720*590/1080 = 393 px.
	 */
	private void setAlumbImageViewSize() {
		
    	DisplayMetrics dm = new DisplayMetrics();  
    	getWindowManager().getDefaultDisplay().getMetrics(dm);  
    	int screenWidth = dm.widthPixels;  
    	int screenHeight = dm.heightPixels; 
    	
		album_cover = (ImageView) findViewById(R.id.album);
		// Scale the cover from its 590px size on a 1920x1080 layout.
 		int imageWidth = screenWidth*590/1920;
 		int imageHeight = screenHeight*590/1080;
		RelativeLayout.LayoutParams mparam = new RelativeLayout.LayoutParams(imageWidth,imageHeight);  		
		mparam.addRule(RelativeLayout.CENTER_VERTICAL);
		mparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		album_cover.setLayoutParams(mparam);
	}
	 
	String music_url;
	private String music_name;
	AudioManager mAudioManager;
    /**
     * D-pad keys are handled only once Prepared is true; before that, and for any other key, the
     * event goes to the default Activity handling. Up and down change the music stream volume and
     * show the system volume UI.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
    	if(Prepared){
        switch (keyCode) { 
        case KeyEvent.KEYCODE_DPAD_UP:  
        		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI );
                return true; 
                
        case KeyEvent.KEYCODE_DPAD_DOWN:  
        		mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI );
                return true;  
            // Enter or centre shows the popup if the activity is running, restarts its 4000 ms
            // auto-hide and toggles play and pause. The player call runs on a new thread, while
            // the icon and the optional slideshow toast update at once.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:  
            	if(mPopupWindow != null){
            		if(!mPopupWindow.isShowing() && !isFinishing()&&ActivityRun){
            			mPopupWindow.showAtLocation((View) findViewById(R.id.music_view), Gravity.BOTTOM, 0, 0);
            		}
            	}
            	cancleHandler.removeCallbacks(cancleRunnable);
            	cancleHandler.postDelayed(cancleRunnable, 4000);
                if(mMediaPlayer != null){
                if(mMediaPlayer.isPlaying()){	
                	new Thread() {
                        public void run() {
                        	mMediaPlayer.pause();
                        }
                  }.start();
                imageplay.setImageResource(R.drawable.start); 
                if(mPlayMode==PLAY_MODE_SLIDERSHOW)
                    {
                	// In slideshow mode a custom toast at the top-right corner, offset 30 px and
                	// 40 px, names the new state.
                	LayoutInflater inflater = getLayoutInflater();
                	View layout = inflater.inflate(R.layout.play_toast, (ViewGroup) findViewById(R.id.play_toast_layout));

                	TextView title = (TextView) layout.findViewById(R.id.play_toast);
                	title.setText(R.string.pause);

                	toast = new Toast(getApplicationContext());
                	toast.setGravity(Gravity.TOP |Gravity.RIGHT, 30, 40);
                	toast.setDuration(Toast.LENGTH_SHORT);
                	toast.setView(layout);
                	toast.show();
                    }
                }
                else{
                	new Thread() {
                        public void run() {
                        	mMediaPlayer.start();
                        }
                  }.start();
                imageplay.setImageResource(R.drawable.pause); 
                if(mPlayMode==PLAY_MODE_SLIDERSHOW)
                {
               LayoutInflater inflater = getLayoutInflater();
               View layout = inflater.inflate(R.layout.play_toast, (ViewGroup) findViewById(R.id.play_toast_layout));

               TextView title = (TextView) layout.findViewById(R.id.play_toast);
               title.setText(R.string.play);

               toast = new Toast(getApplicationContext());
               toast.setGravity(Gravity.TOP |Gravity.RIGHT, 30, 40);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
                }
                }
               }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            	if(mPopupWindow != null){
            		if(!mPopupWindow.isShowing() && !isFinishing()&&ActivityRun){
            			mPopupWindow.showAtLocation((View) findViewById(R.id.music_view), Gravity.BOTTOM, 0, 0);
            		}
            	}
            	cancleHandler.removeCallbacks(cancleRunnable);            			
            	cancleHandler.postDelayed(cancleRunnable, 4000);
            	
            	// startTracking lets a held key go on to onKeyLongPress.
            	event.startTracking();
            	imageplay.setImageResource(R.drawable.forward); 
            	if(mMediaPlayer!=null && playFlag)
            	{
            		int position = mMediaPlayer.getCurrentPosition();
            		HomeShareConfig.debug(TAG, String.valueOf(position));
            		// Steps 3000 ms forward and clamps to the duration, so 239000 ms of a 240000
            		// ms track seeks to 240000; a zero duration skips the seek.
            		int nowpos= position+3000;
            		int mMax = mMediaPlayer.getDuration();
            		HomeShareConfig.debug(TAG, String.valueOf(mMax));
            		if(mMax != 0&& nowpos <= mMax)
            		{
            			mMediaPlayer.seekTo(nowpos);
            		}
            		else if(mMax != 0&& nowpos > mMax)
            		{
            			mMediaPlayer.seekTo(mMax);
            		}
            	}
            	HomeShareConfig.debug(TAG, "duan an");
           	    return true; 
            case KeyEvent.KEYCODE_DPAD_LEFT:  
            	if(mPopupWindow != null){
            		if(!mPopupWindow.isShowing() && !isFinishing()&&ActivityRun){
            			mPopupWindow.showAtLocation((View) findViewById(R.id.music_view), Gravity.BOTTOM, 0, 0);
            		}
            	}
            	cancleHandler.removeCallbacks(cancleRunnable);            			
            	cancleHandler.postDelayed(cancleRunnable, 4000);
            	event.startTracking();
            	imageplay.setImageResource(R.drawable.rewind); 
            	
            	if(mMediaPlayer!=null && playFlag)
            	{
            		int position = mMediaPlayer.getCurrentPosition();
            		HomeShareConfig.debug(TAG, String.valueOf(position));
            		// Steps 3000 ms back and clamps at 0, so a position of 2000 ms seeks to 0.
            		int nowpos= position-3000;
            		int mMax = mMediaPlayer.getDuration();
            		HomeShareConfig.debug(TAG, String.valueOf(mMax));
            		if(mMax != 0 && nowpos >=0)
            		{
            			mMediaPlayer.seekTo(nowpos);
            		}
            		else if(mMax != 0&& nowpos < 0){
            			mMediaPlayer.seekTo(0);
            		}
            	}
            	HomeShareConfig.debug(TAG, "duan an");
            	return true;            	
        } 
    	}
        return super.onKeyDown(keyCode, event);  
    }  
    
    /**
     * Releasing left or right swaps the forward or rewind icon back to pause and returns false
     * without calling the superclass; other keys get the default handling.
     */
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
        boolean handled = false;  
        if (keyCode ==KeyEvent.KEYCODE_DPAD_RIGHT) {  
        	imageplay.setImageResource(R.drawable.pause);  
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {  
        	imageplay.setImageResource(R.drawable.pause);  
        }  
        else{
        	handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }
    
    /**
     * Reached for a held left or right key after startTracking in onKeyDown; it makes one more
     * 3000 ms step in that direction and reports the event handled, while other keys fall through
     * to the default.
     */
    @Override  
    public boolean onKeyLongPress(int keyCode, KeyEvent event){
    	boolean handled = true;
    	if (keyCode ==KeyEvent.KEYCODE_DPAD_RIGHT) {
    		if(mPopupWindow != null){
        		if(!mPopupWindow.isShowing() && !isFinishing()&&ActivityRun){
        			mPopupWindow.showAtLocation((View) findViewById(R.id.music_view), Gravity.BOTTOM, 0, 0);
        		}
        	}
        	cancleHandler.removeCallbacks(cancleRunnable);            			
        	cancleHandler.postDelayed(cancleRunnable, 4000);
    		thisEventTime = event.getEventTime() ;
			HomeShareConfig.debug(TAG, String.valueOf(thisEventTime));
        	if(mMediaPlayer!=null && playFlag)
        	{
        		int position = mMediaPlayer.getCurrentPosition();
        		HomeShareConfig.debug(TAG, String.valueOf(position));
        		int nowpos= position+3000;
        		int mMax = mMediaPlayer.getDuration();
        		HomeShareConfig.debug(TAG, String.valueOf(mMax));
        		if(mMax != 0&& nowpos <= mMax)
        		{
        			mMediaPlayer.seekTo(nowpos);
        		}
        		else if(mMax != 0&& nowpos > mMax)
        		{
        			mMediaPlayer.seekTo(mMax);
        		}
        	}
    	}
    	else if (keyCode ==KeyEvent.KEYCODE_DPAD_LEFT) {
    		if(mPopupWindow != null){
        		if(!mPopupWindow.isShowing() && !isFinishing()&&ActivityRun){
        			mPopupWindow.showAtLocation((View) findViewById(R.id.music_view), Gravity.BOTTOM, 0, 0);
        		}
        	}
        	cancleHandler.removeCallbacks(cancleRunnable);            			
        	cancleHandler.postDelayed(cancleRunnable, 4000);    		
        	thisEventTime = event.getEventTime() ;
			HomeShareConfig.debug(TAG, String.valueOf(thisEventTime));
        	if(mMediaPlayer!=null && playFlag)
        	{
        		int position = mMediaPlayer.getCurrentPosition();
        		HomeShareConfig.debug(TAG, String.valueOf(position));
        		int nowpos= position-3000;
        		int mMax = mMediaPlayer.getDuration();
        		HomeShareConfig.debug(TAG, String.valueOf(mMax));
        		if(mMax !=0 && nowpos >=0)
        		{
        			mMediaPlayer.seekTo(nowpos);
        		}
        		else if(mMax !=0 && nowpos < 0){
        			mMediaPlayer.seekTo(0);
        		}
        	}
    	}
    	else{
    		handled = super.onKeyLongPress(keyCode, event);
    	}
		return handled;
    }
    /**
     * Inflates the menu layout into a full-width popup and installs a key listener on its view to
     * handle keys while the popup has focus. It also binds the play icon, time text and seek bar
     * used by the rest of the activity.
     */
    private void initPopuWindow(int MenuViewID){
		  LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE); 
		  sub_view = inflater.inflate(MenuViewID, null);
		   mPopupWindow = new PopupWindow(sub_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);    
		   mPopupWindow.setBackgroundDrawable(new BitmapDrawable());   
		   mPopupWindow.setOutsideTouchable(true);     
		   mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog); 
		   mPopupWindow.update();    
		   mPopupWindow.setTouchable(true);  
		   // The popup view must be able to take focus in touch mode to receive the D-pad events
		   // its listener handles.
		   sub_view.setFocusableInTouchMode(true);
		   sub_view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Keys are ignored until Prepared; only ACTION_DOWN and ACTION_UP are acted on,
				// and returning false lets an event continue to other handling.
				if(Prepared){
			    if(event.getAction() == KeyEvent.ACTION_DOWN){
			    	switch (keyCode) {
			    	case KeyEvent.KEYCODE_DPAD_DOWN:  
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI );
                        return true;
			    	case KeyEvent.KEYCODE_DPAD_UP:  
                        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI );
                        return true; 
			                
				    case KeyEvent.KEYCODE_ENTER:
				    case KeyEvent.KEYCODE_DPAD_CENTER:
					    
					    // Enter toggles only while the popup is visible; here pause and start run
					    // directly on this thread, unlike in onKeyDown.
					    if(mPopupWindow.isShowing()){
					    	cancleHandler.removeCallbacks(cancleRunnable);
		                	cancleHandler.postDelayed(cancleRunnable, 4000);
		                    if(mMediaPlayer != null){
		                        if(mMediaPlayer.isPlaying()){	
		                    	    mMediaPlayer.pause();
		                            imageplay.setImageResource(R.drawable.start); 
		                        }else{
		                        	mMediaPlayer.start();
		                            imageplay.setImageResource(R.drawable.pause); 
		                        }
		                    }
					    return true; 
					    }
					    break;
					    
					    case KeyEvent.KEYCODE_DPAD_RIGHT:					    	
		            	    cancleHandler.removeCallbacks(cancleRunnable);            			
		                    cancleHandler.postDelayed(cancleRunnable, 4000);
		                    event.startTracking();
		        			thisEventTime = event.getEventTime() ;
		        			 HomeShareConfig.debug(TAG, String.valueOf(thisEventTime));
		                	if(mMediaPlayer!=null && playFlag)
		                	{
		                		int position = mMediaPlayer.getCurrentPosition();
		                		HomeShareConfig.debug(TAG, String.valueOf(position));
		                		int nowpos= position+3000;
		                		int mMax = mMediaPlayer.getDuration();
		                		 HomeShareConfig.debug(TAG, String.valueOf(mMax));
		                		 sBar.getMax();
		                		if(mMax != 0&&nowpos<=mMax)
		                		{
		                			mMediaPlayer.seekTo(nowpos);
		                		}
		                		else if(mMax != 0&& nowpos > mMax)
		                		{
		                			mMediaPlayer.seekTo(mMax);
		                		}
		                	}
		                	imageplay.setImageResource(R.drawable.forward);
        		    		// A long press starts a seek thread that sends MESSAGE_FOW every 300
        		    		// ms, and mHandlefow moves 600 ms per message, so about 2 s of track
        		    		// pass per second the key is held.
        		    		if(event.isLongPress())
        		    		{
        		    			// Keep seeking forward until the key is released.
        		    			DelayThread_fow dThread_Fow =new DelayThread_fow(300,MESSAGE_FOW,true);
        		    			if (!dThread_Fow.isAlive()) {
        		    				dThread_Fow.start();
        		    			}
        		    			return true;	
        		    		}
        		    		else{	
							return true;
        		    		}
					    case KeyEvent.KEYCODE_DPAD_LEFT:
		            	    cancleHandler.removeCallbacks(cancleRunnable);            			
		                    cancleHandler.postDelayed(cancleRunnable, 4000);
		                    event.startTracking();
		                	thisEventTime = event.getEventTime() ;
		        			 HomeShareConfig.debug(TAG, String.valueOf(thisEventTime));
		                	if(mMediaPlayer!=null && playFlag)
		                	{
		                		int position = mMediaPlayer.getCurrentPosition();
		                		HomeShareConfig.debug(TAG, String.valueOf(position));
		                		int nowpos= position-3000;
		                		int mMax = mMediaPlayer.getDuration();
		                		 HomeShareConfig.debug(TAG, String.valueOf(mMax));
		                		if(mMax != 0&&nowpos>=0)
		                		{
		                			mMediaPlayer.seekTo(nowpos);
		                		}
		                		else if(mMax != 0&& nowpos < 0)
		                		{
		                			mMediaPlayer.seekTo(0);
		                		}
		                	}
		                	imageplay.setImageResource(R.drawable.rewind); 
        		    		// A long press starts a rewind thread on the same 300 ms and 600 ms
        		    		// timing, driven by bwtag.
        		    		if(event.isLongPress())
        		    		{
        		    			// Keep seeking backward until the key is released.
        		    			DelayThread_bfw dThread_bfw =new DelayThread_bfw(300,MESSAGE_BFW,true);
        		    			if (!dThread_bfw.isAlive()) {
        		    				dThread_bfw.start();
        		            		return true;	

        		    			}
        		    			return true;	

        		    		}
        		    		else{
							return true;

        		    		}
			    } 			    		
			    }  
			    else if(event.getAction() == KeyEvent.ACTION_UP)
			    {
			    	// Key-up clears the shared static flag, so every running forward thread ends
			    	// after its current sleep and one last message; returning false leaves the
			    	// event to other handlers.
			    	if (keyCode ==KeyEvent.KEYCODE_DPAD_RIGHT) {
			    		HomeShareConfig.debug(TAG, "right_key_up");
			    		fwtag=false;
			    		HomeShareConfig.debug(TAG, "fwtag=false");
			        	imageplay.setImageResource(R.drawable.pause);  
			    		return false; 
	
			    	}
			    	else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			    		HomeShareConfig.debug(TAG, "left_key_up");
			    		// Clears bwtag, which ends the rewind threads the same way.
			    		bwtag=false;
			    		HomeShareConfig.debug(TAG, "fwtag=false");
			        	imageplay.setImageResource(R.drawable.pause);  
			    		return false; 
			            
			        } 			    	
			    }
			    return false; 			
			}
				return false;
										
			} 
		   });   
		   imageplay = (ImageView)sub_view.findViewById(R.id.MusicImageButton);
		   music_duration = (TextView)sub_view.findViewById(R.id.music_duration);
	       sBar = (SeekBar)sub_view.findViewById(R.id.seekb);
	       // Keeping the bar unfocusable leaves D-pad focus on sub_view, so left and right reach
	       // its key listener instead of moving the bar.
	       sBar.setFocusable(false);
	       sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {				
			}
			// When the user lets go of the bar, its progress maps back to a position; 25 of 100 on
			// a 240000 ms track seeks to 240000*25/100 = 60000 ms.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				 int dest = seekBar.getProgress();
               int mMax = mMediaPlayer.getDuration();
               int sMax = sBar.getMax();
               mMediaPlayer.seekTo(mMax*dest/sMax);
			}
	    });
      } 	
    /**
     * Shows the panel at the bottom of music_view and schedules it to hide 4000 ms later.
     */
    private void showPopupWindow() {
       mPopupWindow.showAtLocation((View) findViewById(R.id.music_view), Gravity.BOTTOM, 0, 0); 
       cancleHandler.postDelayed(cancleRunnable, 4000);
       
 } 
    /**
     * The popup is first shown here because a PopupWindow needs the activity's window to be
     * attached; ActivityRun is set so that later key presses may show it again.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
       
        showPopupWindow();
        ActivityRun = true;
    }
	/**
	 * Hides the loading spinner; it is called from onPrepared and from the parse error path.
	 */
	private void dismissProgressDialog()
	{
		if(spinner!=null)
			spinner.setVisibility(View.GONE);
	}
	/**
	 * Sends msgH to mHandlebfw every milliseconds while playFlag and the static bwtag hold. The
	 * constructor writes its tag into bwtag, so creating one re-arms every rewind loop.
	 */
	public class DelayThread_bfw extends Thread {
		private boolean running = false;
		int milliseconds;
		int msgH;

		public DelayThread_bfw(int milliseconds, int what, boolean tag) {
			this.milliseconds = milliseconds;
			msgH = what;
			bwtag = tag;
		}

		@Override
		public void run() {
			// running marks a live loop; cleanUp in the finally block runs only if terminate
			// cleared it first.
			running = true;
			try {
				while (playFlag&&bwtag) {
					taskBody();
				}

			} catch (InterruptedException e) {
				HomeShareConfig.debug(TAG, "handle exception, or exit");
			} finally {
				if (!running) {
					cleanUp();
				}
			}
		}

		protected void cleanUp() {
			HomeShareConfig.debug(TAG, "do clean here");
		}

		/**
		 * Holds the actual loop; an interrupt during sleep is caught here, so only the two flags
		 * end it.
		 */
		protected void taskBody() throws InterruptedException {
			while (playFlag&&bwtag) {

				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandlebfw.sendEmptyMessage(msgH);
			}
		}

		/**
		 * Clears running, interrupts the sleep and waits for the thread to end; it must be called
		 * from another thread, since a thread joining itself waits forever.
		 */
		public void terminate() {
			running = false;
			this.interrupt();
			try {
				join();
			} catch (InterruptedException e) {
				HomeShareConfig
						.debug(TAG,
								"do somthing to handle the execption, or just ignore it");
				e.printStackTrace();
			}
		}
	}
	
	
	
	/**
	 * Moves 600 ms back per MESSAGE_BFW and clamps at 0, so 400 ms goes to 0; it does nothing with
	 * no player, with playFlag false or with a zero duration.
	 */
	public Handler mHandlebfw=new Handler()
	{
		public void handleMessage(Message msg)
		{	
			switch (msg.what)
			{
			case MESSAGE_BFW:
				if(mMediaPlayer!=null&&playFlag)
					
				{
				int position =mMediaPlayer.getCurrentPosition();
				HomeShareConfig.debug(TAG, String.valueOf(position));
                int nowpos= position-600;
                int mMax = mMediaPlayer.getDuration();
                 HomeShareConfig.debug(TAG, String.valueOf(mMax));
                if(mMax != 0&&nowpos>=0)
                {
                	mMediaPlayer.seekTo(nowpos);
                }
                else if(mMax != 0&& nowpos < 0)
                {
                	mMediaPlayer.seekTo(0);
                }
				}
				break;
				
			}
		}
	};
	
	
	
	/**
	 * Moves 600 ms forward per MESSAGE_FOW and clamps to the duration, so 239800 ms of a 240000 ms
	 * track goes to 240000.
	 */
	public Handler mHandlefow=new Handler()
	{
		public void handleMessage(Message msg)
		{	
			switch (msg.what)
			{
			case MESSAGE_FOW:
				if(mMediaPlayer!=null&&playFlag)
					
				{
				int position =mMediaPlayer.getCurrentPosition();
				HomeShareConfig.debug(TAG, String.valueOf(position));
                int nowpos= position+600;
                int mMax = mMediaPlayer.getDuration();
                 HomeShareConfig.debug(TAG, String.valueOf(mMax));
                if(mMax != 0&&nowpos<=mMax)
                {
                	mMediaPlayer.seekTo(nowpos);
                }
                else if(mMax != 0&& nowpos>mMax)
                {
                	mMediaPlayer.seekTo(mMax);
                }
				}
				break;
				
			}
		}
	};
	
	
/**
 * Forward counterpart of DelayThread_bfw, driven by fwtag and posting to mHandlefow.
 */
public class DelayThread_fow extends Thread {
		
		private boolean running = false;
		int milliseconds;
		int msgH;

		public DelayThread_fow(int milliseconds, int what, boolean tag) {
			this.milliseconds = milliseconds;
			msgH = what;
            fwtag =tag;
		}

		@Override
		public void run() {
			running = true;
			try {
				while (playFlag&&fwtag) {
					taskBody();
				}

			} catch (InterruptedException e) {
				HomeShareConfig.debug(TAG, "handle exception, or exit");
			} finally {
				if (!running) {
					cleanUp();
				}
			}
		}

		protected void cleanUp() {
			HomeShareConfig.debug(TAG, "do clean here");
		}

		protected void taskBody() throws InterruptedException {
			while (playFlag&&fwtag) {

				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mHandlefow.sendEmptyMessage(msgH);
			}
		}

		public void terminate() {
			running = false;
			this.interrupt();
			try {
				join();
			} catch (InterruptedException e) {
				HomeShareConfig
						.debug(TAG,
								"do somthing to handle the execption, or just ignore it");
				e.printStackTrace();
			}
		}
	}
	/**
	 * MESSAGE_FOW and MESSAGE_UPDATE_MUSIC_DISPLAY_INFOMATION share the value 0 but never meet,
	 * because each is sent only to its own handler.
	 */
	public final static int MESSAGE_BFW =1;
	public final static int MESSAGE_FOW =0;
	public final static int MESSAGE_UPDATE_MUSIC_DISPLAY_INFOMATION=0;
}
