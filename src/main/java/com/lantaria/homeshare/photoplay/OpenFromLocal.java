/*
 * Plays a packaged photo-with-sound file opened from local storage. The intent's file URI becomes
 * a path, and the package is unpacked on a background thread into a folder under external storage
 * named after the file. The unpacked picture is then shown while its sound plays. onCreate builds
 * the inner photoplay helper, whose unzip thread signals mhandler; mhandler sets the image and
 * calls play(), which prepares the shared player field. A bottom popup, hidden three seconds after
 * each key by cancleRunnable, takes remote keys for play and pause, and handler refreshes the
 * position text while playFlag stays true.
 */
package com.lantaria.homeshare.photoplay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;

//播放本地图片有声音
public class OpenFromLocal extends Activity{
	
    /**
     * Root layout; its background is picked from bg, and it is the anchor every popup show uses.
     */
    private RelativeLayout audioPhotoBG;
    /**
     * Blinking indicator shown while sound plays; its animation is cleared when playback
     * completes.
     */
    private ImageView audioPlayNotify;
    
    /**
     * Full local path of the package, copied from audioPhotoUri and handed to photoplay as the
     * file to unpack.
     */
    private String audioPhotoPath;
    /**
     * Display name without its last extension; it also names the unpack folder, so equal names
     * share one folder.
     */
    private String audioPhotoFilename;
    private ImageView audioPhotoImg;
    private int width;
    private int height;
    private photoplay audioPhoto_play;
    
    private String audioPhotoUri=null;
    private String audioPhotoName=null;
    
    private String TAG="OpenFromLocal";
    
    private View sub_view = null;
    private PopupWindow mPopupWindow = null;
    
    private ImageView imageplay = null;
    private SeekBar sBar = null;
    AudioManager mAudioManager=null;
    
    private MediaPlayer player = null;
    private CharSequence audiobook_name;
    private TextView audiobook_title;
    private TextView audiobook_duration;
    /**
     * Checked by the left, right and enter key branches before the popup is shown.
     */
    private boolean popFlag = true;	//为false时左右键不弹出菜单
    /**
     * Volatile so that the DelayThread loop sees the false written by onDestroy on the main thread
     * and stops posting updates.
     */
    private volatile boolean playFlag = true;	//进度更新线程的循环标志
    
    /**
     * Message code sent by DelayThread and handled by handler; stopPlay removes pending messages
     * with this code.
     */
    private final int MESSAGE_UPDATE_AUDIO_DISPLAY_INFOMATION=9;
    private Object bg;
    private Boolean isAnalyze=true;
    
