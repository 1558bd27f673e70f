/*
 * Plays shared items full screen in a flipper: photos, GIFs, music, video and audio books. The
 * content is either one item passed in the launching intent or a list fetched from the server
 * through APIServices. In the list modes onCreate only sends the request; the reply arrives in
 * APIInstance, which filters the list, builds a FlipperAdapter and calls initSlideShow.
 * FlipperAdapter.getView builds each page on demand, either by embedding a child activity through
 * the LocalActivityManager or by showing an ImageView filled by ImageLoader, whose callbacks to
 * this activity stop and restart flipping. Key events open a menu that toggles the favourite
 * state, queues a download to a chosen storage volume or deletes the item, and the results come
 * back through APIInstance. The fields currentPosition, lastContentType and ActivityIndex are
 * shared by the adapter and the activity and are rewritten each time a page is built.
 */
package com.lantaria.homeshare.box;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.graphics.Paint;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lantaria.homeshare.config.FirstPageConfig;
import com.lantaria.homeshare.downloadservice.DownloadFileInfo;
import com.lantaria.homeshare.downloadservice.DownloadItem;
import com.lantaria.homeshare.downloadservice.DownloadService;
import com.lantaria.homeshare.photoplay.AudioBookPlayActivity;
import com.lantaria.homeshare.utils.APIInterfaceInstance;
import com.lantaria.homeshare.utils.APIServices;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.homeshare.utils.ICVURLParser;
import com.lantaria.icv.module.ResponseErrorCode;
import com.lantaria.icv.module.ResponseGetShareDownloadURL;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.module.ResponseListContentByUploadId;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ShareContent;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The class is its own ImageLoadingListener. Every ImageView page built in getActivityView passes
 * this object to displayImage, so the onLoading callbacks below show and hide the spinner and stop
 * or restart flipping in package mode.
 */
@SuppressWarnings("deprecation")
public class SliderShow extends ActivityGroup implements ImageLoadingListener{
    MyViewFlipper  flipper = null;
    /**
     * The flipper found at R.id.flipper1 in onCreate. All paging, animation and interval calls in
     * this class go through it, and FlipperAdapter supplies its pages.
     */
    private MyViewFlipper viewAdapterflipper = null;  
    private static String TAG = "SliderShow";
    DisplayImageOptions options;
    ImageLoader imageLoader = ImageLoader.getInstance();
    private ProgressBar spinner;   
    private String packageDate = null;
	private String packageName = null;
	private String packageID = null;
	private String shareCode = null;
	private String memberID = null;
	private String nickName = null;
	private String type = null;
	private int contentType = 0;
	private int packageIndex = -1;
	/**
	 * Page size sent to ListContentByUploadId. It is read from the "contentCount" extra, with 20
	 * when the extra is absent, and is also handed on to the thumbnail page.
	 */
	private int single_share_contentCount = 0;
	/**
	 * These static flags are shared by every SliderShow instance in the process.
	 * returnTVBoxFavoriteDelete and returnTVBoxFavoriteAdd set them, and changeFavoriteState reads
	 * them to decide whether to flip the local favourite state and the menu label.
	 */
	private static boolean delFavoriteNoError = true;
	private static boolean addFavoriteNoError = true;
	/**
	 * Points at closeHandler from onCreate until onDestroy, so code outside this class can send
	 * MESSAGE_CLOSE_ACTIVITY to finish the running instance. It is null when no instance is alive.
	 */
	public static Handler mgHandler = null;
	/**
	 * Gate for deleting: deleteShareContent sets it to false when it sends a request, and
	 * returnDeleteHomeShareContent sets it back to true on either outcome. While it is false, a
	 * confirmed delete only closes the dialog.
	 */
	private static boolean deleteFinish = true;
    public Context mContext = null;
    String uploadid = null;   
    
    
    LocalActivityManager mActivityManager = null;
    FlipperAdapter  mFlipperAdapter = null;
    String interval = null;  
    private int isFavorite_order = 2;
    private int isRead_order = 2;       
    private SharedPreferences order_type_Preferences = null;      
    long totalcount = 0;
    /**
     * Written by FlipperAdapter.getView with the last position the flipper asked for. The menu
     * actions, downloads and the thumbnail page treat the item at this index as the one on screen.
     */
    int currentPosition = 0;
    /**
     * Result of onActivityResult. It starts as the current position and is replaced by the
     * "position" extra when the returned intent is not null.
     */
    int selectionposition = 0;
    private APIServices apiServices;
    private APIInstance apiInstance;
    private MyDefinedMenu myMenu = null;
    private List<ShareContent> sliderShowSourceList;
    private boolean misFilpping = true;
    private boolean isFavorite = false;
	private DownloadFileInfo mDownloadFileInfo;
	private DownloadItem mDownloadItem;
	/**
	 * Passed to DownloadItem.setDownloadPath. It is 0 when the file goes to the folder from
	 * creatFolder and 1 when the user picks another volume in the storage dialog.
	 */
	private int downloadpath = 0; 
	private String dirpath = "";
	private String savepath = "";
	private String DownloadContentURL = null;
	private String DownloadFilename = null;
	private String SingleUrl = null;
	private long DownloadSize = 0;
	/**
	 * These fields carry the target activity and the event into the Runnable that dispatchKeyEvent
	 * posts, because the anonymous Runnable reads them at run time rather than capturing locals.
	 */
	Activity mcurActivity = null;
	KeyEvent mcurKeyEvent = null;
	private NewestPageMenuItemClickedListener newestPageMenuItemClickedListener = null;
	private MenuItemClickedListener menuItemClickedListener = null;
    /**
     * One of PLAY_MODE_SINGLE, PLAY_MODE_MUTIPLE or PLAY_MODE_PACKAGE, read from the
     * "display_mode" extra. It selects the menu layout, the server request, the animations and
     * whether image loads restart flipping.
     */
    private int mPlayMode = 0;
    
    /**
     * 1 means the list comes from listHomeShareContent; any other value lists by upload id. A
     * value of 2 also makes showThumbPage pass uploadId and contentCount on.
     */
    private int mDisplayType = 1;
    
    
    /**
     * Upper bound passed as the count argument of both listHomeShareContent requests in onCreate.
     */
    public final static int CONTENT_SHOW_NUM = 100; // force show 100 photo
    public final static int MESSAGE_CLOSE_ACTIVITY = 12;
    
    private final int MESSAGE_UPDATE_FLIPPERVIEW = 1 ;
    public final static int PLAY_TYPE_NOTIFICATION = 2 ;
    public static final int PLAY_MODE_SINGLE = 0 ;
    
    public final static int PLAY_MODE_PACKAGE = 2;    
    public final static int PLAY_MODE_MUTIPLE = 1;
    public final static int PLAY_TYPE_MEMBER_HOME = 1 ;  
    /**
     * Frame loop length in milliseconds, written by GifView.onDraw each frame. It falls back to
     * 1000 when the movie reports zero.
     */
    int dur ;
    private final long DISMISS_MENU_AUTO_TIME = 3000;
   
    
    Movie mMovie = null;
    long mMovieStart = 0;
  
    String intervalAnim;
    private int gifDuration;
    
    private Handler flipingHandler = new Handler();
    private Handler mHandler = new Handler();

    TextView play_pause;
    private boolean musicTAG =false;
    /**
     * Static so the background thread in GifView.downloadGif can read it. It is set by the URL
     * parse callback in getActivityView just before readGifFormNet starts that thread.
     */
    static String GifImageURL;
    /**
     * Wrap-content, centred layout params applied to every page view that getView creates.
     */
    private FrameLayout.LayoutParams params;
    public  GifView gifview;
    
    /**
     * Every analytics call (onPause, onResume and each open_file event) is guarded by this flag.
     * It starts true.
     */
    private Boolean isAnalyze = true;
    private ICVURLParser icvurlParser;
    private Toast toast;
    
    int mCurrentPosition;
    String mTitle;
    private int startPosition;
    private int content_order_type;
    private int time_order_type;
    private int lastContentType;
    /**
     * Id of the most recently built page, as the decimal string of its position. It keys the child
     * activity in the LocalActivityManager, and onActivityResult destroys the activity under this
     * id.
     */
    private String ActivityIndex;
    /**
     * Type argument of the last notifyActivityPlayFinish call. onShowNext finishes a one-page show
     * when it equals PLAY_TYPE_NOTIFICATION or PLAY_TYPE_MEMBER_HOME.
     */
    private int finishedType;
    /**
     * Replaced for each GIF page once its URL resolves. The GIF download thread sends it message
     * 1, which decides when package-mode flipping resumes.
     */
    Handler gifHandler ;
	/**
	 * Main-thread handler that most callbacks use to post UI work. dismissPopupWindow also
	 * schedules the menu auto-dismiss here, and MESSAGE_UPDATE_FLIPPERVIEW refreshes the adapter
	 * and redraws the flipper.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what){
			case MESSAGE_UPDATE_FLIPPERVIEW:
				mFlipperAdapter.notifyDataSetChanged();		
				viewAdapterflipper.invalidate();		
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Target of the static mgHandler. MESSAGE_CLOSE_ACTIVITY finishes this activity, and other
	 * message codes fall through with no effect.
	 */
	Handler closeHandler = new Handler() {
	public void handleMessage(Message msg) {	
			switch (msg.what) {
			case MESSAGE_CLOSE_ACTIVITY:
				HomeShareConfig.debug(TAG, "MESSAGE_CLOSE_ACTIVITY");  
			    finish();
			    break;
			}
	    super.handleMessage(msg);
	    	}
	};


	/**
	 * Scheduled by dismissPopupWindow DISMISS_MENU_AUTO_TIME (3000 ms) after the call. It closes
	 * the menu, and in package mode it restarts a stopped flipper so the show continues once the
	 * menu is gone.
	 */
	private Runnable dismissMenuRunnable = new Runnable(){

		@Override
		public void run() {
			HomeShareConfig.debug(TAG, "dismissMenuRunnable");
			
			if( myMenu != null){
			    myMenu.dismiss();
			}
			  if(mPlayMode==PLAY_MODE_PACKAGE){
				   if(viewAdapterflipper.isFlipping()==false){
					  viewAdapterflipper.startFlipping();
					}
			 }
	
		}
		
	};
	