    /**
     * Order matters here: the intent must be read before anything else because a null path ends
     * the activity before the player, popup or unpack thread are created.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audiobook);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		
		audioPhotoBG = (RelativeLayout) findViewById(R.id.audiobook_layout);
		audioPhotoImg = (ImageView) findViewById(R.id.audio_img);
		audioPlayNotify = (ImageView) findViewById(R.id.audio_notify);
		// Fades the indicator between 10% and full opacity every 300 ms, reversing each time, so
		// it blinks for as long as the animation stays attached.
		AlphaAnimation alphaAnimation = new AlphaAnimation (0.1f , 1.0f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setRepeatCount(Animation.INFINITE) ;
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		audioPlayNotify.setAnimation(alphaAnimation);
		alphaAnimation.start();
		
		alphaAnimation.setRepeatCount(Animation.INFINITE) ;//闪烁无限循环 
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		
		//获取从本地传过来的数据
		getDateFromLocal();
		// getRealPath returns null for a missing URI or any scheme other than "file" or none, so
		// such intents close the screen at once.
		if(audioPhotoUri==null){
			finish();
			return;
		}
		
		// This first player is replaced later: stopPlay releases and nulls the field, and play()
		// creates a new one when it finds null.
		player=new MediaPlayer();
		// Values "bg1" to "bg4" select wallpaper1 to wallpaper4; any other non-null value leaves
		// the layout's own background, and null falls back to wallpaper3.
		if(bg != null){
  		  if("bg1".equals(bg)){
			 audioPhotoBG.setBackgroundResource(R.drawable.wallpaper1);
		  }
		  if("bg2".equals(bg)){
			 audioPhotoBG.setBackgroundResource(R.drawable.wallpaper2);
		   }
		  if("bg3".equals(bg)){
			 audioPhotoBG.setBackgroundResource(R.drawable.wallpaper3);
		  }
		 if("bg4".equals(bg)){
			 audioPhotoBG.setBackgroundResource(R.drawable.wallpaper4);
		 }
		} else {
			audioPhotoBG.setBackgroundResource(R.drawable.wallpaper3);
		}
		
		audioPhotoPath=audioPhotoUri;
		// Strips only the last extension, e.g. "My Album.zip" gives "My Album", while "a.b.zip"
		// gives "a.b"; a name without a dot is kept whole.
		int index = audioPhotoName.lastIndexOf(".");
		audioPhotoFilename = index < 0 ? audioPhotoName : audioPhotoName.substring(0, index);
		
		HomeShareConfig.i(TAG, "audioPhotoPath : "+audioPhotoPath+"; audioPhotoFilename : "+audioPhotoFilename);
		
		// Creating the helper creates the unpack folders and starts unzipping at once; the picture
		// appears only after that background work posts message 1.
		audioPhoto_play=new photoplay(width, height, audioPhotoPath, audioPhotoFilename);
		
		// The popup is only built here; it is first shown from onAttachedToWindow, once the window
		// exists.
		initPopuWindow(R.layout.audiobook_menu);
		
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isAnalyze){
			MobclickAgent.onResume(OpenFromLocal.this);
		}
	}
	@Override
	protected void onPause() {
		HomeShareConfig.i(TAG, "onPause() start!");
		// Stops and releases the player when the screen leaves the foreground, so returning later
		// does not resume the sound.
		audioPhoto_play.stopPlay();
		super.onPause();
		if(isAnalyze){
			MobclickAgent.onPause(OpenFromLocal.this);
		}
	}

	@Override
	protected void onDestroy() {
		HomeShareConfig.i(TAG, "onDestroy() start!");
		// Drops a pending auto-dismiss so it cannot run against a popup that is already gone.
		if (handler != null) 
			handler.removeCallbacks(cancleRunnable);
		
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		if(player!=null){
			if(player.isPlaying()){
				player.stop();
			}
			player.release();
		}
		player=null;
		// Ends the DelayThread loop after its current sleep.
		playFlag=false;
		// Nulling mhandler makes a late unzip completion skip the image and play step, since unzip
		// checks for null before sending.
		mhandler=null;
		super.onDestroy();
	}
	
/***********当外部调用此播放器时，调用此方法************************/
	private void getDateFromLocal() {
		Intent getDataIntent = getIntent();	//获取Intent
		if (getIntent() != null) {
			// Only the intent's data URI is read; extras are ignored.
			audioPhotoUri = getRealPath( getDataIntent.getData());
			if (audioPhotoUri == null) return;
			// The name is whatever follows the last slash, e.g. "/sdcard/My Album.zip" gives "My
			// Album.zip".
			int lastSlash = audioPhotoUri.lastIndexOf("/");
			audioPhotoName = audioPhotoUri.substring(lastSlash+1);
		}
	}
	
	//外部打开
	private void goToLoginOrPlay(){
	    		// Hands the resolved path and name to AudioBookPlayActivity with "isComeFromLocal"
	    		// set, then closes this screen; a null path just closes it.
	    		if(audioPhotoUri==null){
	    			finish();
	    		}else{
	    			Intent playIntent=new Intent();
			    	playIntent.putExtra("isComeFromLocal", true);
	    			playIntent.putExtra("url", audioPhotoUri);
	    			playIntent.putExtra("title", audioPhotoName);
	    			HomeShareConfig.i(TAG, "getDateFromLocal()===>>getRealPath:"+audioPhotoUri);
	    			HomeShareConfig.i(TAG, "getDateFromLocal()===>>audioPhotoName:"+audioPhotoName);
	    			playIntent.setClass(OpenFromLocal.this, AudioBookPlayActivity.class);
	    			startActivity(playIntent);
	    			finish();
	    		}
	    	}
			