	/**
	 * Posted on flipingHandler with a delay equal to the GIF's duration, so a long GIF plays one
	 * full loop before paging resumes.
	 */
	private Runnable flipingRunnable = new Runnable(){

		@Override
		public void run() {
			viewAdapterflipper.startFlipping();
		}
		
	};
    
	
	/**
	 * Reads the intent extras and stored preferences, configures the flipper and builds the menu,
	 * then starts content loading. Single mode builds its page at once. The other modes send a
	 * server request, and the page appears only when APIInstance receives the reply.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	     setContentView(R.layout.slidershow);	     
		 // Images are cached on disk but not in memory, are cleared before each load and are
		 // scaled exactly. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		 options = new DisplayImageOptions.Builder()
					.cacheInMemory(false)
					.cacheOnDisc(true)
					.resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		
        mContext = this;    
        apiServices = new APIServices();
        apiInstance = new APIInstance();
        mgHandler = closeHandler;   
        // From here on, the replies to every apiServices request in this class arrive in the
        // APIInstance overrides.
        apiServices.setAPIInterface(apiInstance);            
        shareCode = MagpieApplication.getShareCode();                
        isFavorite = getIntent().getBooleanExtra("isfavourite", false );
        HomeShareConfig.debug(TAG, "the is favorite is "+isFavorite);                
        packageName = getIntent().getStringExtra("packageName");               
		packageDate = getIntent().getStringExtra("packageDate");                 
		packageID = getIntent().getStringExtra("packageID");  
		memberID = getIntent().getStringExtra("memberID");			
		nickName = getIntent().getStringExtra("nickName");
		type= getIntent().getStringExtra("type");
		mPlayMode = getIntent().getIntExtra("display_mode", PLAY_MODE_SINGLE);
		startPosition = getIntent().getIntExtra("selectPosition", 0);        
		order_type_Preferences = getSharedPreferences("menu_sharedPrefence", Context.MODE_PRIVATE);		
		content_order_type = order_type_Preferences.getInt("Order_Type", -1); 
		time_order_type = order_type_Preferences.getInt("Time_Type", 0);
		isFavorite_order = order_type_Preferences.getInt("is_favorite", 2); 
		isRead_order = order_type_Preferences.getInt("is_read", 2);
		viewAdapterflipper = (MyViewFlipper)findViewById(R.id.flipper1);  
		// The adapter stays null until initSlideShow (single mode) or a list reply attaches one.
		// Until then the back and menu branches of dispatchKeyEvent, which test mFlipperAdapter,
		// are skipped.
		viewAdapterflipper.setAdapter(null);
		mActivityManager = getLocalActivityManager();               		
		// Must run after mPlayMode and startPosition are read above, because it picks the
		// animations by mode and jumps to startPosition.
		setAdapterViewflipperParameter(); 
		icvurlParser = new ICVURLParser();
		gifview = new GifView(mContext);
		params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		spinner = (ProgressBar) findViewById(R.id.loading);
		play_pause = (TextView) findViewById(R.id.play_pause);
		// Single mode shows three actions, with the first label chosen from the "isfavourite"
		// extra. The other modes show four actions, starting with skip. In both branches the last
		// constructor argument equals the number of entries.
		if(mPlayMode == PLAY_MODE_SINGLE){
				if(isFavorite){
				    myMenu = new MyDefinedMenu(this, getNewestPageFavouriteNames(), getNewestPageIcons(), 3);
				}else{
					myMenu = new MyDefinedMenu(this, getNewestPageNames(), getNewestPageIcons(), 3);
				}
				newestPageMenuItemClickedListener = new NewestPageMenuItemClickedListener();
				myMenu.setOnMenuItemClickListener(newestPageMenuItemClickedListener);
		}else{
				myMenu = new MyDefinedMenu(this, getFavouriteMenuNames(), getMenuIcons(), 4);
				menuItemClickedListener = new MenuItemClickedListener();
				myMenu.setOnMenuItemClickListener(menuItemClickedListener);
		}      
        
        HomeShareConfig.debug(TAG,"onCreate, mPlayMode="+mPlayMode);     
        HomeShareConfig.debug(TAG,"onCreate, shareCode/packageName/packageDate/memberID/startPosition="+shareCode
        		+ "/"+packageName+"/"+packageDate+"/"+memberID+"/"+startPosition);      
        HomeShareConfig.debug(TAG,"onCreate, order_type_Preferences/content_order_type/time_order_type="+order_type_Preferences
        		+"/"+content_order_type+"/"+time_order_type);      
       
        // Only single mode builds its page synchronously. Multiple and package modes wait for
        // returnListHomeShareContent or returnListContentByUploadId, which build the adapter and
        // then call initSlideShow.
        if(mPlayMode == PLAY_MODE_SINGLE) { 
        	initSlideShow();
        }else if(mPlayMode == PLAY_MODE_MUTIPLE) {           	
        	mDisplayType = getIntent().getIntExtra("display_type", 1);        	
        	if(mDisplayType == 1)
        	{
        		// Multiple mode filters by packageDate with no package id. Package mode, below,
        		// passes packageID and a null date instead.
        		apiServices.listHomeShareContent(MagpieApplication.getSessionID(), 
                        shareCode, memberID, null,content_order_type,isFavorite_order, 
                        isRead_order,0, CONTENT_SHOW_NUM,time_order_type, packageDate);         	                       
        	}else
        	{
          	    uploadid = getIntent().getStringExtra("uploadId");
          	    single_share_contentCount = getIntent().getIntExtra("contentCount", 20);
          	    HomeShareConfig.debug(TAG, "slide show package uploadid "+uploadid); 
          	    apiServices.ListContentByUploadId(MagpieApplication.getSessionID(), shareCode, 
          			 uploadid, -1, 0, single_share_contentCount);          	   
        	} 
        }
	     else{  
	    	     // The spinner is shown only in package mode while the list loads.
	    	     // dissmissProgressbar hides it at the start of either list reply.
	    	     spinner.setVisibility(View.VISIBLE);
	    	     mDisplayType = getIntent().getIntExtra("display_type", 1);      	        	
	             if(mDisplayType == 1) 
	             {     	                        	   
	        	   apiServices.listHomeShareContent(MagpieApplication.getSessionID(), 
	                         shareCode, memberID, packageID,content_order_type,isFavorite_order, 
	                         isRead_order,0, CONTENT_SHOW_NUM,time_order_type, null);           	   
	           }else
		       {
	        	  spinner.setVisibility(View.VISIBLE);
	        	  uploadid = getIntent().getStringExtra("uploadId");
		   	   	  single_share_contentCount = getIntent().getIntExtra("contentCount", 20);
		   	   	  HomeShareConfig.debug(TAG, "slide show package uploadid "+uploadid); 
		   	   	  apiServices.ListContentByUploadId(MagpieApplication.getSessionID(), shareCode, 
		   	       		uploadid, -1, 0, single_share_contentCount);            		   	         	
		       }  	  
       }              
     
	}	
	
	/**
	 * getMenuNames and getFavouriteMenuNames differ only at index 1, which MenuItemClickedListener
	 * handles as the favourite toggle. Both pair with the four icons from getMenuIcons.
	 */
	private int []  getMenuNames(){
	    	return new int[] {R.string.skip,  R.string.add_fav,R.string.downloadUSB,R.string.delete};
	   }
	private int []  getMenuIcons(){
    	return new int[] {R.drawable.skip,R.drawable.addheart, R.drawable.cloud,R.drawable.delete};
    }
	private int []  getFavouriteMenuNames(){
    	return new int[] {R.string.skip,  R.string.cancle_fav,R.string.downloadUSB,R.string.delete};
    }
	    
 /**
  * The newest-page lists put the favourite entry at index 0, and NewestPageMenuItemClickedListener
  * handles index 0 as the favourite toggle.
  */
 private List<Integer>  getNewestPageNames(){		
		final List<Integer> names = new ArrayList<Integer>();
		names.add(R.string.add_fav);        
		names.add(R.string.downloadUSB);
		names.add(R.string.delete);       		
		return names ;
   }
 private List<Integer>  getNewestPageIcons(){		
		final List<Integer> icons = new ArrayList<Integer>();
		icons.add(R.drawable.addheart);        
		icons.add(R.drawable.cloud);
		icons.add(R.drawable.delete);       		
		return icons ;
 }
  private List<Integer>  getNewestPageFavouriteNames(){		
	   final List<Integer> names = new ArrayList<Integer>();
	   names.add(R.string.cancle_fav);        
	   names.add(R.string.downloadUSB);
	   names.add(R.string.delete);       		
	   return names ;
  }
		
	/**
	 * Reads the animation name and the interval from the "Setting" preferences and applies them to
	 * the flipper.
	 */
	private void setAdapterViewflipperParameter() {
			
	        SharedPreferences sharedPreferencesAnim = getSharedPreferences("Setting",Context.MODE_PRIVATE);
	        intervalAnim = sharedPreferencesAnim.getString("intervalAnim", getString(R.string.anim_danru));		   	        
	   		viewAdapterflipper.setAnimateFirstView(true);
	   		
	        if(mPlayMode !=PLAY_MODE_PACKAGE ){        	
				viewAdapterflipper.setInAnimation(this, R.anim.obj_wu_in);				
				viewAdapterflipper.setOutAnimation(this, R.anim.obj_wu_out);						         
	        }else {
	        	setAnimation();
			 }
	        
	        interval = getSharedPreferences("Setting",
	                Context.MODE_PRIVATE).getString("interval", "3");	
			HomeShareConfig.debug(TAG,"interval------------>>>>"+ Integer.parseInt(interval)*1000);
			// The interval is stored in seconds, for example "3", which gives 3*1000+2 = 3002 ms.
			// Integer.parseInt throws on a stored value that is not a whole number. onShowNext
			// later resets the interval to exactly seconds*1000.
			viewAdapterflipper.setFlipInterval(Integer.parseInt(interval)*1000 +2);   			
			// After this the flipper sits on startPosition and neither flips nor auto-starts.
			// Flipping begins only when an image load completes, a child activity reports it
			// finished, a GIF is ready or the user presses play.
			viewAdapterflipper.setDisplayedChild(startPosition);			
			viewAdapterflipper.stopFlipping();				
			viewAdapterflipper.setAutoStart(false);
		  
	   }
		
	 /**
	  * Compares the stored name with four localized labels. If none matches, the animations
	  * already on the flipper are left as they were.
	  */
	 private void setAnimation(){		 
		   if(intervalAnim.equals(getString(R.string.anim_danru))){				   
			  viewAdapterflipper.setInAnimation(this, R.anim.obj_fade_in);		  
			  viewAdapterflipper.setOutAnimation(this, R.anim.obj_fade_out);			   
		   }else if(intervalAnim.equals(getString(R.string.anim_huadong))){				   
			  viewAdapterflipper.setInAnimation(this, R.anim.translation_in);				   
			  viewAdapterflipper.setOutAnimation(this, R.anim.translation_out);			   
		   }else if(intervalAnim.equals(getString(R.string.anim_xuanzhuan))){				   
		      viewAdapterflipper.setInAnimation(this, R.anim.rotation_in);				   
		      viewAdapterflipper.setOutAnimation(this, R.anim.rotation_out);
		   }else if(intervalAnim.equals(getString(R.string.anim_wu))){				   
		      viewAdapterflipper.setInAnimation(this, R.anim.obj_wu_in);		  
		      viewAdapterflipper.setOutAnimation(this, R.anim.obj_wu_out);
		   }
	  }
	 