	    	 /*解析从外面传过来的ymp 获得真实地址*/
	    	private String getRealPath(Uri fileUrl) {
	    		String fileName = null;
	    		if (fileUrl != null) {
	    			//为uri//后面不是绝对路径
	    			String mScheme = fileUrl.getScheme();
	    			if (mScheme == null) {
	    				fileName = fileUrl.toString();
	    			} else if (fileUrl.getScheme().compareTo("file") == 0) {
	    				fileName = fileUrl.toString();
	    				String[] splitFileName = fileName.replace("file://", "").split("/");
	    				
	    				// ^实现对中文的解析
	    				for (int i = 0; i < splitFileName.length; i++) {
	    					// Decoding per segment keeps the slashes as separators while turning
	    					// escapes such as %20 back into characters; a failing segment keeps
	    					// its encoded form.
	    					try {
	    						splitFileName[i] = URLDecoder.decode(splitFileName[i], "UTF-8");
	    					} catch (UnsupportedEncodingException e) {
	    						e.printStackTrace();
	    					}
	    				}
	    			
	    				fileName = "";
	    				// ^将解析后的文件名拼装为原来的名字
	    				for (int i = 0; i < splitFileName.length; i++) {
	    					if (i == 0) {
	    						fileName += splitFileName[i];
	    					} else {
	    						fileName += "/" + splitFileName[i];
	    					}
	    				}
	    			}
	    		}
	    		HomeShareConfig.e(TAG, "getRealPath:fileName=" + fileName);
	    		return fileName;
	    	}
	    
	    	
	    /*******************返回以及退出播放************************/
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Returning true marks the key as consumed; only keys outside the branches below reach
	    	// the default handling.
	    	boolean handled = true;
	        // ESC closes the screen but, being outside the else-if chain, also falls through to
	        // the default handling at the end.
	        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ESCAPE) {
	        	    finish();
	        } 
	       
	        if ((event.getAction() == KeyEvent.ACTION_DOWN)
	            && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER))) {// 66enter 23ok 
	        	
	            // Shows the menu only if it is hidden, the activity is not finishing and popFlag
	            // is set; the play toggle below runs in every case.
	            if(this.mPopupWindow!=null && !this.mPopupWindow.isShowing() && !this.isFinishing() && popFlag){
	            	this.mPopupWindow.showAtLocation((View) findViewById(R.id.audiobook_layout), Gravity.BOTTOM, 0, 0);
	            }
	            // Removing before posting restarts the three-second hide timer, so each key press
	            // keeps the menu up another three seconds.
	            handler.removeCallbacks(cancleRunnable);
	            handler.postDelayed(cancleRunnable,3000);
	        	if(player!=null){
	        		if(player.isPlaying()){
						// Pause and start run on short-lived threads, so the key handler returns
						// without waiting for the player.
						new Thread(){
							public void run(){
								player.pause();
							}
						}.start();
						
					} else {
						new Thread(){
							public void run(){
								player.start();
							}
						}.start();
						imageplay.setImageResource(R.drawable.pause);
						
					}
	        	}
	        }else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN) && popFlag) { 
	        	// Left and right only show the menu and restart its timer; they do not seek.
	        	if(this.mPopupWindow!=null && !this.mPopupWindow.isShowing() && !this.isFinishing()){
	            	this.mPopupWindow.showAtLocation((View) findViewById(R.id.audiobook_layout), Gravity.BOTTOM, 0, 0);
	            }
	        	handler.removeCallbacks(cancleRunnable);
	            handler.postDelayed(cancleRunnable,3000);
	        	
	        	// Starting tracking lets the framework report a long press of this key.
	        	event.startTracking();
	            HomeShareConfig.debug(TAG, "duan an");
	      }else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && (event.getAction() == KeyEvent.ACTION_DOWN) && popFlag) { 
	        	if(this.mPopupWindow!=null && !this.mPopupWindow.isShowing() && !this.isFinishing()){
	            	this.mPopupWindow.showAtLocation((View) findViewById(R.id.audiobook_layout), Gravity.BOTTOM, 0, 0);
	            }
	            handler.removeCallbacks(cancleRunnable);
	            handler.postDelayed(cancleRunnable,3000);
	        	
	            event.startTracking();
	            HomeShareConfig.debug(TAG, "duan an");
	        }else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (event.getAction() == KeyEvent.ACTION_DOWN) ) { 
	        	
        	// Up and down change the music stream volume with the system volume UI, whether or not
        	// the menu is shown.
        	mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (event.getAction() == KeyEvent.ACTION_DOWN) ) { 
        	mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }else{
	            // All other keys, and ESC, go to the default Activity handling, which e.g.
	            // finishes on BACK.
	            handled = super.onKeyDown(keyCode, event);
	        }
	        	        
	        return handled;
	    }
	    

	    /**
	     * Builds the bottom menu: a full-width popup from the given layout that takes focus, so
	     * keys go to its own listener while it is shown.
	     */
	    private void initPopuWindow(int menuViewID) {
	    	LayoutInflater inflater = (LayoutInflater) OpenFromLocal.this
	        .getSystemService(LAYOUT_INFLATER_SERVICE);
	        sub_view = inflater.inflate(menuViewID, null);
	        mPopupWindow = new PopupWindow(sub_view, LayoutParams.MATCH_PARENT,
	        LayoutParams.WRAP_CONTENT);
	        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
	        R.drawable.menu_2));
	        mPopupWindow
	        .setAnimationStyle(android.R.style.Animation_Dialog);
	        mPopupWindow.update();
	        mPopupWindow.setTouchable(true);
	        // With focus inside the popup, activity onKeyDown no longer sees keys while the menu
	        // is showing; the listener below repeats enter and volume handling for that case.
	        mPopupWindow.setFocusable(true);
	        sub_view.setFocusableInTouchMode(true);
	        sub_view.setOnKeyListener(new View.OnKeyListener() {
		            public boolean onKey(View v, int keyCode, KeyEvent event) {
		                // Unlike the activity handler, this toggles the player on the UI thread
		                // and swaps the button icon between the start and pause images.
		                if (event.getAction() == KeyEvent.ACTION_DOWN) {
		                    if (((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) )
		                    && mPopupWindow.isShowing()) {
		                    	handler.removeCallbacks(cancleRunnable);
		        	            handler.postDelayed(cancleRunnable,3000);
		                    	if(player!=null){
		                    		if(player.isPlaying()){
		                    			
		                    			player.pause();
		    							imageplay.setImageResource(R.drawable.start);
		    						} else {
		    							player.start();
		    							imageplay.setImageResource(R.drawable.pause);
		    							
		    						}
		                    	}
		                        return true;
		                    }else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) { 
		                    	
		                    	mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		                    	return true;
		                    } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) { 
		                    	mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
		                    	return true;
		                    }
		                    // Other keys return false so the popup can dismiss itself, e.g. on
		                    // BACK.
		                    return false;
		                }                
	                return false;
	                
	                }	        
	        });
	        
	        // These views live inside the popup layout, so they are found through sub_view rather
	        // than the activity.
	        imageplay = ((ImageView) sub_view.findViewById(R.id.audiobookImageButton));
	        audiobook_title = ((TextView) sub_view.findViewById(R.id.audiobook_title));
	        audiobook_title.setVisibility(View.GONE);
	        audiobook_title.setText(audiobook_name);
	        audiobook_duration = ((TextView) sub_view.findViewById(R.id.audiobook_duration));
	        sBar = (SeekBar)sub_view.findViewById(R.id.seekb);
	        // The seek bar is hidden and cannot take focus, but handler still writes its progress,
	        // which is ignored by its empty listener.
	        sBar.setFocusable(false);
	        sBar.setVisibility(View.GONE);
	        sBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
	            
	            @Override
	            public void onStopTrackingTouch(SeekBar seekBar) {
	            }
	           
	            @Override
	            public void onStartTrackingTouch(SeekBar seekBar) {
	            }
	            
	            @Override
	            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	            }

	        });
	}
	
	/**
	 * showAtLocation needs the anchor to be attached to a window, which is why this is called from
	 * onAttachedToWindow and not from onCreate.
	 */
	private void showPopupWindow(){
    	mPopupWindow.showAtLocation((View) findViewById(R.id.audiobook_layout), Gravity.BOTTOM, 0, 0);
        handler.postDelayed(cancleRunnable,3000);
    }
	
	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		
		this.showPopupWindow();
		
	}
	
	/********播放进度******/
	public void startProgressUpdate() {
		// One poll every 300 ms; each call starts a new thread that runs until playFlag is false.
		DelayThread dThread = new DelayThread(300);
		dThread.start();
	}
	
	public class DelayThread extends Thread {

		int milliseconds;
		public DelayThread(int i) {
			milliseconds = i;
		}

		/**
		 * Sleeps first and then posts, so the first refresh arrives 300 ms after start; an
		 * interrupt only shortens one sleep.
		 */
		public void run() {

			while(playFlag){
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(handler!=null){
				    handler.sendEmptyMessage(MESSAGE_UPDATE_AUDIO_DISPLAY_INFOMATION);
				}
			}
		}
	}
    
    
    
    /**
     * Posted with a three-second delay by every key branch that shows the menu.
     */
    private Runnable cancleRunnable = new Runnable() {
    	
    	public void run() {
    		mPopupWindow.dismiss();
    	}
    	
    };
    /**
     * Runs on the main thread, where the player and views are read.
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
			case MESSAGE_UPDATE_AUDIO_DISPLAY_INFOMATION:
				// playFlag is rechecked because a message queued before onDestroy can still
				// arrive.
				if(player !=null && playFlag){
	                int pos = player.getCurrentPosition();
					//获得歌曲总时间
	                int max= player.getDuration();
	                int smax=sBar.getMax();
	             	// Progress scales position to the bar's range, e.g. 30000 ms of 120000 with a
	             	// max of 100 gives 25; a zero duration skips the update.
	             	if (max != 0){
	            		sBar.setProgress(pos*smax/max);
	            	}
	                // Milliseconds are formatted as minutes and seconds, e.g. 30000 and 120000
	                // show as "00:30/02:00".
	                SimpleDateFormat sdf=new SimpleDateFormat ( "mm:ss" );
	                //duration
	                String durationText = sdf.format(max);
	                //play_duration
	                String positionText = sdf.format(pos);
	                audiobook_duration.setText(positionText+"/"+durationText);
				}
			}
        }        
    };
    
    /**
     * Message 1 comes from photoplay.unzip once unpacking ends, successfully or not, and starts
     * display and playback on the main thread.
     */
    Handler mhandler=new Handler(){
    	public void handleMessage(Message msg){
    		super.handleMessage(msg);
   		 if(msg.what==1){
   			 
   			 audioPhotoImg.setImageBitmap(audioPhoto_play.image());
   			 audioPhoto_play.play();
   		 	}
    	}
    };
    
   
    /**
     * Unpacks the package, decodes its "1.kyr" picture and plays its sound through the activity's
     * shared player field.
     */
    public class  photoplay{
    	 private int windowWidth, windowHeight;
    	 private String filepath;
    	 private String name;
    	 private String playfolder;
    	 private String playlist;
    	 private ImageView img;
    	 private ImageView imgplay;
    	 
    	 private Uri uri;
    	 private AudioTrack audioTrack=null;
    	 
    	 public photoplay(){
  
    	 }
    	 
    	 /**
    	  * Folders are created before the unzip thread starts so the output location already
    	  * exists; the constructor returns while unpacking is still running.
    	  */
    	 public photoplay(int width, int height,String filespath,String filesname){
    		
    		 filepath=filespath;
    		 windowWidth=width;
    		 windowHeight=height; 
    		 name=filesname;
    		 
       		playfolder= Environment.getExternalStorageDirectory().getAbsolutePath()+"/iSharing/play";
    		playlist= Environment.getExternalStorageDirectory().getAbsolutePath()+"/iSharing/play/";
    		
    		 File playfilefolder=new File(playfolder);
    		if(!playfilefolder.exists()){
    			
    			playfilefolder.mkdirs();
    		}
    		
    		// Per-file folder named after the display name; the picture and sound are later read
    		// from this folder.
    		File albumFolder=new File(playlist+name);
    		if(!albumFolder.exists()){
    			
    			albumFolder.mkdirs();
    		}
    		   
    		new Thread(){
  				public void run(){
  					unzip(filepath,playlist);//filepath是压缩包地址  / playlist是压缩包解压地址
  				}
  			}.start();
    		 
    	 }
    	
    	/**
    	 * Two-pass decode: the first pass reads only the bounds, the second samples down to fit
    	 * the screen. Example: a 3840x2160 picture on 1920x1080 gives ratios 2 and 2, so it is
    	 * decoded at 1920x1080. An 800x600 picture gives ratios 0 and 0, and the fallback sets
    	 * sample size 1.
    	 */
    	public Bitmap image(){
    		
    		
    		BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/iSharing/play/"+name+"/1.kyr", options);
    		
			// Integer truncation means a picture less than twice the screen size is decoded at
			// full size.
			int heightRatio = (int) ((float) options.outHeight / (float) windowHeight);
			int widthRatio = (int) ((float) options.outWidth / (float) windowWidth);
			if (heightRatio <= 0 && widthRatio <= 0) {
				heightRatio = 1;
			}
			options.inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
			   options.inPurgeable = true;
			   options.inInputShareable = true;
			   options.inJustDecodeBounds = false;
			  
			   return BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getAbsolutePath()+"/iSharing/play/"+name+"/1.kyr", options);
    	   }
   
    	//解码获得绝对位置,解压缩
    	public void unzip(String zipFileString, String outPathString) {
    		// Runs on the background thread; an exception during unzip is only printed, and
    		// message 1 is still sent so the UI attempts display anyway.
    		Compressfile c = new Compressfile();
    		try {
    			c.UnZipFolder(zipFileString, outPathString);
    	
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		Handler h = OpenFromLocal.this.mhandler;
    		if(h!=null){
    			h.sendEmptyMessage(1);
    		}
    	}
    	
    	public boolean isFileExist(String path){
    		File file=new File(path);
    		return file.exists();
    	}
    	
    	/**
    	 * Prefers "1.rin" and falls back to "1.mp3" in the same folder.
    	 */
    	public void play(){	
        	String pathFolder = Environment.getExternalStorageDirectory().getAbsolutePath()+"/iSharing/play/"+name;
        	String androidFormatPath = pathFolder+"/1.rin";
        	HomeShareConfig.i("repheal", "*****androidFormatPath*****:"+androidFormatPath);
        	String iosFormatPath = pathFolder+"/1.mp3";
        	String playPathString = null;
        	if (isFileExist(androidFormatPath)) {
        		playPathString = androidFormatPath;
        	} else if (isFileExist(iosFormatPath)) {
        		playPathString = iosFormatPath;
        	}
        	HomeShareConfig.i("repheal", "*****playPathString : "+playPathString);
			try {
				if(player==null){
					player=new MediaPlayer();
				}
				// Reset clears any earlier source so the same player can be given a new file.
				player.reset();
				player.setDataSource(playPathString);
				player.prepare();
				// Listeners are attached to the shared field's current player; onPrepared starts
				// playback and the 300 ms progress polling.
				player.setOnPreparedListener(new OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						player.start();
						startProgressUpdate();
					}
				});
				// When the sound ends the blinking indicator is removed and the player is
				// released.
				player.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						audioPlayNotify.setAnimation(null);
						stopPlay();
					}
				});
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
    	}
    	
    	/**
    	 * Shared by onPause and playback completion; pending progress messages are removed first
    	 * so none read a released player.
    	 */
    	public void stopPlay(){
    		handler.removeMessages(MESSAGE_UPDATE_AUDIO_DISPLAY_INFOMATION);
    		if(null!=player){
    			if(player.isPlaying()){
    				player.stop();
    			}
    			player.release();
    			// Nulling makes later checks skip the player and lets play() create a fresh one.
    			player = null;
    		}
    	}
    }
}