	 /**
	  * Called from onCreate in single mode and from both list replies after the adapter is
	  * attached. It stops flipping again and moves to startPosition.
	  */
	 private void initSlideShow(){
		 HomeShareConfig.debug(TAG,  "initSlideShow, startPosition="+startPosition);
		 viewAdapterflipper.stopFlipping();   
		 viewAdapterflipper.setAutoStart(false);
		 viewAdapterflipper.setDisplayedChild(startPosition);
		 // Single mode wraps the intent extras in a one-item list. SingleUrl keeps the URL because
		 // returnDeleteHomeShareContent uses it in place of the URL the reply returns.
		 if(mPlayMode == PLAY_MODE_SINGLE){
		      List<ShareContent> mSingleShareContent = new ArrayList<ShareContent>();
		      ShareContent mShareContent = new ShareContent();
		      mShareContent.contentType =  getIntent().getIntExtra("contentType", 0);
		      mShareContent.name =  getIntent().getExtras().getString("title");
		      mShareContent.URL  = getIntent().getExtras().getString("url");
		      SingleUrl = mShareContent.URL;
		      mShareContent.isFavorite =  getIntent().getBooleanExtra("isfavourite", false);          
		      mShareContent.ID = getIntent().getExtras().getString("ID");       
	          mShareContent.thumbURL = getIntent().getExtras().getString("thumbURL");
	          mShareContent.creator = getIntent().getExtras().getString("creator");
	          mShareContent.uploadTime = getIntent().getExtras().getString("uploadTime");
	          mSingleShareContent.add(mShareContent);  
	          HomeShareConfig.debug(TAG,"initSlideShow, mShareContent.contentType="+mShareContent .contentType );
	          HomeShareConfig.debug(TAG,"initSlideShow, mShareContent.isfavoutite="+mShareContent.isFavorite);
	          HomeShareConfig.debug(TAG,"initSlideShow,  mShareContent.name="+ mShareContent.name);
	          HomeShareConfig.debug(TAG,"initSlideShow, mShareContent.URL="+ mShareContent.URL );	          
			  HomeShareConfig.debug(TAG,"initSlideShow, mShareContent.thumbURL="+ mShareContent.thumbURL);
			  HomeShareConfig.debug(TAG,"initSlideShow, mShareContent.creator="+ mShareContent.creator );
			  HomeShareConfig.debug(TAG,"initSlideShow, mShareContent.uploadTime="+ mShareContent.uploadTime );
		      mFlipperAdapter = new FlipperAdapter(mContext, 1, mSingleShareContent);
		      viewAdapterflipper.setAdapter(mFlipperAdapter);
		      HomeShareConfig.debug(TAG,getIntent().getExtras().getString("url"));	     
		  }else if(mPlayMode != PLAY_MODE_MUTIPLE){
			  viewAdapterflipper.setOnShowNextListener(new AdapterViewFlipperListener() {
				
				@Override
				public void onShowPrevious() {

				}
				
				@Override
				public boolean onItemSelected(int arg2) {
					return false;
				}
				
				@Override
				public boolean onItemClick(int arg2) {
					return false;
				}
				
				@Override
				public void onShowNext() {
					
					 HomeShareConfig.debug(TAG, "viewAdapterflipper:onShowNext:childCount"+viewAdapterflipper.getChildCount());
					 HomeShareConfig.debug(TAG, "viewAdapterflipper:onShowNext:Count"+viewAdapterflipper.getCount());					 
					 // Restores the user's interval, undoing the 1000 ms set in
					 // notifyActivityPlayFinish and the 3000 ms set for a short GIF.
					 viewAdapterflipper.setFlipInterval(Integer.parseInt(interval)*1000); 
                    // With one page there is nothing to page to, so only the finish rule applies.
                    // With more pages, all child views are detached without requesting a layout.
                    if(viewAdapterflipper.getCount() == 1){
                    	    HomeShareConfig.debug(TAG, "viewAdapterflipper:onShowNext:setDisplayedChild0");
                    	    // When the list has a single entry and playback was launched from a
                    	    // notification or the member home page, reaching the next page ends
                    	    // the slideshow. finishedType is set in notifyActivityPlayFinish.
                    	    if(finishedType==PLAY_TYPE_NOTIFICATION||finishedType==PLAY_TYPE_MEMBER_HOME){
                    		   finish(); 
                    	    }
                    }else{
                    	    viewAdapterflipper.removeAllViewsInLayout();
                    }
                    if( myMenu != null && myMenu.isShowing()==true)
       			    myMenu.dismiss();
				}
				
				@Override
				public boolean checkIsShowPrevious() {
					
					// Both checks return true, so paging in either direction is never vetoed here.
					return true;
				}
				
				@Override
				public boolean checkIsShowNext() {
				
					return true;
				}
			});
		  }
	 }	
	
	/**
	 * Clears the static handler and the pending auto-dismiss before the activity goes away. In
	 * non-single modes it asks the first page to reload its favourite, newest and member lists, if
	 * that page's handler exists.
	 */
	@Override
	protected void onDestroy() {
		mgHandler = null;
		removedismissPopupWindow();
        if(mPlayMode != PLAY_MODE_SINGLE && FirstPagectivity.mgHandler != null ) {
			FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_FAVOURITE_DATA).sendToTarget();
			FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_NEWEST_DATA).sendToTarget();
			FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_MEMBER_DATA).sendToTarget();
        }
		HomeShareConfig.debug(TAG, "onDestroy");  
	    super.onDestroy();	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
		// Reset on every pause. onActivityResult sets it from the "musicTAG" extra, and
		// getmusicTAG exposes it.
		musicTAG= false;
		HomeShareConfig.debug(TAG, "onPause"); 
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
		HomeShareConfig.debug(TAG, "onResume"); 
	}

	/**
	 * Posts through handler so the spinner and flipper change on the main thread. Flipping stops
	 * so the page cannot advance before its image is shown; completion or failure restarts it in
	 * package mode.
	 */
	@Override
	public void onLoadingStarted(String imageUri, View view) {		
		handler.post(new Runnable(){
			@Override
			public void run() {
				spinner.setVisibility(View.VISIBLE);
				stopflipper(0, -1);	
		    }
				
		});
		
	}
	
	
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		// message is built from the failure type. errorMessage stays null when there is no cause,
		// so the text then ends in ",null".
		String message = null;
		String errorMessage = null;
		if(failReason!=null){
			if(failReason.getCause()!=null){
					errorMessage = failReason.getCause().getMessage();
				}
			switch (failReason.getType()) {
				case IO_ERROR:
					message = "Input/Output error,"+errorMessage;
				break;
				case DECODING_ERROR:
					message = "Image can't be decoded,"+errorMessage;
				break;
				case NETWORK_DENIED:
					message = "Downloads are denied,"+errorMessage;
				break;
				case OUT_OF_MEMORY:
					 message = "Out Of Memory error,"+errorMessage;
				break;
				case UNKNOWN:
					message = "Unknown error";
				break;
			}
			HomeShareConfig.debug(TAG, "onLoadingFailed:message="+message);
			// An IO error shows file_not_exist and closes the slideshow, and a decoding error only
			// shows a toast. Every other type shows the built message. If failReason is null,
			// nothing at all runs, so the spinner stays visible.
			if(failReason.getType()== FailReason.FailType.IO_ERROR)
					{  	
					   Toast.makeText(this, R.string.file_not_exist, 3000).show();
                       finish();
					}
			else if(failReason.getType()== FailReason.FailType.DECODING_ERROR){
				   Toast.makeText(this, R.string.pic_download_error, 3000).show();
			   }else 
			        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			 
			 // Hides the spinner and, in package mode, restarts flipping so the show moves past an
			 // image that failed.
			 handler.post(new Runnable(){
				@Override
				public void run() {
					spinner.setVisibility(View.GONE);
					if( mPlayMode == PLAY_MODE_PACKAGE) 
		        	  viewAdapterflipper.startFlipping();	
			    }		
			  });
	    }			
	 }
	
   public int getCurrentSelectionPosition(){	
		return selectionposition;  		
	}     
	
	
   /**
    * Both arguments are only logged. The call always stops the flipper.
    */
   public void stopflipper(int type,int ActivityId){
        HomeShareConfig.debug(TAG,"stopflipper;type="+type+"/ActivityId = "+ActivityId);
        viewAdapterflipper.stopFlipping();
   }
   /**
    * Stores type for onShowNext and, in package mode, pages after one second. For example, with
    * one page and type PLAY_TYPE_NOTIFICATION, the flip a second later reaches onShowNext, which
    * finishes the activity.
    */
   public void notifyActivityPlayFinish(int type,int ActivityId,boolean isFinish){
	        HomeShareConfig.debug(TAG,"notifyActivityPlayFinish;type="+type+"/ActivityId = "+ActivityId);    
	        HomeShareConfig.debug(TAG,"notifyActivityPlayFinish;currentPosition="+currentPosition);    

			finishedType = type;		
			if(mPlayMode == PLAY_MODE_PACKAGE) {
				viewAdapterflipper.setFlipInterval(1000);			
				viewAdapterflipper.startFlipping();		
			}
		
	   }
   
	/**
	 * Counterpart of onLoadingStarted: hides the spinner and, in package mode, resumes the
	 * flipping that onLoadingStarted stopped.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {	
		handler.post(new Runnable(){
			        @Override
					public void run() {
						 spinner.setVisibility(View.GONE);
						if( mPlayMode == PLAY_MODE_PACKAGE) 
			            
					         viewAdapterflipper.startFlipping();	
					    
			         }	
		});
	}
	
	@Override
	public void onLoadingCancelled(String imageUri, View view) {								
	}
    
    /**
     * Removes any pending auto-dismiss before posting a new one, so at most one is queued and the
     * 3000 ms countdown restarts from this call.
     */
    private void dismissPopupWindow(){
        HomeShareConfig.debug(TAG, "dismissPopupWindow");
    	handler.removeCallbacks(dismissMenuRunnable);
    	handler.postDelayed(dismissMenuRunnable, DISMISS_MENU_AUTO_TIME);
     }
     
     /**
      * Also called from onDestroy, so a posted auto-dismiss never runs after the activity is gone.
      */
     private void removedismissPopupWindow(){   	
    	if(handler!=null) {	
    	handler.removeCallbacks(dismissMenuRunnable);  
    	}
     }
    
    /**
     * Handles keys in order: the play/pause toggle, ESCAPE mapped to BACK, BACK finishing, and
     * MENU opening or closing the menu, both the latter once an adapter exists. Anything left is
     * forwarded to the embedded child activity or to the default dispatch. It returns true in
     * every case.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	
        // The play/pause toggle only applies in package mode while the last built page is a photo.
        // Only ACTION_DOWN toggles, so each press toggles once.
        if(mPlayMode == PLAY_MODE_PACKAGE&&lastContentType==0) {
        	HomeShareConfig.debug(TAG, "typeG----"+lastContentType);
             if((event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
		    		 )&& event.getAction() == KeyEvent.ACTION_DOWN ){
            	HomeShareConfig.debug(TAG, "onkey--------KEYCODE_ENTER");
		    	 if( viewAdapterflipper.isFlipping()==false){
		    		 viewAdapterflipper.startFlipping();
	        	    LayoutInflater inflater = getLayoutInflater();
	    		    View layout = inflater.inflate(R.layout.play_toast, (ViewGroup)findViewById(R.id.play_toast_layout));	        
	 				TextView text = (TextView) layout.findViewById(R.id.play_toast);
	 				text.setText(R.string.play);			
	    		    toast = new Toast(getApplicationContext());  	   
	    		    toast.setGravity(Gravity.TOP|Gravity.RIGHT, 30, 40);
	    		    toast.setDuration(Toast.LENGTH_SHORT);
	    		    toast.setView(layout);
	    		    toast.show();		    
	    		    HomeShareConfig.debug(TAG, "onkey--------startFlipping");
		    	 }
		    	 else {		    	    
		    		viewAdapterflipper.stopFlipping();
		    		LayoutInflater inflater = getLayoutInflater();
		    		View layout = inflater.inflate(R.layout.play_toast, (ViewGroup)findViewById(R.id.play_toast_layout));
		        	TextView text = (TextView) layout.findViewById(R.id.play_toast);
		        	text.setText(R.string.pause);    		    
		    		toast = new Toast(getApplicationContext());
		    		toast.setGravity(Gravity.TOP|Gravity.RIGHT, 30, 40);
		    		toast.setDuration(Toast.LENGTH_SHORT);
		    		toast.setView(layout);
		    		toast.show();	    		    	
		    		HomeShareConfig.debug(TAG, "onkey--------stopFlipping");
		    	}		
		     }	    
		   }	
      
        if (event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE){ 
        	// The replacement keeps only the action and the BACK code, so ESCAPE follows the BACK
        	// path below.
        	event =  new KeyEvent(event.getAction(), KeyEvent.KEYCODE_BACK);  
	     }
		HomeShareConfig.debug(TAG, "dispatchKeyEvent, event.keycode = "+event.getKeyCode());
		// BACK finishes only after an adapter exists. Before the list arrives, BACK falls through
		// to the forwarding code at the end.
		if(this.mFlipperAdapter != null){
		    if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
		    	finish();  
		    	return true;
		    }   
	    }
		if(this.mFlipperAdapter != null) {		
		// Single mode edits label 0 of the existing body adapter in place, using the current
		// item's favourite flag, then shows the menu and stops flipping. A second MENU press
		// closes it and resumes.
		if( mPlayMode == PLAY_MODE_SINGLE){		   
		     if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN && myMenu != null &&!myMenu.isShowing())
			  { 
			      handler.post(new Runnable(){
					@Override
					public void run() {		    	  
						openOptionsMenu();
						int curposition = mFlipperAdapter.getCurrentposition();					
         			    ShareContent mShareContent = mFlipperAdapter.getCurrentDatabyPosition(curposition);
         			   if(mShareContent.isFavorite == true)
          			    	 myMenu.getBodyAdapter().getItemNames()[0] = R.string.cancle_fav;
    		    	 else myMenu.getBodyAdapter().getItemNames()[0] = R.string.add_fav;		
         			   HomeShareConfig.debug(TAG, "mShareContent.isFavorite is : "+mShareContent.isFavorite);
         			   myMenu.getBodyAdapter().notifyDataSetChanged();
						 myMenu.showAtLocation((View) findViewById(R.id.slidershow),Gravity.BOTTOM, 0, 0); 
					     viewAdapterflipper.stopFlipping();
					    
	                    
					}
			      });
			      return true;
			  }
		   if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction()==KeyEvent.ACTION_DOWN && myMenu != null && myMenu.isShowing()
				   )
			  {
				HomeShareConfig.debug(TAG, "myMenu, ishsow = "+myMenu.isShowing());
				handler.post(new Runnable(){
					@Override
					public void run() {	
						myMenu.dismiss();				
						 viewAdapterflipper.startFlipping();
	                    
					}
			      });
				
				return true;
			}
		}
	   if(myMenu != null)HomeShareConfig.debug(TAG, "myMenu, ishsow = "+myMenu.isShowing());
	   HomeShareConfig.debug(TAG, "myMenu, event.getAction() = "+event.getAction());
	   // The other modes replace the whole body adapter with either the cancel-favourite or the
	   // add-favourite name list before showing the menu, so index 1 always reflects the current
	   // item.
	   if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN && myMenu != null && !myMenu.isShowing()
			   )
		  {			  
		      handler.post(new Runnable(){
				@Override
				public void run() {	
					int curposition = mFlipperAdapter.getCurrentposition();					
	 			    ShareContent mShareContent = mFlipperAdapter.getCurrentDatabyPosition(curposition);
	 			    HomeShareConfig.debug(TAG, "on menu clicked and the isfavorite is "+mShareContent.isFavorite);
	    		    if(mShareContent.isFavorite == true)
	    		       myMenu.setBodyAdapter(new BodyAdatper(mContext, getFavouriteMenuNames(), getMenuIcons())); 		    	 
	    		    else myMenu.setBodyAdapter(new BodyAdatper(mContext, getMenuNames(), getMenuIcons()));  
					openOptionsMenu();
					 myMenu.showAtLocation((View) findViewById(R.id.slidershow),Gravity.BOTTOM, 0, 0); 
					 viewAdapterflipper.stopFlipping();
                    
				}
		      });
		      return true;
		  }
	   if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction()==KeyEvent.ACTION_DOWN && myMenu != null && myMenu.isShowing()
			   )
		  {
			HomeShareConfig.debug(TAG, "myMenu, ishsow = "+myMenu.isShowing());
			handler.post(new Runnable(){
				@Override
				public void run() {	
					myMenu.dismiss();				
					 viewAdapterflipper.startFlipping();
                    
				}
		      });
			
			return true;
		}
	      }
		
		// pass the key on to the embedded activity when there is one
		mcurActivity = getLocalActivityManager().getCurrentActivity();        
		mcurKeyEvent = event;
		if (mcurActivity != null && !mcurActivity.isFinishing()) {	
			handler.post(new Runnable(){				
				@Override
				public void run() {			
					mcurActivity.dispatchKeyEvent(mcurKeyEvent);
				}
		      });
		}else{
			super.dispatchKeyEvent(event);
		}
	   
	  
	    
		// Returning true here consumes every key event at this level, including those forwarded to
		// a child activity.
		return true;
	}
 
    /**
     * Handles the return from PhotoPlayActivity, which showThumbPage starts. A "position" extra
     * that differs from the current page makes the flipper drop its views, end the embedded child
     * activity and jump there. A missing extra counts as 0.
     */
    @Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		HomeShareConfig.debug(TAG, "onActivityResult");
		int previousPosition = 0;
		if(mFlipperAdapter == null){
			HomeShareConfig.debug(TAG, "onActivityResult, mFlipperAdapter==null");
		}else{
			previousPosition = mFlipperAdapter.getCurrentposition();
		}
		selectionposition= previousPosition;
		if(data != null){
			// For example, on page 4 with a returned position of 7, selectionposition becomes 7
			// and the posted Runnable moves the flipper to child 7.
			selectionposition = data.getIntExtra("position", 0);          
			musicTAG= data.getBooleanExtra("musicTAG", false);
		}
		HomeShareConfig.debug(TAG, "onActivityResult, selectionposition/previoisposition = "+selectionposition+"/"+previousPosition);
	    if(selectionposition!=previousPosition){  	
	    	 handler.post(new Runnable(){
				@Override
				public void run() {
	    	 viewAdapterflipper.removeAllViewsInLayout();
	    	  // Finishes the child activity registered under ActivityIndex, the id of the last
	    	  // page built, before the jump.
	    	  mActivityManager.destroyActivity(ActivityIndex, true);
	         viewAdapterflipper.setDisplayedChild(selectionposition);
			  }
	      });
		}
	}
    public boolean getmusicTAG(){
    	return musicTAG;
    }
    
    /**
     * Posts to handler so the list replies can call it whatever thread they arrive on.
     */
    public void dissmissProgressbar(){
	handler.post(new Runnable(){
		@Override
		public void run() {	
			spinner.setVisibility(View.GONE);
	    }
			
	  });
  
    }
    /**
     * Opens the thumbnail page at the current position. Multiple mode uses request code 2 with
     * packageDate, package mode uses request code 1 with the package name and id, and single mode
     * starts nothing.
     */
    private void showThumbPage(){
		HomeShareConfig.debug(TAG, "onShowThumbClicked");
		Intent intent=new Intent();			
		intent.putExtra("position", currentPosition);	
		intent.putExtra("packageIndex", packageIndex);
		intent.putExtra("selectPosition", 0);
		intent.setClass(this, PhotoPlayActivity.class);
		intent.putExtra("memberID", memberID);
		intent.putExtra("nickName", nickName);
		intent.putExtra("display_type", mDisplayType);
        if(mDisplayType == 2){
		    intent.putExtra("uploadId", uploadid);
		    intent.putExtra("contentCount", single_share_contentCount);
		}
		if( mPlayMode == PLAY_MODE_MUTIPLE){
		intent.putExtra("display_mode", PLAY_MODE_MUTIPLE);          
	    intent.putExtra("packageDate", packageDate);	
	    startActivityForResult(intent, 2);
		} else if( mPlayMode == PLAY_MODE_PACKAGE){	  	
		intent.putExtra("packageName", packageName); 
		intent.putExtra("packageID", packageID);
		startActivityForResult(intent, 1);
		}
  } 
    
    /**
     * Sends delete-favourite or add-favourite for the current item, depending on its isFavorite
     * flag. It then flips that flag and the "showtext" label of the clicked view only when the
     * matching static flag is true. For example, with isFavorite true and delFavoriteNoError true,
     * the item becomes non-favourite and the label reads add_fav.
     */
    private void changeFavoriteState(View view){
    	TextView textView = (TextView) view.findViewById(R.id.showtext);
	    int curposition = mFlipperAdapter.getCurrentposition();		     
	    ShareContent mShareContent = mFlipperAdapter.getCurrentDatabyPosition(curposition);
    	if(mShareContent.isFavorite == true)
    	{ 
    		 apiServices.deleteTVBoxFavorite(this.getApplicationContext(),MagpieApplication.getSessionID(), shareCode, APIServices.Type.CONTENT,  mShareContent.ID, null, null, 0);
    		 if(delFavoriteNoError)
    		 { 
    		     mShareContent.isFavorite = false;
    		     textView.setText(R.string.add_fav); 	    			     	    
    		   }
    				  
    		}else{		   
    			apiServices.addTVBoxFavorite(this.getApplicationContext(),MagpieApplication.getSessionID(), shareCode, APIServices.Type.CONTENT,  mShareContent.ID, null, null, 0);
    			if(addFavoriteNoError)
      		    {   
      		       mShareContent.isFavorite = true;
      		       textView .setText(R.string.cancle_fav); 	    			     	    
      		    }
    		   } 	    		  
    	   }
    
     /**
      * The URL, file name and size are kept in fields because the storage dialog callback needs
      * them later. With no extra storage the download is queued at once to the creatFolder folder;
      * otherwise a volume picker opens and dialogcallback queues it.
      */
     private void downloadShareContent(){
  		int curposition = mFlipperAdapter.getCurrentposition();		     
    	 ShareContent mShareContent = mFlipperAdapter.getCurrentDatabyPosition(curposition);
    	 DownloadContentURL = null;
    	 DownloadContentURL = mShareContent.URL;
  		 DownloadFilename = baseFileName(mShareContent.name);
  		 DownloadSize = mShareContent.filesize;
  		 HomeShareConfig.debug(TAG, "DownloadSize:"+DownloadSize);           	 	
  			
  			if( hasUSBStorage() == false ){
  				 downloadpath = 0;
  				 dirpath =creatFolder();
  				HomeShareConfig.debug(TAG, "dirpath:"+dirpath);
  				savepath = dirpath+"/"+DownloadFilename;
  				  String str_download = getString(R.string.start_single_download);
  				  String toastText = str_download+"\n"+DownloadFilename;
 	              showDownloadToast(toastText);
  				mDownloadFileInfo = new DownloadFileInfo(FirstPagectivity.icvSession, 
 	            		DownloadContentURL, DownloadFilename, dirpath);	            	
  				mDownloadItem=new DownloadItem(mDownloadFileInfo);
  				mDownloadItem.setShareCode(shareCode);
  				mDownloadItem.setTotalSize(DownloadSize);
  				mDownloadItem.setItemName(DownloadFilename);
  				mDownloadItem.setDownloadPath(downloadpath);   
  				// Keeps only the text before the first space of the upload time, dropping a
  				// space-separated time part. A null upload time is passed on as null.
  				String shareTime = mFlipperAdapter.getCurrentDatabyPosition(currentPosition).uploadTime;
		    	  if(shareTime != null)
		    	    shareTime = shareTime.split(" ")[0];
  				mDownloadItem.setShareTime(shareTime); 
  				mDownloadItem.setThumbNameUrl(mFlipperAdapter.getCurrentDatabyPosition(currentPosition).thumbURL);
  			    mDownloadItem.setShareUser(mFlipperAdapter.getCurrentDatabyPosition(currentPosition).creator);	            		            					
  				DownloadService.getServiceInstance().addDownloadTask(mDownloadItem);
  				}else{ 				
  			        MyDialog myDialog = new MyDialog(this, getStorageLabels());
  	                myDialog.setDialogCallback(dialogcallback);
  	                myDialog.show();  				
  			}  		
  	 }
     /**
      * Asks for confirmation before sending a delete for the current item. Its reply arrives in
      * returnDeleteHomeShareContent.
      */
     private void deleteShareContent(){
		int curposition = mFlipperAdapter.getCurrentposition();		     
		final ShareContent mShareContent = mFlipperAdapter.getCurrentDatabyPosition(curposition);
  		final CustomDialog customDialog = new CustomDialog(this,null, mShareContent.ID);
  	    customDialog.setCustomDialogCallback(new CustomDialog.CustomDialogCallback() {
  	    	
  	    	@Override
  	    	public void onConfirm() {
  	    		// A confirm while an earlier delete is unanswered only closes the dialog.
  	    		// Otherwise the request is sent and the gate is closed until the reply resets
  	    		// deleteFinish.
  	    		if(!deleteFinish){
  	    			customDialog.DialogCancle();
  	    		}else{
  	    			apiServices.deleteHomeShareContent(getApplicationContext(), MagpieApplication.getSessionID(),
  	    					MagpieApplication.getShareCode(), mShareContent.ID, mShareContent.URL, mShareContent.name);
  	    			deleteFinish = false;
  	    			customDialog.DialogCancle();
  	    		}
  	    	}
  	    	
  	    	@Override
  	    	public void onCancel() {
  	    		customDialog.DialogCancle();
  	    	}
  	    });
  	    customDialog.ShowDialogType(CustomDialog.DELETE_FILE_WARNING);
  	 	
  	 }
    /**
     * Strips any directory part so the name cannot place the file outside the chosen folder. For
     * example, "a/b/c.jpg" gives "c.jpg", and "." or ".." become "_" or "__". A null name returns
     * null.
     */
    private static String baseFileName(String name) {
    	if (name == null) {
    		return null;
    	}
    	String base = new File(name).getName();
    	if (base.equals(".") || base.equals("..")) {
    		base = base.replace('.', '_');
    	}
    	return base;
    }
    /**
     * Uses runOnUiThread so callbacks from APIInstance can show the toast whatever thread they run
     * on.
     */
    private void showDownloadToast(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast
						.makeText(SliderShow.this, text, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
    
    /**
     * Returns true whenever the file existed before the call, whatever delete reports.
     */
    public boolean RemoveFileIfExist(String path) {
			File tripFile = new File(path);
			if (tripFile.exists()) {
				tripFile.delete();
				return true;
			}
			return false;
	}
    MyDialog.Dialogcallback dialogcallback = new MyDialog.Dialogcallback(){

		@Override
		public void dialogdo(int itemPosition) {
				// itemPosition is checked against a fresh call to getStoragePaths, because the volume
				// list is rebuilt on every call. An index outside that list does nothing.
				if((itemPosition) < getStoragePaths().size()){
					 dirpath = getStoragePaths().get(itemPosition);   		    	     		  
  		  // The primary external storage gets the folder from creatFolder with downloadpath 0. Any
  		  // other volume receives the file at its root with downloadpath 1.
  		  if(dirpath.equals(Environment.getExternalStorageDirectory().toString())){   	  			 
    		  dirpath =creatFolder();
    		  HomeShareConfig.debug(TAG, "dirpath:"+dirpath);
       		  savepath = dirpath+"/"+DownloadFilename;
       		  downloadpath = 0;
    		  }else{
    			  savepath = dirpath+"/"+DownloadFilename;
    			  downloadpath = 1;
    		  }   				 
    		    String str_download = getString(R.string.start_single_download);
    		    String toastText = str_download+"\n"+DownloadFilename;
	            showDownloadToast(toastText);
    		    mDownloadFileInfo = new DownloadFileInfo(FirstPagectivity.icvSession, 
	                       DownloadContentURL, DownloadFilename, dirpath);	            		            	
    			mDownloadItem=new DownloadItem(mDownloadFileInfo);
    			mDownloadItem.setShareCode(shareCode);
    			mDownloadItem.setTotalSize(DownloadSize);
    			mDownloadItem.setItemName(DownloadFilename);
    			mDownloadItem.setDownloadPath(downloadpath);
  			    String shareTime = mFlipperAdapter.getCurrentDatabyPosition(currentPosition).uploadTime;
		    	if(shareTime != null)
	    	        shareTime = shareTime.split(" ")[0];
    			mDownloadItem.setShareTime(shareTime);  		    
  			    mDownloadItem.setThumbNameUrl(mFlipperAdapter.getCurrentDatabyPosition(currentPosition).thumbURL);
  			    mDownloadItem.setShareUser(mFlipperAdapter.getCurrentDatabyPosition(currentPosition).creator);
    			DownloadService.getServiceInstance().addDownloadTask(mDownloadItem); 
				}
		}
    	
    };
    
    /**
     * Labels each volume from getExterPath in order. The primary external storage shows as
     * sd_card, and the others are numbered from 1. For example, " /a /b" with /a as primary gives
     * sd_card and then external_device followed by 1.
     */
    private List<String> getStorageLabels(){
		List<String> data = new ArrayList<String>();
		 int externalDeviceCount = 0;
         String[] deviceArray = getExterPath().split(" ");  
           for(int i = 1; i < deviceArray.length; i++){  
     		   if(deviceArray[i].equals(Environment.getExternalStorageDirectory().toString())){
     			     data.add(getString(R.string.sd_card));
               }else{
            	     data.add(getString(R.string.external_device)+(++externalDeviceCount));
           }
   	   }
		return data;	
			
	}
    private List<String> getStoragePaths(){
		List<String> pathlist = new ArrayList<String>();   
		String[] deviceArray = getExterPath().split(" "); 
          // Yields the same paths in the same order as the labels from getStorageLabels, so a dialog
          // row index maps straight to a path. Both lists must keep starting at index 1.
          for(int i = 1; i < deviceArray.length; i++){  
      	       pathlist.add(deviceArray[i]);     		      
       }
          return pathlist;	    	
	}
    /**
     * Builds one space-separated string of storage paths, each entry prefixed with a space. For
     * example, two volumes "/a" and "/b" give " /a /b", and split(" ") then gives ["", "/a",
     * "/b"]. That leading empty token is why getStorageLabels and getStoragePaths start at index 1
     * and why hasUSBStorage compares the token count with 2.
     */
    private String getExterPath(){
		String sdcard_path = "";	
		 // Newer platforms list volumes through StorageManager's getVolumePaths, called by
		 // reflection. Older ones parse the output of the mount command.
		 if(MemberHomePage.SDK_VERSION > 16){
			
		     StorageManager sm = (StorageManager)getSystemService(STORAGE_SERVICE);  
	        try { 
	    	    // A reflection failure is caught and printed, and the string built up to that
	    	    // point is returned.
	    	    String[] paths = (String[])sm.getClass().getMethod("getVolumePaths",null).invoke(sm,null);  
	    	    String esd = Environment.getExternalStorageDirectory().getPath();
	    	    for(int i=0; i<paths.length; i++)
	    	    {
	    	    	// A path that already occurs as a substring of the accumulated string is
	    	    	// skipped, which drops repeated entries.
	    	    	if(!sdcard_path.contains(paths[i]))
	    	    	{
	    	    		if(paths[i].equals(esd)){
	    	    			HomeShareConfig.debug(TAG, "sdcard_path="+paths[i]);
	    	    			sdcard_path = sdcard_path.concat(" "+paths[i]);
	    	    		}
	    	    		else if(paths[i].toLowerCase().contains("sdcard0")){
	    	    			HomeShareConfig.debug(TAG, "exsdcard_path="+paths[i]);
	    	    		}
	    	    		else{
	    	    			File sdFile = new File(paths[i]);
	    	    			// Any other volume is added only when it is writable and lists at
	    	    			// least one entry.
	    	    			if(sdFile.canWrite()&&sdFile.list().length>0)
	    	    			{  
	    	    				HomeShareConfig.debug(TAG, "exsdcard_path="+paths[i]);
	    	        			sdcard_path = sdcard_path.concat(" "+paths[i]);
	    	    			}
	    	    		}    	    		
	    	    	}
	    	    }
	    	    HomeShareConfig.debug(TAG, "path="+sdcard_path);
	        }catch (IllegalArgumentException e) 
	        {  
	   		     e.printStackTrace();  
		    } catch (IllegalAccessException e) {  
				 e.printStackTrace();  
		    } catch (InvocationTargetException e) {  
				 e.printStackTrace();  
		    } catch (NoSuchMethodException e) {  
			     e.printStackTrace();  
		    }  
		 }else{	  
		// Reads each mount line. Lines containing "secure" or "asec" are skipped, and lines
		// containing "fat" or "fuse" add their second space-separated column, the mount point. For
		// example, "dev /mnt/x vfat rw" adds " /mnt/x".
		try {  
		     Process proc = Runtime.getRuntime().exec("mount");  
		     InputStream is = proc.getInputStream();  
		     InputStreamReader isr = new InputStreamReader(is);  
		     BufferedReader br = new BufferedReader(isr);  
		   
		     String line;  
		       
		     while ( (line = br.readLine()) != null) {  
		    	 if (line.contains("secure"))  
		    	 continue;  
		    	 if (line.contains("asec"))   
		    	 continue;  
		   
		    	 if (line.contains("fat")) {  
		    		 String columns[] = line.split(" ");   
		    		 if (columns!=null && columns.length>1) {  
		    			 sdcard_path = sdcard_path.concat(" "  + columns[1]);    
		    		}
		    	} else if (line.contains("fuse")) {  
		    		 String columns[] = line.split(" ");  
		    		 if (columns!=null && columns.length>1) {  
		    			 sdcard_path = sdcard_path.concat(" "  +columns[1]);  
		   }
		  }
		 }
		}catch(Exception e) {  
			e.printStackTrace();
		} 
	}
	return sdcard_path; 
  }
    /**
     * Decides between downloading at once and showing the volume picker in downloadShareContent.
     */
    private boolean hasUSBStorage(){
    	   boolean hasUSB = true;
    	   if(MemberHomePage.SDK_VERSION > 16)
    	   {
    	    // A count of 2 means the leading empty token plus exactly one volume. For example, "
    	    // /a" splits to ["", "/a"] and reports no extra storage, while " /a /b" gives 3 and
    	    // reports some.
    	    int devicesCount = getExterPath().split(" ").length;
    	    if(devicesCount == 2){hasUSB = false; }
    	   }else
    	   {
    	   	    // Older platforms ask UsbManager instead. Any attached USB device counts as
    	   	    // storage.
    	   	    UsbManager um = (UsbManager)getSystemService(Context.USB_SERVICE);
    	   	    HashMap<String, UsbDevice> deviceList = um.getDeviceList();
    	   	    if(deviceList.isEmpty()) hasUSB = false;
    	   }
    	   return hasUSB;
    }
    /**
     * If the old folder exists it is renamed to the new path. Otherwise the new folder is created
     * when missing; mkdir creates only the last level. The new path is returned in every case.
     */
    private String creatFolder() {		
		   File file = new File(MagpieApplication.OLD_FILE_PATH);
		   File newFile = new File(MagpieApplication.NEW_FILE_PATH);
		   if(!file.exists()) {
			    if(!newFile.exists()){
		             newFile.mkdir();
		             HomeShareConfig.debug(TAG, "mkdir Sucess");
			    }            
          }else file.renameTo(newFile);   
		   return newFile.toString();  
   }	
       

	
	/**
	 * Draws a GIF decoded with android.graphics.Movie. It downloads the file itself on a worker
	 * thread and redraws continuously to animate it.
	 */
	public class GifView extends View {
		private Movie mMovie;
		private Context context;
		private final String TAG = GifView.class.getSimpleName();
		private long mPlayMovieTime;
		/**
		 * Message 0, sent by the download thread, makes the view redraw on the main thread once
		 * the movie is decoded.
		 */
		Handler mGHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					invalidate();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}

		};
		
		/**
		 * This constructor leaves the context field null; getActivityView uses the one-argument
		 * constructor.
		 */
		public GifView(Context context, AttributeSet attrs) {
			    super(context, attrs);
		
		}
		public GifView(Context context) {
				super(context);
				this.context = context;
			    
		}
		
		private void readGifFormNet() {
			// The download runs off the UI thread. The follow-up messages ask the view to redraw
			// and let gifHandler decide when flipping resumes.
			new Thread(new Runnable() {
				@Override
				public void run() {
					downloadGif();
					mGHandler.sendEmptyMessage(0);
					gifHandler.sendEmptyMessage(1);
					HomeShareConfig.debug(TAG, "mmHandler,msg=1");
				}
			}).start();

		}

		/**
		 * Reads the whole response into memory and decodes it. On success gifDuration takes the
		 * movie length used by gifHandler. On an IOException the movie stays null, so onDraw draws
		 * nothing.
		 */
		private void downloadGif() {
			try {
				URL url = new URL(GifImageURL);
				HomeShareConfig.debug(TAG, "GifImageURL,http="+ GifImageURL);
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				int size = connection.getContentLength();
				HomeShareConfig.e(TAG, "size = " + size);
				InputStream in = connection.getInputStream();
				byte[] array = streamToBytes(in);
				mMovie = Movie.decodeByteArray(array, 0, array.length);
				if (mMovie != null) {
					gifDuration= mMovie.duration();	
				}
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Copies the stream in 1024-byte chunks until read returns -1. An IOException ends the
		 * loop silently, and whatever was read so far is returned.
		 */
		private byte[] streamToBytes(InputStream is) {
			ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int len;
			try {
				while ((len = is.read(buffer)) >= 0) {
					os.write(buffer, 0, len);
					
				}
			} catch (IOException e) {
			}
			return os.toByteArray();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Paint p = new Paint();
			p.setAntiAlias(true);//抗锯齿
			// Movie drawing is not supported on a hardware-accelerated canvas, which is why the
			// layer is switched to software.
			setLayerType(View.LAYER_TYPE_SOFTWARE, p);//使用软件图层绘制
			if (mMovie != null) {// 不空的情况下
				long now = SystemClock.uptimeMillis();
				if (mPlayMovieTime == 0) {
					mPlayMovieTime = now;// 若为第一次播放，则记录起始时间点
				}
			    dur = mMovie.duration();
				if (dur == 0) {// 若duration不可取，则约定一个默认的值
					dur = 1000;
				}
				
				// The frame time is the elapsed time modulo the duration. For example, a 1200 ms
				// GIF 2500 ms after its first frame shows time 100.
				int relTime = (int) ((now - mPlayMovieTime) % dur);
				mMovie.setTime(relTime);	
				mMovie.draw(canvas, (getWidth() - mMovie.width()) / 2,
						(getHeight() - mMovie.height()) / 2);
				// Invalidating from onDraw asks for the next frame at once, so the GIF keeps
				// animating while the view is shown.
				invalidate();
			}
		}
	}
		
	/**
	 * Receives the replies to every apiServices request in this class. UI work is posted to
	 * handler or runOnUiThread rather than done directly.
	 */
	private class APIInstance extends APIInterfaceInstance{		
		@Override
		public void returnDeleteHomeShareContent(com.lantaria.magpie.module.ResponseErrorCode mResponseErrorCode, String deleteUrl, String deleteName){
    		// Type 0 or subCode 39 takes the success branch. For example, a reply with type 2 and
    		// subCode 39 still deletes the stored file and closes the page.
    		if(mResponseErrorCode.errorCode.type != 0 && mResponseErrorCode.errorCode.subCode != 39)
    		  {
    			 handler.post(new Runnable(){				
		    				@Override
		    				public void run() {	
		    					Toast.makeText(SliderShow.this, R.string.delete_fail, 3000).show();	
		    					deleteFinish = true;
		    					}});
		    			
		    			HomeShareConfig.debug(TAG, "returnDeleteHomeShareContent fail");
		    		    HomeShareConfig.debug(TAG, "DeleteFile error");
		                HomeShareConfig.debug(TAG, "DeleteFile error type :"+mResponseErrorCode.errorCode.type);
		                HomeShareConfig.debug(TAG, "DeleteFile error subcode :"+mResponseErrorCode.errorCode.subCode);
		                HomeShareConfig.debug(TAG, "DeleteFile error msg :"+mResponseErrorCode.errorCode.Description);			
    		  }else  
    		  {
    				String deleteURL;
    				// Single mode deletes by the URL from the launching intent. Other modes use
    				// the URL in the reply, and package mode with display type 1 also broadcasts
    				// action.refreshTimeAxis.
    				if(mPlayMode == PLAY_MODE_SINGLE)
    					deleteURL = SingleUrl;
    			    else{
    			    	deleteURL = deleteUrl;
    				    if(mPlayMode == PLAY_MODE_PACKAGE  && mDisplayType == 1) {
        				      HomeShareConfig.debug(TAG, "send refreshBroadcast!");
            			      sendBroadcast(new Intent("action.refreshTimeAxis"));  
    				       }
    			       }
    		    	
    		        // The file id is parsed from the URL and deleted through libICV. Its result is
    		        // only logged, so the success UI below runs either way.
    		        int fileid = libICV.ParserFileIDFromDownloadURL( deleteURL);
    		    
    		        ResponseErrorCode deleteFileCode = libICV.DeleteFile(
    		                FirstPagectivity.icvSession, fileid);

    		        if (deleteFileCode.errorCode.type == 0) {
    		            HomeShareConfig.debug(TAG, "DeleteFile success");
    		        }else{
    		                HomeShareConfig.debug(TAG, "DeleteFile error");
    		                HomeShareConfig.debug(TAG, "DeleteFile error type :"+deleteFileCode.errorCode.type);
    		                HomeShareConfig.debug(TAG, "DeleteFile error subcode :"+deleteFileCode.errorCode.subCode);
    		                HomeShareConfig.debug(TAG, "DeleteFile error msg :"+deleteFileCode.errorCode.Description);
    		        }	
    		    	
    		    	  // Shows success, asks the first page to reload its newest and favourite
    		    	  // lists, closes the menu, returns RESULT_OK, finishes, and reopens the
    		    	  // delete gate.
    		    	  handler.post(new Runnable(){				
    						@Override
    						public void run() {			
    							  	    Toast.makeText(SliderShow.this, R.string.delete_success, 3000).show();
    							  	             if(FirstPagectivity.mgHandler != null) {
    							  	            	FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_NEWEST_DATA).sendToTarget();							  						
    							  	            	FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_FAVOURITE_DATA).sendToTarget();
    							  	             }
    							  	     if(myMenu.isShowing())
    							  	     myMenu.dismiss();							  					
    							  	
			    					   Intent data = new Intent(SliderShow.this, MemberHomePage.class);
    							  	   setResult(RESULT_OK, data);
			    				       finish();
			    				       deleteFinish = true;
    						 
    			        	}
    			      });
    		    HomeShareConfig.debug(TAG, "returnDeleteHomeShareContent success");
    	     }		
		}		
		/**
		 * Sets the shared flag that changeFavoriteState reads. On success it toasts, asks the
		 * first page to reload and sets RESULT_OK without finishing.
		 */
		@Override
		public void returnTVBoxFavoriteDelete(com.lantaria.magpie.module.ResponseErrorCode mResponseErrorCode) {
			if(mResponseErrorCode.errorCode.type == 0)
			{   
				delFavoriteNoError = true;
				HomeShareConfig.debug(TAG, "returnTVBoxFavorityDeleteContent sucess"); 
				handler.post(new Runnable() {						
					@Override
					public void run() {
						Toast.makeText(SliderShow.this, R.string.del_favorite_success, 3000).show();
						if(FirstPagectivity.mgHandler != null) {
						FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_NEWEST_DATA).sendToTarget();
						FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_FAVOURITE_DATA).sendToTarget();	
						}
	    				Intent data = new Intent(SliderShow.this, MemberHomePage.class);
			  	         setResult(RESULT_OK, data);		 
					    }
				});
			}         
			else{
				delFavoriteNoError = false;
				HomeShareConfig.debug(TAG, "returnTVBoxFavorityDeleteContent fail");
				handler.post(new Runnable() {						
					@Override
					public void run() {
						Toast.makeText(SliderShow.this, R.string.del_favorite_fail, 3000).show();
					}
				});	
			}			
		}
		/**
		 * Mirrors returnTVBoxFavoriteDelete for adding, through addFavoriteNoError.
		 */
		@Override
		public void returnTVBoxFavoriteAdd(com.lantaria.magpie.module.ResponseErrorCode mResponseErrorCode) {
			if(mResponseErrorCode.errorCode.type == 0) 
			{   
				addFavoriteNoError = true;
				HomeShareConfig.debug(TAG, "returnTVBoxFavorityAddContent sucess");				
				handler.post(new Runnable() {						
					@Override
					public void run() {			
						Toast.makeText(SliderShow.this, R.string.add_favorite_success, 3000).show();
						if(FirstPagectivity.mgHandler != null) {
						FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_NEWEST_DATA).sendToTarget();
						FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_FAVOURITE_DATA).sendToTarget();
						}
		    	        Intent data = new Intent(SliderShow.this, MemberHomePage.class);
			            setResult(RESULT_OK, data);
			    } 
				});
			}
	     	else{	
	     			addFavoriteNoError = false;
					HomeShareConfig.debug(TAG, "returnTVBoxFavorityAddContent fail");
				handler.post(new Runnable() {						
						@Override
						public void run() {
							Toast.makeText(SliderShow.this, R.string.add_favorite_fail, 3000).show();
						}
					});
		 }
		}
	   	/**
	   	 * Hides the spinner first. On an error reply nothing else happens, so no adapter is
	   	 * created. A null list shows file_not_exist and finishes.
	   	 */
	   	@Override
	   	public void returnListHomeShareContent (ResponseListHomeShareContent mListHomeShareContent) {				
	   		dissmissProgressbar();
	   		if(mListHomeShareContent.errorCode.type == 0) {
	   			//filter APK file
	   			if(mListHomeShareContent.shareContentList != null && mListHomeShareContent.shareContentList.size() != 0){
	   				// Removes contentType 3 entries from the end backwards, so removals never
	   				// shift indices not yet visited. For example, types [0,3,3,1] become [0,1].
	   				int lastPosition = mListHomeShareContent.shareContentList.size() - 1;
	   				for ( int i = lastPosition; i >= 0; i--) {
	   					if(mListHomeShareContent.shareContentList.get(i).contentType == 3)
	   						mListHomeShareContent.shareContentList.remove(i);
	   				}
	   			}
	   			sliderShowSourceList = mListHomeShareContent.shareContentList;
                // The server's total is handed to FlipperAdapter as mTotalCount. The page count
                // comes from the filtered list size instead.
                totalcount = mListHomeShareContent.count;
                runOnUiThread(new Runnable(){
					@Override
					public void run() {
		                 if(sliderShowSourceList != null){
							mFlipperAdapter = new FlipperAdapter(mContext, 
									 totalcount, sliderShowSourceList);
		                 }else {
							mFlipperAdapter = null;
							Toast.makeText(SliderShow.this, R.string.file_not_exist, 3000).show();
	                       finish();
						  }
		                  viewAdapterflipper.setAdapter(mFlipperAdapter);
				       	  initSlideShow();					
					  }
                  });				     
	   		  }
         }
	   	/**
	   	 * Same filtering as returnListHomeShareContent, but a null list only leaves the adapter
	   	 * null, with no toast and no finish.
	   	 */
	   	@Override
		public void returnListContentByUploadId(ResponseListContentByUploadId mResponseListContentByUploadId){
			dissmissProgressbar();
   			if(mResponseListContentByUploadId.errorCode.type == 0) {
   	   			//filter APK file
   				if(mResponseListContentByUploadId.shareContentList != null && mResponseListContentByUploadId.shareContentList.size() != 0){
   					int lastPosition = mResponseListContentByUploadId.shareContentList.size() - 1;
   					for ( int i = lastPosition; i >= 0; i--) {
   						if(mResponseListContentByUploadId.shareContentList.get(i).contentType == 3)
   							mResponseListContentByUploadId.shareContentList.remove(i);
   					}
   				}
   				sliderShowSourceList = mResponseListContentByUploadId.shareContentList;
   				totalcount = mResponseListContentByUploadId.totalSize;
				
   				runOnUiThread(new Runnable(){					
					@Override
					public void run() {
						if(sliderShowSourceList != null){
						    mFlipperAdapter = new FlipperAdapter(mContext, 
								 totalcount, sliderShowSourceList);
						 }else mFlipperAdapter = null;						
						viewAdapterflipper.setAdapter(mFlipperAdapter);					
			       	    initSlideShow();
			       	    	
					}				
				}); 			
	    	}            
       }
	   	
	   	/**
	   	 * Error type 0 reports success with the saved path, type 5 reports insufficient space, and
	   	 * any other type reports failure.
	   	 */
	   	@Override
		public void returnICVDownloadSingleFile(ResponseErrorCode mResponseErrorCode,String contentName, String savePathwithfileName){
          if(mResponseErrorCode.errorCode.type == 0){
    		  String toastContent = getString(R.string.download_success)+savePathwithfileName;
			  showDownloadToast(toastContent);
		   }else if(mResponseErrorCode.errorCode.type == 5){
			   String toastContent = getString(R.string.download_space_not_enough);
			   showDownloadToast(toastContent);      	
		   }else{
			   String toastContent = getString(R.string.download_fail);
			   showDownloadToast(toastContent);      	
		   }
	   }
	}
	
	/**
	 * Turns the fetched ShareContent list into flipper pages. getItem and getItemId both return
	 * the position itself.
	 */
	public class FlipperAdapter extends BaseAdapter{ 
		   final LayoutInflater mInflater=null; 
		   Context mContext=null; 
		   List<ShareContent>  mShareContentList = null; 
		   long mTotalCount = 0;
		   int mcurrentcount = 0;
		   int mCurrentStartIndex = 0;
		   int mCurrentEndIndex = 0;
		   boolean isInitial = false;      
		  public FlipperAdapter(Context c, long totalcount, List<ShareContent> contentList){ 
		    mContext=c; 
		    mShareContentList = contentList;
		    mTotalCount = totalcount;
		    // The count is fixed here at construction time. Both callers check the list for null
		    // before constructing.
		    mcurrentcount = mShareContentList.size();
		    
		  } 
		  @Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public int getCount() {
			return mcurrentcount;
		}		
		
		
		public int getCurrentposition(){
			return currentPosition;
		}
		/**
		 * Looks up the outer currentPosition. Every caller passes that same value or
		 * getCurrentposition(), so both agree.
		 */
		public ShareContent getCurrentDatabyPosition(int position){
			return mShareContentList.get(currentPosition);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View  mActivityView = null;		
		    // Each request rewrites currentPosition, so "current" means the last page the flipper
		    // asked for.
		    currentPosition  = position;
			// When startPosition is not 0, the very first call returns null and sets isInitial.
			// After that, pages are built normally.
			if(!isInitial && startPosition != 0){
			   isInitial = true;
			   mActivityView =null;
			}		
			else if(convertView == null){
			   // Positions at or beyond the count from construction get a null view.
			   if(position <mcurrentcount) {
				    mActivityView = getActivityView(position);	
				    mActivityView.setLayoutParams(params);
                    
                }			   
			}else{
				HomeShareConfig.debug(TAG, "getview:convertView is not null");	
				mActivityView = convertView;
				}		
			return mActivityView; 
		  }
		  
		  
		  
		  /**
		   * Builds the page for one item by content type. Type 2 (music), 1 (video) and 5 (audio
		   * book) embed a child activity's decor view under the id ActivityIndex. Type 0 builds a
		   * photo or GIF page, and any other type an image page.
		   */
		  public View getActivityView(int position){
			  View  mActivityView = null;
			  final int pos =position;
			  String mDataURL  ;
			  int type = mShareContentList.get(position).contentType;	 
			  // lastContentType records the content type of the last view built. dispatchKeyEvent uses
			  // it to allow play/pause only for photos.
			  lastContentType = type;
		      mDataURL = mShareContentList.get(position).URL ;
		      String contentID = mShareContentList.get(position).ID;
		      String mDataName = mShareContentList.get(position).name;
		      boolean isRead = mShareContentList.get(position).isRead;
		      HomeShareConfig.debug(TAG, "mDataURL="+ mDataURL); 
		      // An unread item with an id is reported through logTVBoxShareContentAction, with
		      // action 0, each time its page is built.
		      if(!isRead&&contentID!=null) {
		        	 HomeShareConfig.debug(TAG, "the content id is : +"+contentID);
		        	 apiServices.logTVBoxShareContentAction(MagpieApplication
		                    .getSessionID(), 0, contentID, mDataURL, mDataName, type);
		  	    }
		      // Stored before the child activity is started, so onActivityResult later destroys
		      // the activity of the last page built.
		      ActivityIndex = Integer.toString(position);
	          mTitle = mShareContentList.get(position).name;
	          HomeShareConfig.debug(TAG, "getActivityView:type = "+type);
	          HomeShareConfig.debug(TAG, "getActivityView:ActivityId = "+ActivityIndex);
		      Intent intent = new Intent();	      
			  // Only non-photo types receive player extras. Only package-mode photos get a menu
			  // dismiss listener that restarts flipping; every other case clears it.
			  if(type != 0){	
				  intent.putExtra("FromClass", "newestPage");				  
				  intent.putExtra("title", mTitle);
				  intent.putExtra("url", mDataURL);	
				  intent.putExtra("isplay", true);
				  intent.putExtra("activity_id", position);
				  intent.putExtra("playmode", mPlayMode);
				  intent.putExtra("count", viewAdapterflipper.getCount());
				  myMenu.setOnDismissListener(null);
			  }else{
				  if(mPlayMode == PLAY_MODE_PACKAGE) {
					    myMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
								
							@Override
							public void onDismiss() {
								viewAdapterflipper.startFlipping();
							}
		               });
				     
				  }else{
					   myMenu.setOnDismissListener(null);
				  }
			  }
			  switch(type) {		
			  case 2:
				  if (isAnalyze) {
                       HashMap<String, String> map = new HashMap<String, String>();
					   String file_type = "music";
					   map.put("file_type", file_type);
					   MobclickAgent.onEvent(mContext, "open_file",
							file_type);
					}
				      // Embedded players always use the obj_wu animations, whatever animation the
				      // user chose in settings.
				      viewAdapterflipper.setInAnimation(SliderShow.this, R.anim.obj_wu_in);
		    		  viewAdapterflipper.setOutAnimation(SliderShow.this, R.anim.obj_wu_out);
				      intent.setClass(SliderShow.this, MusicPlayActivity.class);
				      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				      mActivityView = mActivityManager.startActivity(ActivityIndex,
					    intent).getDecorView();
				break;
			  case 1:
				  if (isAnalyze) {
                       HashMap<String, String> map = new HashMap<String, String>();
		               String file_type = "movie";
		               map.put("file_type", file_type);
		               MobclickAgent.onEvent(mContext, "open_file",
				            file_type);
			      }
				  viewAdapterflipper.setInAnimation(SliderShow.this, R.anim.obj_wu_in);
	    		 viewAdapterflipper.setOutAnimation(SliderShow.this, R.anim.obj_wu_out);
		         intent.setClass(SliderShow.this, VideoPlayActivity.class);
		         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			     mActivityView = mActivityManager.startActivity(ActivityIndex,
			         intent).getDecorView();
			    break;
			  case 0:
				    	  if (isAnalyze) {
		                        HashMap<String, String> map = new HashMap<String, String>();
		                        String file_type = "photo";
		                        map.put("file_type", file_type);
		                        MobclickAgent.onEvent(mContext, "open_file",
			                        file_type);
			                      }	 
				    	  if(mPlayMode!=PLAY_MODE_PACKAGE){
					    		viewAdapterflipper.setInAnimation(SliderShow.this, R.anim.obj_wu_in);
							    viewAdapterflipper.setOutAnimation(SliderShow.this, R.anim.obj_wu_out);
						    }else{
						    	setAnimation();
					        }						     
				          RelativeLayout mRelativeLayout = null;    
				    	  mRelativeLayout = new RelativeLayout(mContext);
	 					  mRelativeLayout.setLayoutParams(new FrameLayout.LayoutParams(
	 							ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	 					  mRelativeLayout.setBackgroundColor(Color.BLACK);
	 					  RelativeLayout.LayoutParams mChildParams = new RelativeLayout.LayoutParams(
	 								ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);	
	 					  mChildParams.addRule(RelativeLayout.CENTER_IN_PARENT);	    	    		 
	 					  ImageView mImageView = null;
	 					  // Takes everything after the first dot. For example, "photo.GIF" gives
	 					  // "GIF", which matches, and a title with no dot yields the whole title.
	 					  String extension = mTitle.substring(mTitle.indexOf(".")+1);
	 					  HomeShareConfig.debug(TAG, "mTitle----:"+mTitle);
	 					  HomeShareConfig.debug(TAG, "photo_type----:"+extension);
	 					   
	 					  if(extension.equalsIgnoreCase("gif")){
	 						  // Flipping stops while the GIF URL is resolved and downloaded. It
	 						  // restarts from gifHandler, or from the failure branch when no URL
	 						  // comes back.
	 						  viewAdapterflipper.stopFlipping();
	 						  gifview =null;	 					   
	 						  gifview =new  GifView(mContext);
		 						  spinner.setVisibility(View.VISIBLE);
		 						  // Resolves the stored URL to a download URL first. On success it
		 						  // sets the static URL and gifHandler, then starts the download
		 						  // thread, and the handler must exist before that thread sends to
		 						  // it.
		 						  icvurlParser.getProgressiveURL(mDataURL, new ICVURLParser.ParseIcvURLListener(){
		 								@Override
		 								public void onParseCompleted(
		 										ResponseGetShareDownloadURL responseGetShareDownloadURL) {
		 									if (responseGetShareDownloadURL.errorCode.type == 0){
		 										dissmissProgressbar();
		 										GifImageURL=responseGetShareDownloadURL.shareDownloadURL;
		 										HomeShareConfig.debug(TAG, "GifImageURL,getview" + GifImageURL);
		 										// gifHandler is set before the download thread starts, which sends to it.
		 										 gifHandler = new Handler() {
		 											public void handleMessage(Message msg) {
		 												switch (msg.what) {
		 												case 1:
			 											if(mPlayMode == PLAY_MODE_PACKAGE) {
			 											// In package mode a GIF longer than 3000 ms is
			 											// allowed one full loop before flipping restarts.
			 											// Shorter clips use a 3 s interval. gifDuration is still
			 											// 0 when decoding failed, which takes the 3 s path.
			 											if(gifDuration >3000){
				 										    HomeShareConfig.debug(TAG, "gifview--dur----:"+gifDuration);
				 										    flipingHandler.postDelayed(flipingRunnable, gifDuration);
			 											  }else{
			 												  viewAdapterflipper.setFlipInterval(3000);  
					 										  viewAdapterflipper.startFlipping();  
			 												  }
			 											 }
			 											break;
		 												default:
		 													break;
		 												}
		 												super.handleMessage(msg);
		 											}
		 			 										};
		 										gifview.readGifFormNet();
		 									}else
		 									{
		 										dissmissProgressbar();
		 										// A failure with no URL shows the title plus
		 										// file_not_exist and restarts flipping in package
		 										// mode. A failure that still returns a URL only
		 										// hides the spinner.
		 										if(responseGetShareDownloadURL.shareDownloadURL == null){
		 											mHandler.post(new Runnable(){												
		 														@Override
		 														public void run() {
		 															String showInfo = mTitle + getString(R.string.file_not_exist);
		 														    Toast.makeText( SliderShow.this, showInfo, Toast.LENGTH_SHORT).show();
 														            if( mPlayMode == PLAY_MODE_PACKAGE) {	
 														             	  viewAdapterflipper.startFlipping();	
                                                                    }
		 														}
 														
											    });
													}
			 									
		 										}
										   }
		 			             });
		 						  // The GIF view is attached at once and stays blank until its
		 						  // download decodes.
		 						  mRelativeLayout.addView(gifview, mChildParams);
	 					  }else{
		 					  mImageView = new ImageView(SliderShow.this);					 
		 					  // This activity is passed as the listener, which ties the spinner
		 					  // and the package-mode flipping to this image's load.
		 					  imageLoader.displayImage(mDataURL, mImageView, options,SliderShow.this);			 						 
		 					  mRelativeLayout.addView(mImageView, mChildParams);
	 					  }
			    	    // The photo page takes focus so its key listener below receives D-pad keys
			    	    // in package mode.
			    	    mRelativeLayout .setFocusable(true);	
			    	    mRelativeLayout .requestFocus();
	 					if(mPlayMode == PLAY_MODE_PACKAGE){
			    	    mRelativeLayout .setOnKeyListener(new View.OnKeyListener() {
			    		
					    	    @Override  
					    	    public boolean onKey(View v, int keyCode,   
					    	       KeyEvent event) {
					    		     if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT &&  event.getAction() == KeyEvent.ACTION_DOWN && myMenu != null && !myMenu.isShowing() )
								     {
					    		    	 HomeShareConfig.debug(TAG, "onkey--------showPreviou");
					    		    	 // Pins the flipper on this page before stepping back, so
					    		    	 // LEFT always goes to the page before pos.
					    		    	 viewAdapterflipper.setDisplayedChild(pos);
					    		    	 viewAdapterflipper.showPrevious();
					    		     }
					    		     if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT &&  event.getAction() == KeyEvent.ACTION_DOWN && myMenu != null && !myMenu.isShowing())
								     {
					    		    	 HomeShareConfig.debug(TAG, "onkey--------showNext");
					    		    	 viewAdapterflipper.showNext();
					    		     }					    		     
					    		        // Returns true for every key reaching this page, not only
					    		        // LEFT and RIGHT.
					    		        return true;   
					    	   }	    	   
					    	 });
	 					}
				        mActivityView = mRelativeLayout;
					break;
				case 5:
					if (isAnalyze) {
						HashMap<String, String> map = new HashMap<String, String>();
						String file_type = "photosound";
						map.put("file_type", file_type);
						MobclickAgent.onEvent(mContext, "open_file",
								file_type);
					}
					if(mPlayMode!=PLAY_MODE_PACKAGE){
						viewAdapterflipper.setInAnimation(SliderShow.this, R.anim.obj_wu_in);
						viewAdapterflipper.setOutAnimation(SliderShow.this, R.anim.obj_wu_out);
					}else{
						setAnimation();
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(SliderShow.this, AudioBookPlayActivity.class);
					mActivityView = mActivityManager.startActivity(ActivityIndex,
							intent).getDecorView();
					break;
				// Unknown types are shown as a plain image without a GIF check or an animation
				// change.
				default:
	 				 mRelativeLayout = new RelativeLayout(mContext);
	 				 mRelativeLayout.setLayoutParams(new FrameLayout.LayoutParams(
	 						ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
	 				 mRelativeLayout.setBackgroundColor(Color.BLACK);
	 				 mChildParams = new RelativeLayout.LayoutParams(
	 						ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);	
	 				 mChildParams.addRule(RelativeLayout.CENTER_IN_PARENT);	    	    		 
	 				 mImageView = null;
	 				 mImageView = new ImageView(SliderShow.this);
	 				 imageLoader.displayImage(mDataURL, mImageView, options,SliderShow.this);			 						 
	 				 mRelativeLayout.addView(mImageView, mChildParams);
		        	 mActivityView = mRelativeLayout;
			   }
			  return mActivityView;
		  }
		 
	 }	 
	private class MenuItemClickedListener implements MyDefinedMenu.OnMenuItemClickListener {
		@Override
		public void onMenuItemClicked(View view, int position) {
			// Positions follow getFavouriteMenuNames and getMenuNames: skip, favourite, download,
			// delete.
			switch (position){
			case 0:		
				// Skip opens the thumbnail page and closes the menu. The other items leave the
				// menu open.
				showThumbPage();
				if( myMenu != null && myMenu.isShowing()==true)
   			    myMenu.dismiss();
				break;
			// The label shown on the clicked item is updated inside changeFavoriteState.
			case 1:
				changeFavoriteState(view);
				HomeShareConfig.debug(TAG, "onFavoriteClicked");	
				break;
			case 2:				
				HomeShareConfig.debug(TAG, "onDownloadClicked");
				downloadShareContent();
				break;
			case 3:
				deleteShareContent();
				HomeShareConfig.debug(TAG, "onDeleteClicked");
				break;
			}
		}
	}	
	
	
	private class NewestPageMenuItemClickedListener implements MyDefinedMenu.OnMenuItemClickListener{
		@Override
		public void onMenuItemClicked(View view, int position) {
			// Positions follow getNewestPageNames and getNewestPageFavouriteNames: favourite, download,
			// delete.
			switch (position){
			// The clicked view is passed on so changeFavoriteState can relabel the item.
			case 0:
				changeFavoriteState(view);			
				break;
			case 1:				
				downloadShareContent();
				break;
			case 2:				
				deleteShareContent();				
				break;
			}			
		}
	}
		
	
}
