/*
 * Shows one member's shared content as a horizontal timeline of days, driven by remote-style keys,
 * and lets the user filter it, page through it, open it, mark favorites, download it and delete
 * it. Each server request goes through apiServices, and the reply arrives in the APIInstance
 * callbacks, which store results in packagesInDayList and hand view work to UpdateHandler, handler
 * or runOnUiThread. Selecting or clicking a timeline entry records currentPosition and
 * packageIndex. The menu actions later read those fields, or read currentSelectContent when the
 * all-content popup is showing. Filter choices live in static fields mirrored in
 * SharedPreferences. onCreate must run initConfig before the menus, and getMemberInfo before
 * initUI, because the later steps read what the earlier ones set.
 */
package com.lantaria.homeshare.box;

import static com.lantaria.homeshare.utils.HomeShareConfig.debug;
import static com.lantaria.homeshare.utils.HomeShareConfig.i;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.evlalio.android.view.HorzListViewInTimeAxis;
import com.evlalio.android.view.OnkeyInterface;
import com.lantaria.homeshare.config.FirstPageConfig;
import com.lantaria.homeshare.downloadservice.DownloadFileInfo;
import com.lantaria.homeshare.downloadservice.DownloadItem;
import com.lantaria.homeshare.downloadservice.DownloadPackageInfo;
import com.lantaria.homeshare.downloadservice.DownloadService;
import com.lantaria.homeshare.utils.APIInterfaceInstance;
import com.lantaria.homeshare.utils.APIServices;
import com.lantaria.homeshare.utils.APIServices.Type;
import com.lantaria.homeshare.utils.MagpieErrorToast;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.module.PackagesInDay;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ResponseTVBoxGetMemberSharedContentInHome;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.ShareContentPackage;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

/**
 * 当前用户时间轴Activity
 */
public class MemberHomePage extends Activity implements
		ListViewAdapter.onPackageClickListener, ListViewAdapter.onPackageItemSelecterListener {
	
	/**
	 * 跳转选择页面的时候传递的值
	 */
	public static final String EXTRA_FILE_CHOOSER = "file_chooser";
	public static final int REQUEST_CODE = 1;
	/**
	 * Keys into the MENU_SHAREDPREFENCE_NAME preferences; initConfig reads the filter values
	 * stored under them and the two filter grid click handlers write them back.
	 */
	public static final String TIME_TYPE_FLAG = "Time_Type";
	public static final String ORDER_TYPE_FLAG = "Order_Type";
	public static final String IS_FAVORITE_FLAG = "is_favorite";
	public static final String IS_READ_FLAG = "is_read";
	public static final String IS_ONLY_PACKAGE_FALG = "is_only_package";
	public static final String MENU_SHAREDPREFENCE_NAME = "menu_sharedPrefence";
	/**
	 * The category grid saves its last chosen position (0 to 7) under MENU_ITEM_SELECTION_FLAG,
	 * and the order grid saves its position (0 or 1) under MENU_TIEM_SELECTION_FLAG; each click
	 * handler compares the new choice with the saved one to decide whether to reload.
	 */
	public static final String MENU_ITEM_SELECTION_FLAG = "menu_item_selection";
	public static final String MENU_TIEM_SELECTION_FLAG = "time_item_selection";
	
	/**
	 * 默认按时间倒序拉取一页数据
	 */
	public static final int DEFAULT_DAYS = 20;
	/**
	 * 分页拉取ShareContentList的数据大小(内容包)
	 */
	public static final int LIST_SHARECONTENT_COUNT = 65535;
	
	/**
	 * Tag for debug
	 */
	private static String TAG = "MemberHomePage";
	/**
	 * Filled from the default display metrics in initConfig.
	 */
	public int screenWidth;
	public float density;
	
	/**
	 * 菜单
	 */
	private MyDefinedMenu myMenu;
	/**
	 * Maps the four menu positions to the calendar, favorite, download and delete actions.
	 */
	private MenuItemClickedListener menuItemClickedListener;
	
	/**
	 * 筛选菜单
	 */
	private View secondMenu;
	/**
	 * Half-screen-wide popup holding secondMenu, which carries the category grid (catelist) and
	 * the order grid (orderlist).
	 */
	private PopupWindow secondPop;
	private GridView catelist;
	private GridView orderlist;
	/**
	 * Adapters for the category and order grids, built from getCategoryLabels and getOrderLabels
	 * so that grid positions match the click switch cases.
	 */
	DisplayAdapter cateAdapter;
	ShowTimeAdapter showTimeAdapter;
	
	/**
	 * 用来显示列表的数据
	 */
	private List<PackagesInDay> packagesInDayList;
	
	/**
	 * 抽离出逻辑功能的实例
	 */
	private APIInstance apiInstance;
	/**
	 * Every request is sent through this object; apiInstance, registered in initConfig, receives
	 * the replies.
	 */
	private APIServices apiServices;
	
	/**
	 * 界面控件
	 */
 	private ImageView memberPhoto;
 	/**
 	 * Anchor for the content popup and the view whose background SetBackgroundImage sets on each
 	 * resume.
 	 */
 	RelativeLayout parentLayout;
	private TextView nickNameText;
	private TextView popDate;
	/**
	 * Replaced each time showAllContentPopupWindow inflates a new popup layout, so any reference
	 * to an older grid is stale.
	 */
	private MyGridView allContentGrid;
	/**
	 * Passed to listsAdapter and made visible whenever a timeline entry gets selected.
	 */
	private ImageView selectHighLightView;
	/**
	 * Whether this popup is showing decides, in the menu actions, whether they act on one content
	 * item in the grid or on the selected timeline entry.
	 */
	private PopupWindow popupWindow;
	/**
	 * Installed on horzListView; only the right key is handled, and it is used to request the next
	 * page.
	 */
	private OnkeyInterface onkeyInterface;
	/**
	 * ListView适配器
	 */
	private ListViewAdapter listsAdapter;
	/**
	 * 水平滑动列表
	 */
	private HorzListViewInTimeAxis horzListView;
	
	/**
	 * Content type filter: -1 for all, 0 photo, 2 music, 1 movie and 5 broadcast, following the
	 * category switch; static, so all instances share it.
	 */
	public static int content_type_order;
	/**
	 * Ordering sent with each request: 0 when ordering by time and 3 when ordering by category, as
	 * set by the order grid.
	 */
	public static int time_type_order = 0;
	/**
	 * 全内容Grid适配器
	 */
	public  PopAdapter popAdapter;
	/**
	 * 从外界传入的参数数据
	 */
	private String nickName;
	/**
	 * Read from the launching intent in getMemberInfo and sent with every content request.
	 */
	private String shareCode;
	private String mobileNumber;
	private String contentURL;
	private String packageDate;
	/**
	 * Day of the selected entry, written by downlodeshare and read again inside its storage
	 * chooser callback.
	 */
	private String shareDate;
	/**
	 * ID of the package being downloaded, captured before the storage dialog opens so that the
	 * callback uses the same value.
	 */
	private String downloadPackageID = null;
	/**
	 * Content item the grid selection or click last pointed at; favorite, download and single
	 * delete act on it while the popup shows.
	 */
	private ShareContent currentSelectContent;
	private String currentSelectedPackageName;
	/**
	 * Index of the selected package within that day's contentPackageList; this value and
	 * currentPosition together locate the selected entry.
	 */
	private int packageIndex;
	/**
	 * Index of the selected day in packagesInDayList; both indexes are set by onPackageClicked and
	 * onPackageItemSelected and are read later by the menu actions and delete callbacks.
	 */
	private int currentPosition; 
	/**
	 * Last date chosen in dateDlg, used to build the request date string.
	 */
	private int nYear;
	private int nMonth;
	private int nDay;
	/**
	 * all content grid点击的position
	 */
	private int gridItemPos;
	/**
	 * Date of the last day loaded; a paging request starts from it.
	 */
	private String lastDate;	
	/**
	 * Start date for the first load, the refresh broadcast and filter reloads; initConfig sets it
	 * from the current time.
	 */
	private String endDay = null;

	/**
	 * 图片
	 */
	private DisplayImageOptions options;
	/**
	 * Shared ImageLoader singleton used for the member photo and the grid thumbnails.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * 更新数据的Handler
	 */
	private UpdateHandler updateHandler ; 
	
	/**
	 * 请求更多列表数据的标志
	 */
	private boolean isRightReady = true;
	/**
	 * 是否是最后一天的数据
	 */
	private boolean isLast = false;
	/**
	 * menuTimeout dismisses the menu only while both change and clicked are false; both are
	 * cleared each time the menu opens.
	 */
	private boolean change = false;
	private boolean clicked = false;
	/**
	 * Read by the grid's MENU key branch, which sets it back to true when it is false.
	 */
	private boolean menushow = true;
	/**
	 * Posted on handler 15 seconds after onKeyDown opens the menu.
	 */
	private final MyTimerTask menuTimeout = new MyTimerTask();

	
	/**
	 * Points at handler while this activity lives, so other screens can post
	 * MESSAGE_CLOSE_ACTIVITY; onDestroy clears it.
	 */
	public static Handler mgHandler = null;
	
	/**
	 * Date picker opened from menu position 0; its listener reloads the timeline from the picked
	 * date.
	 */
	private DateTimeDialog dateDlg;
	/**
	 * Folder a single-file download is saved into; static, so it is shared across instances.
	 */
	private static String dirpath;
	private String nameString;
	/**
	 * View of the last selected timeline entry; changeFavoriteState finds the heart icon in it.
	 */
	private static View packageView;
	/**
	 * Download target passed to DownloadItem: 0 for the internal card folder and 1 for another
	 * storage device.
	 */
	private int downloadpath = 0;
	private UsbManager um;
	/**
	 * Full path of the last download, shown by handler message 1.
	 */
	static String savepath = "";
	/**
	 * Whether the selected timeline entry is a package, captured before the storage dialog opens
	 * so the callback sees the same value.
	 */
	private boolean isPackage;

	/**
	 * 用来销毁的请求
	 */
	public static final int MESSAGE_CLOSE_ACTIVITY = 3;
	/**
	 * 更新horizontalList的请求
	 */
	public static final int MESSAGE_UPDATE_HORZLISTVIEW = 0;
	/**
	 * 在删除后更新grid的请求
	 */
	public static final int MESSAGE_DELETE_REFRESH_HROZLISTVIEW = 1;
	/**
	 * 请求更新listAdapter的list
	 */
	public static final int MESSAGE_UPDATE_LISTDATA = 2;
	
	public static final int UPLOAD_TIME = 0;
	public static final int CREATE_TIME = 1;
	/**
	 * Created in initConfig from the base context.
	 */
	static DBHelper adDbHelper;
	/**
	 * contentSize of the entry being deleted, placed into the confirmation text.
	 */
	static int package_size;
	
	/**
	 * Download progress notification with a 0 to 100 progress bar; handler message 0 updates it
	 * and onPause cancels it by NOTIFY_ID.
	 */
	private NotificationManager notificationManager;
	private Notification notification;
	private final int NOTIFY_ID = 18;
	
	public static final int UPDATE_FAVORITE_STATES = 4;
	/**
	 * Results of the last favorite add and delete replies; changeFavoriteState changes local state
	 * only while the matching flag is true, and both flags are reset to true on each selection.
	 */
	private static boolean addFavoriteNoError = true;
	private static boolean delFavoriteNoError = true;
	
	/**
	 * Set false when the popup grid is built so that getView animates item 0 once; the first
	 * getView at position 0 or any selected item sets it back.
	 */
	private boolean gridFlag = true;
	
	/**
	 * Popup that touchListener and keyListener close on an outside touch or the MENU key.
	 */
	private PopupWindow pop;
	/**
	 * 下载进度百分比
	 */
	private int downloadPercent;
	
	/**
	 * When true, only shared packages are requested; it cannot be combined with ordering by
	 * category (time_type_order 3).
	 */
	private boolean is_only_package = false;

	/**
	 * Gates the MobclickAgent calls in onResume and onPause.
	 */
	private boolean isAnalyze = true;
	
	private MagpieErrorToast errorToast = MagpieErrorToast.getInstance();
	/**
	 * Key for the round member photo options in getOptions, chosen apart from the content types 0,
	 * 1 and 5 that the same method handles.
	 */
	private final int MEMBER_PHOTO = 7;
	
	/**
	 * 删除成功之后接收到的广播
	 */
	private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
		
		// Reloads the first page with the current filters and shows a progress dialog;
		// returnTVBoxGetMemberSharedContentInHome dismisses it when the reply arrives.
		@Override
		public void onReceive(Context context, Intent intent) {
			debug(TAG, "receive refreshBroadcast!");
			apiServices.TVBoxGetMemberSharedContentInHome(
					MagpieApplication.getSessionID(), shareCode,
					mobileNumber, endDay, DEFAULT_DAYS, is_only_package,
					content_type_order, time_type_order, isFavorite_order, isRead_order);
			deleteProgressDialog = ProgressDialog.show(MemberHomePage.this, null,
					getString(R.string.delete_progress));
			deleteProgressDialog.setCancelable(true);

		}
	};
	
	/**
	 * Shown after a delete is confirmed or a refresh broadcast arrives, and dismissed by the
	 * delete callbacks and by the timeline reply.
	 */
	private ProgressDialog deleteProgressDialog;
	
	/**
	 * Holds the filter state between visits; editor writes back into the same file.
	 */
	public  SharedPreferences sharedPreferences;
	private  SharedPreferences.Editor editor;
	/**
	 * Chooses between the reflective volume listing and the mount command parsing in getExterPath
	 * and hasUSBStorage.
	 */
	public static final int SDK_VERSION = Build.VERSION.SDK_INT;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_layout);
		// initConfig must come first because it creates apiServices and reads the saved filters
		// that the later steps and the first request use.
		initConfig();
		initNotification();
		initMenu();
		initSecondMenu();
		// Runs before initUI, which shows nickName and builds the photo path from mobileNumber.
		getMemberInfo();
		initUI();
		
		// Matching unregisterReceiver is in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action.refreshTimeAxis");
		this.registerReceiver(mRefreshBroadcastReceiver, filter);
		
		// First load from endDay with the saved filters; because isRightReady starts true, the
		// reply replaces the list instead of being appended to it.
		apiServices
				.TVBoxGetMemberSharedContentInHome(
			MagpieApplication.getSessionID(),
			shareCode, mobileNumber, endDay,DEFAULT_DAYS,is_only_package,
			content_type_order,
			time_type_order,
			isFavorite_order, isRead_order);
		
		dateDlg = new DateTimeDialog(this, new DateTimeDialog.OnDateTimeSetListener() {
			
			@Override
			public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth) {
				if(popupWindow!=null&&popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				nYear = year;
				nMonth = monthOfYear;
				nDay = dayOfMonth;
				// Values of 9 or less get a leading zero, so a month of 3 becomes 03 while 10
				// stays 10, giving year-MM-DD.
				String timeString = nYear+"-"+((nMonth<=9)?"0"+nMonth:nMonth)+"-"+((nDay<=9)?"0"+nDay:nDay);
				debug(TAG, "timeString   "+timeString);
				// Clears the end-of-data mark so the right key can page again from the new start
				// date.
				isLast = false;
				apiServices
						.TVBoxGetMemberSharedContentInHome(
			MagpieApplication.getSessionID(),
			shareCode, mobileNumber, timeString,DEFAULT_DAYS,is_only_package,
			content_type_order,
			time_type_order,
			isFavorite_order, isRead_order);
				setFocusToListView();
			}
		});
		
		Window dialogWindow = dateDlg.getWindow();
		// Dialog size is a share of the screen: a 1920 by 1080 screen gives 622 by 587 pixels,
		// because the casts truncate 622.08 and 587.52.
		int calendar_width = (int)(MagpieApplication.getScreenSize().x*0.324);
		int calendar_height = (int)(MagpieApplication.getScreenSize().y*0.544);
		dialogWindow.setLayout(calendar_width, calendar_height);
		
		mgHandler = handler;
		
	}
	
	/**
	 * 获取DisplayOptions
	 * @param content_type
	 * @return
	 */
	public DisplayImageOptions getOptions(int content_type){
		// Builds a new option set for types 0, 1, 5 and MEMBER_PHOTO and stores it in the options
		// field; any other type returns whatever the field held from the last call, or null if
		// nothing was built yet.
		switch(content_type){
		case 0:
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_thumbnail)
					.showImageForEmptyUri(R.drawable.default_thumbnail)
					.showImageOnFail(R.drawable.default_thumbnail).cacheInMemory(true)
					.cacheOnDisc(true).resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			break;
		case 1:
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.movie_live)
					.showImageForEmptyUri(R.drawable.movie_live)
					.showImageOnFail(R.drawable.movie_live).cacheInMemory(true)
					.cacheOnDisc(true).resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			break;
		case 5:
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.audio_photo)
					.showImageForEmptyUri(R.drawable.audio_photo)
					.showImageOnFail(R.drawable.audio_photo).cacheInMemory(true)
					.cacheOnDisc(true).resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			break;
		case MEMBER_PHOTO:
			options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user)
				.showStubImage(R.drawable.default_user)
				.displayer(new RoundedBitmapDisplayer(10000)).build();
			break;
		default:
		break;
		}
		return options;
	}
	/**
	 * 初始化配置
	 */
	private void initConfig() {
		adDbHelper = new DBHelper(getBaseContext());
		DisplayMetrics dm = new DisplayMetrics();  
	    this.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    screenWidth = dm.widthPixels;
	    density = dm.density;
		/**
		 * initiate the instance of APi
		 */
		apiInstance = new APIInstance();
		apiServices = new APIServices();
		apiServices.setAPIInterface(apiInstance);
		/**
		 * update the sharedpreference here
		 */
		sharedPreferences = getSharedPreferences(MENU_SHAREDPREFENCE_NAME, Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		
		// Defaults when nothing is saved: -1 for all types, time ordering 0, and 2 for favorite
		// and read, the values each category choice except 6 and 7 leaves in place.
		content_type_order = sharedPreferences.getInt(ORDER_TYPE_FLAG, -1);
		time_type_order = sharedPreferences.getInt(TIME_TYPE_FLAG, 0);
		isFavorite_order = sharedPreferences.getInt(IS_FAVORITE_FLAG, 2);
		isRead_order = sharedPreferences.getInt(IS_READ_FLAG, 2);
		is_only_package = sharedPreferences.getBoolean(IS_ONLY_PACKAGE_FALG, false);
		Calendar c = Calendar.getInstance();
		// Date.toLocaleString, so the format follows the device locale.
		endDay = c.getTime().toLocaleString();
	}
	/**
	 * 初始化通知栏的调用
	 */
	private void initNotification(){
		// The notification uses a custom RemoteViews layout whose progress bar starts at 0 of 100.
		notification = new Notification(R.drawable.download, 	getString(R.string.downloadUSB) , System.currentTimeMillis());
		notification.icon = R.drawable.download;
		// 设置它的contentView
		notification.contentView = new RemoteViews(getPackageName(),
				R.layout.content_view);
		notification.contentView.setProgressBar(R.id.content_view_progress,
				100, 0, false);
		notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
	}
	

	/**
	 * 初始化界面
	 */
	private void initUI() {
		parentLayout = (RelativeLayout)findViewById(R.id.parentView);
		selectHighLightView = (ImageView)findViewById(R.id.selectHighLightView);
		/**
		 * 初始化横向列表
		 */
		horzListView = (HorzListViewInTimeAxis) findViewById(R.id.horzList);
		horzListView.setKeyFlag(false);
		horzListView.setSpacing(2);
		horzListView.setAdapter(null);
		// Spacing and move indexes are set before any adapter is installed; UpdateHandler installs
		// listsAdapter once data arrives.
		horzListView.setmoveIndex(4, 6);
		
		memberPhoto = (ImageView)findViewById(R.id.personphoto);
		nickNameText = (TextView)findViewById(R.id.personName);
		
		nickNameText.setText(nickName);
		
		String fileString = "file://" + MagpieApplication.NEW_FILE_PATH
				+ File.separator + mobileNumber+".jpg";
		debug(TAG, "fileString-----"+fileString);
		imageLoader.displayImage(fileString,
				memberPhoto, getOptions(MEMBER_PHOTO));
		
		
		updateHandler = new UpdateHandler();
		// packagesInDayList is still null here; UpdateHandler swaps in the loaded list before
		// installing the adapter.
		listsAdapter = new ListViewAdapter(this, horzListView,
				packagesInDayList);
		/** 
		 * 向ListViewAdapter设置被点击后显示的布局
		 */
		listsAdapter.setSelectHighLightView(selectHighLightView);
		listsAdapter.setOnPackageClickListener(this);
		listsAdapter.setOnPackageItemSelectedListener(this);
		onkeyInterface = new OnkeyInterface() {
			
			@Override
			public boolean onKeyUp() {
				return false;
			}
			
			@Override
			public boolean onKeyRight() {
				debug(TAG, "OnKeyListener");
				boolean keyDown = false;
				// Pages only when no popup is open, at least DEFAULT_DAYS days are loaded, the
				// selection is third from the end and the data is not exhausted; with 20 days
				// loaded, that is position 17.
				if(!(popupWindow!=null&&popupWindow.isShowing())&&horzListView.getCount()>=DEFAULT_DAYS&&horzListView.getSelectedItemPosition()==(horzListView.getCount()-3)&&(!isLast)){
					keyDown = true;
					// This blocks a second page request while one is pending.
					// MESSAGE_UPDATE_LISTDATA, a page with nothing new, or a failed request sets it
					// back to true.
					if(isRightReady){
						isRightReady = false;
						apiServices.TVBoxGetMemberSharedContentInHome(
								MagpieApplication.getSessionID(), shareCode,
								mobileNumber, lastDate, DEFAULT_DAYS, is_only_package, content_type_order, time_type_order,
								isFavorite_order, isRead_order);
					}
					
					debug(TAG, "isRightReady="+isRightReady);
				}else if(popupWindow!=null&&popupWindow.isShowing()){
					debug(TAG, "isShowing"+popupWindow.isShowing());
					keyDown = true;
				}
				return keyDown;
			}
			
			@Override
			public boolean onKeyLeft() {
				return false;
			}
			
			@Override
			public boolean onKeyDown() {
				return false;
			}
		};
		horzListView.setOnkeyInterface(onkeyInterface);
	
	}

	private void getMemberInfo() {
		getIntent().getStringExtra("imageURL");
		shareCode = getIntent().getStringExtra("shareCode");
		mobileNumber = getIntent().getStringExtra("mobileNumber");
		nickName = getIntent().getStringExtra("nickName");
	}
	
	
	 @Override
	 protected void onResume() {
		  // Focus is requested through a post, so it lands after the layout pass that follows
		  // resuming.
		  setFocusToListView();
		  SetBackgroundImage.setBackGround(this,parentLayout);
		  super.onResume();
		  if(isAnalyze){
			  MobclickAgent.onResume(this);
		  }
	 }
	
	/**
	 * Maps the Enter key to the DPAD center key.
	 * 
	 * @param e
	 * @return
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// The new event keeps only the action and key code, so downstream handlers see a center
		// press in place of Enter.
		if (e.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			e = new KeyEvent(e.getAction(), KeyEvent.KEYCODE_DPAD_CENTER);
		}
		return super.dispatchKeyEvent(e);
	}
	
	/**
	 * 弹出全内容列表
	 * @param position
	 */
	public void showAllContentPopupWindow(int position){
		// Lets PopAdapter animate item 0 on its first draw in this popup.
		gridFlag = false;
		View view = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.allcontentpop, null);
		popupWindow = new PopupWindow(
				findViewById(R.layout.allcontentpop),
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//设置界面进出时的动画
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);  
	    popupWindow.update();  
	    popupWindow.setFocusable(true);  
	    //向popwindow中添加 布局 
        popupWindow.setContentView(view);  
        
		// The grid comes from the freshly inflated view, so each popup gets its own grid and
		// listeners.
		allContentGrid = (MyGridView)view
				.findViewById(R.id.allcontentgrid);
		allContentGrid.setFocusableInTouchMode(true);
		allContentGrid.setSelector(new BitmapDrawable());
		allContentGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				Intent intent = new Intent();
				// Opens the slideshow at the clicked item; the package lookup needs
				// currentPosition and packageIndex to point at the entry that opened the popup.
				ShareContentPackage mPackage = packagesInDayList.get(currentPosition).contentPackageList.get(packageIndex);
				currentSelectContent = popAdapter.getContentList().get(position);
				String packageName = mPackage.packageName;
				String packageDate = packagesInDayList.get(currentPosition).date;
				intent.putExtra("position", currentPosition);
				intent.putExtra("selectPosition", position);
				intent.putExtra("nickName", nickName);
				intent.putExtra("packageDate", packageDate);
				intent.putExtra("packageName", packageName);
				intent.putExtra("memberID", mobileNumber);
				intent.putExtra("display_type", 1);
				intent.putExtra("display_mode", 1);
				intent.setClass(MemberHomePage.this,SliderShow.class);
				// Request code 0; onActivityResult reloads the grid when the slideshow returns
				// RESULT_OK.
				MemberHomePage.this.startActivityForResult(intent, 0);
			}
		});
		
		allContentGrid.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consumed = false;
				// Syncs the favorite label to the selected item before opening the menu; unlike
				// onKeyDown, no timeout is posted here.
				if(!myMenu.isShowing()&&(keyCode == KeyEvent.KEYCODE_MENU)&&event.getAction()==KeyEvent.ACTION_DOWN){
					if (currentSelectContent != null) {
						updateMenuData(currentSelectContent.isFavorite);
					}
					myMenu.showAtLocation((View) findViewById(R.id.parentView), Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					clicked = false;
					change = false;
					consumed = true;
				}else if((keyCode == KeyEvent.KEYCODE_MENU)&&!menushow){
					consumed = false;
					menushow = true;
				}
				return consumed;
			}
		});
		// Stays empty until returnListHomeShareContent installs a PopAdapter.
		allContentGrid.setAdapter(null);
		allContentGrid.setOnItemSelectedListener(new OnItemSelectedListener() {
			// Remembers the previously selected view so that its scale-up can be reversed.
			private View preView = null;
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// A new selection clears any earlier favorite error, so the next favorite toggle
				// can update the icons again.
				addFavoriteNoError = true;
				delFavoriteNoError = true;
				gridItemPos = position;
				if(popAdapter!=null){
					currentSelectContent = popAdapter.getContentList().get(
							position);
					debug(TAG, 	"currentSelectPosition="+position);
				}
				
				if(view!=null){
					gridFlag = true;
					debug(TAG, "select_gridFlag="+gridFlag);
					AnimationSet animationSet = new AnimationSet(true);
					// Grows the new selection to 1.1 times its size around its center and keeps it
					// there with fillAfter.
					ScaleAnimation scale = new ScaleAnimation(1, 1.1f, 1,
							1.1f, Animation.RELATIVE_TO_SELF,
							0.5f, Animation.RELATIVE_TO_SELF,
							0.5f);
					scale.setDuration(500);
					animationSet.addAnimation(scale);
					animationSet.setFillAfter(true);
					view.startAnimation(animationSet);
					// On the first selection there is no earlier view, so the first child is taken
					// as the one to shrink.
					if (preView == null) {
						preView = parent.getChildAt(0);
					}
					if (preView != null) {
						AnimationSet manimationSet = new AnimationSet(true);
						// Shrinks the earlier view from 1.1 back to 1, pivoting at its left edge
						// horizontally and its center vertically.
						ScaleAnimation scale1 = new ScaleAnimation(1.1f,
								1, 1.1f, 1,
								Animation.RELATIVE_TO_SELF,
								0f, Animation.RELATIVE_TO_SELF,
								0.5f);
						scale1.setDuration(500);
						manimationSet.addAnimation(scale1);
						manimationSet.setFillAfter(true);
						preView.startAnimation(manimationSet);
					}
					preView = view;
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		popDate = (TextView) view.findViewById(R.id.pop_date);
		// The day's date must have at least three dash-separated parts; for year-03-12, parts 1
		// and 2 give 03 and 12 for the title.
		String[] dates = packagesInDayList.get(position).date
				.split("-");
		popDate.setText(dates[1]+getString(R.string.month)+dates[2]+getString(R.string.day));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(resultCode==RESULT_OK){
			// Reloads the open grid for packageDate so that changes made in the slideshow show up;
			// the current adapter is reused because the popup is still showing.
			if(popAdapter != null && popupWindow != null && popupWindow.isShowing()){
				apiServices.listHomeShareContent(
						MagpieApplication.getSessionID(),
						shareCode, mobileNumber, null,
						content_type_order, isFavorite_order, isRead_order, 0,
						LIST_SHARECONTENT_COUNT, time_type_order, packageDate);
			}
		}	
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 初始化菜单
	 */
	private void initMenu() {
		// Four items whose positions 0 to 3 follow getItemData and getItemImageData and are
		// dispatched by MenuItemClickedListener.
		myMenu = new MyDefinedMenu(this, getItemData(),  getItemImageData(), 4);
		menuItemClickedListener = new MenuItemClickedListener();
		myMenu.setOnMenuItemClickListener(menuItemClickedListener);
	}
	
	
	/**
	 * 初始化二级菜单
	 */
	private void initSecondMenu() {
		secondMenu = LayoutInflater.from(this).inflate(R.layout.secondmenu, null);
		// Width is half the screen width; the popup can be closed by an outside touch.
		secondPop = new PopupWindow(secondMenu, MagpieApplication.getScreenSize().x / 2, LayoutParams.WRAP_CONTENT);
		secondPop.setBackgroundDrawable(new BitmapDrawable());
		secondPop.setOutsideTouchable(true);
		secondPop.setAnimationStyle(android.R.style.Animation_Dialog);  
		secondPop.update();
		secondPop.setTouchable(true);
		secondPop.setFocusable(true);
		secondMenu.setFocusableInTouchMode(true);
		catelist = (GridView)secondMenu.findViewById(R.id.type_filter_grid);
		catelist.setFocusable(true);
		cateAdapter  = new DisplayAdapter(this,getCategoryLabels());
		catelist.setAdapter(cateAdapter);
		catelist.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		catelist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(popupWindow!=null&&popupWindow.isShowing()){
					popupWindow.dismiss();
					
				}
				//用来更新界面数据
				boolean update_data = false;
			// Last saved category; a reload happens only when the new position differs from it.
			retrievemenuitem_selection = sharedPreferences.getInt(MENU_ITEM_SELECTION_FLAG, 0);
			String str = ((TextView) view.findViewById(R.id.displaytext))
					.getText().toString();
			debug(TAG,
					position + str + "  is clickedcontent type is "
							+ content_type_order);
			cateAdapter.notifyDataSetChanged();
			if(secondPop!=null){
				secondPop.dismiss();
			}
			// 这里是你点击不同种类的事件要做的另一件事情：重新加载数据
			isFavorite_order = 2;
			isRead_order = 2;
			is_only_package = false;
			// Positions follow getCategoryLabels. The favorite, read and package filters have just been
			// reset to 2, 2 and false, so each choice sets only its own. Data is reloaded only
			// when the choice differs from the saved one.
			switch (position) {
			case 0:
				content_type_order = -1; // Display all
				if (retrievemenuitem_selection!= 0)
				{
					update_data = true;
				}
				break;
			case 1://获取数据分享包

				// Package-only cannot be combined with category ordering, so the click returns
				// before anything is saved or requested, though the favorite, read and package
				// values in memory were already reset above.
				if (time_type_order == 3) {
					return;
				}else
				{
					// content_type_order is left unchanged, so the package filter combines with
					// whatever type was set before.
					is_only_package = true;
					if (retrievemenuitem_selection!= 1)
						update_data = true;
				}
				break;
			case 2:// 照片

				if (retrievemenuitem_selection!= 2)
				{
					content_type_order = 0;
					update_data = true;
				}
				break;
			case 3:// 音乐

				content_type_order = 2;
				if (retrievemenuitem_selection!= 3)
				{
					update_data = true;
				}
				break;
			case 4:// 影视

				content_type_order = 1;
				if (retrievemenuitem_selection!= 4)
				{
					update_data = true;
				}
				break;
			case 5:// 广播

				content_type_order = 5;
				if (retrievemenuitem_selection!= 5)
				{
					update_data = true;
				}
				break;
			case 6:// 最爱

				isFavorite_order = 1;
				isRead_order = 2;
				content_type_order = -1;
				if (retrievemenuitem_selection!= 6)
				{
					update_data = true;
				}
				break;
			case 7:// 未阅

				isFavorite_order = 2;
				isRead_order = 0;
				content_type_order = -1;
				if (retrievemenuitem_selection!= 7)
				{
					update_data = true;
				}
				break;
			default:
				break;
			}
			
			
			// The chosen position and package flag are saved even when no reload happens; the
			// other filters are saved only together with a reload, and commit at the end writes
			// both groups.
			retrievemenuitem_selection = position;

			editor.putInt(MENU_ITEM_SELECTION_FLAG, retrievemenuitem_selection);
			editor.putBoolean(IS_ONLY_PACKAGE_FALG, is_only_package);
			debug(TAG, "is to update the data : "+update_data);
			if(update_data)
			{
				editor.putInt(ORDER_TYPE_FLAG, content_type_order);
				editor.putInt(IS_FAVORITE_FLAG, isFavorite_order);
				editor.putInt(IS_READ_FLAG, isRead_order);
				editor.putBoolean(IS_ONLY_PACKAGE_FALG, is_only_package);
				debug(TAG, "the content_type_order is : "+content_type_order);
				// A filter change always reloads from endDay, not from the date last picked in the
				// calendar.
				apiServices
				.TVBoxGetMemberSharedContentInHome(
						MagpieApplication.getSessionID(),
						shareCode, mobileNumber, endDay,DEFAULT_DAYS,is_only_package,
						content_type_order,
						time_type_order,
						isFavorite_order, isRead_order);
			}
			editor.commit();		
			}
		});
		
		orderlist = (GridView)secondMenu.findViewById(R.id.time_filter_grid);
		orderlist.setFocusable(true);
		showTimeAdapter = new ShowTimeAdapter(this, getOrderLabels());
		orderlist.setAdapter(showTimeAdapter);
		orderlist.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		orderlist.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(popupWindow!=null&&popupWindow.isShowing()){
					popupWindow.dismiss();
				}
				// Restores the saved ordering first, so that an early return or an unchanged
				// choice leaves the in-memory value matching the preferences.
				time_type_order = sharedPreferences.getInt(TIME_TYPE_FLAG, 0);
				int order_type = position;
				retrievemenuitem_time_selection = sharedPreferences
						.getInt(MENU_TIEM_SELECTION_FLAG, 0);
				if (secondPop != null) {
					secondPop.dismiss();
				}
				// 用来更新界面数据
				boolean isUpdate_data = false;
				switch (order_type) {
				case 0://1.按时间序，
					time_type_order = 0;
					if (retrievemenuitem_time_selection != 0)
						isUpdate_data = true;
					break;
				case 1://2.按类别序
					// The reverse of the category grid rule: category ordering is refused while
					// package-only is on.
					if (is_only_package)
				return;
				else
				{
					time_type_order = 3;
					if (retrievemenuitem_time_selection != 1)
						isUpdate_data = true;
			
				}
					break;
				default:
					break;
				}
				retrievemenuitem_time_selection = order_type;
				debug(TAG, "the menu_time_selection is "
						+ retrievemenuitem_time_selection
						+ "\nis update is : " + isUpdate_data);
				// Only a changed choice is committed and triggers a reload with the new ordering.
				if (isUpdate_data) {
					editor.putInt(TIME_TYPE_FLAG, time_type_order);
					editor.putInt(MENU_TIEM_SELECTION_FLAG, retrievemenuitem_time_selection);
					editor.commit();
					
					apiServices.TVBoxGetMemberSharedContentInHome(
							MagpieApplication.getSessionID(), shareCode,
							mobileNumber, endDay, DEFAULT_DAYS, is_only_package, content_type_order, time_type_order,
							isFavorite_order,
							isRead_order);
				}
				showTimeAdapter.notifyDataSetChanged();	
			}
		});
	}
	
	/**
	 * Favorite and read filters default to 2; a category choice of 6 sets favorite to 1 and a
	 * choice of 7 sets read to 0.
	 */
	private int isFavorite_order = 2;
	private int isRead_order = 2;
	private int retrievemenuitem_selection = 0;
	private int retrievemenuitem_time_selection = 0;

	/**
	 * Returns whether the file existed before the call, not whether delete succeeded; a missing
	 * file gives false.
	 */
	public boolean RemoveFileIfExist(String path) {
		File file = new File(path);
		boolean isExist = false;
		if (file.exists()) {
			file.delete();
			isExist = true;
		}
		return isExist;
	}
	
	/**
	 * List order is the contract for the category switch: positions 0 to 7 are all, packages,
	 * photo, music, movie, broadcast, favorite and unread.
	 */
	private List<String> getCategoryLabels() {
		List<String> data = new ArrayList<String>();

		data.add(getString(R.string.displayall));
		data.add(getString(R.string.sharing_content));
		data.add(getString(R.string.photo));
		data.add(getString(R.string.music));
		data.add(getString(R.string.movie));
		data.add(getString(R.string.broadcast_list));
		data.add(getString(R.string.favourite));
		data.add(getString(R.string.unRead));
		return data;
	}
	/**
	 * Position 0 orders by time (time_type_order 0) and position 1 by category (time_type_order
	 * 3).
	 */
	private List<String> getOrderLabels() {
				List<String> data = new ArrayList<String>();
				data.add(getString(R.string.orderbydate));
				data.add(getString(R.string.orderbydoc));
				return data;
			}
	
	private List<String> getStorageLabels() {
		List<String> data = new ArrayList<String>();
		String path = getExterPath();
		// getExterPath puts a space before every path, so the first element after the split is
		// empty and the loop starts at 1. These labels must stay in the same order as the paths
		// from getStoragePaths, because the index chosen in MyDialog is looked up in that list.
		String[] filedirpath = path.split(" ");
		// Devices other than the SD card are numbered in order; for two paths where the first
		// equals the external storage directory, the labels are the SD card label and the external
		// device label plus 1.
		int j = 0;
		for (int i = 1; i < filedirpath.length; i++){
			if(filedirpath[i].equals(Environment.getExternalStorageDirectory().toString())){
				data.add(getString(R.string.sd_card));
			}else{
				j++;
				data.add(getString(R.string.external_device)+j);
			}
		}
		return data;
	}
	
	private List<String> getStoragePaths() {
		List<String> data = new ArrayList<String>();
		String path = getExterPath();
		// This uses the same split and the same skipped empty element as getStorageLabels, so path i here
		// matches label i there.
		String[] filedirpath = path.split(" ");
		for(int i =1;i<filedirpath.length;i++){
			data.add(filedirpath[i]);
		}
		return data;
	}

	/**
	 * 菜单内容名字
	 * @return
	 */
	private int[] getItemData() {
		// Names and icons are parallel arrays; updateMenuData swaps index 1 between the add and
		// cancel favorite forms.
		return new int[] {R.string.skip, R.string.add_fav, R.string.downloadUSB, R.string.delete };
	}
	/**
	 * 菜单内容图片
	 * @return
	 */
	private int[] getItemImageData() {
		return new int[] { R.drawable.skip, R.drawable.addheart, R.drawable.cloud,
				R.drawable.delete};
	}

	
	private class MenuItemClickedListener implements
			MyDefinedMenu.OnMenuItemClickListener {
		@Override
		public void onMenuItemClicked(View v, int position) {
			// Position 0 opens the date dialog, 1 toggles favorite, 2 downloads and 3 deletes.
			switch (position) {
			case 0:
				Jumptocalendar(v);
				break;
			case 1:
				changeFavoriteState(v);
				break;
			case 2:
				downlodeshare(v);
				break;
			case 3:
				deleteShareContent(v);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		
		debug(TAG, event.toString());
		boolean keyDown = false;
		// MENU opens the custom menu only when it is closed; other keys, and MENU while it is
		// open, go to the default handling.
		if(!myMenu.isShowing()&&(keyCode == KeyEvent.KEYCODE_MENU)){
			keyDown = true;
			// Uses the current selection indexes to show whether the selected entry is already a
			// favorite.
			if(packagesInDayList!=null&&!packagesInDayList.isEmpty()){
				ShareContentPackage mShareContentPackage = packagesInDayList.get(currentPosition).contentPackageList.get(packageIndex);
				updateMenuData(mShareContentPackage.isFavorite);
			}
			myMenu.showAtLocation((View) findViewById(R.id.parentView), Gravity.BOTTOM, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			clicked = false;
			change = false;
			// Removing the pending timeout first keeps a single dismissal timer, which restarts at
			// 15000 ms on each open.
			handler.removeCallbacks(menuTimeout);
			handler.postDelayed(menuTimeout, 15000);
		}else{
			keyDown = super.onKeyDown(keyCode, event);
		}
		return keyDown;
		
	}
	
	public long getSDAvailableSize(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
		  File path= Environment.getExternalStorageDirectory();
		  return getAvailableSize(path.toString());
		}
		// Returns 0 when external storage is not mounted.
		return 0;
	}
	
	private long getAvailableSize(String path){
		 StatFs stat=new StatFs(path);
		 stat.restat(path);
		 // Both values are widened to long before multiplying, so 4096-byte blocks times 1,000,000
		 // free blocks give 4,096,000,000 bytes without int overflow.
		 long blockSize=stat.getBlockSize();
		 long availableBlocks=stat.getAvailableBlocks();
		return blockSize*availableBlocks;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze){
			MobclickAgent.onPause(this);
		}
		// The download notification is removed whenever the screen leaves the foreground.
		notificationManager.cancel(NOTIFY_ID);
	}

	/**
	 * Posted as a Runnable on handler; dismissal runs on the UI thread and happens only if nothing
	 * cleared the timeout by setting clicked or change.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!clicked && !change) {
						myMenu.dismiss();
					} else if(clicked&&change){
					}
				}
			});
		}
	}

	/**
	 * Receives the replies to apiServices requests; each callback checks errorCode.type, where 0
	 * marks success, and reports other results through toasts or handleMagpieErrorMSG.
	 */
	private class APIInstance extends APIInterfaceInstance {
		@Override
		public void returnGetMemberSharedContentInHomeByCreateDate(
				ResponseTVBoxGetMemberSharedContentInHome mResponseGetMemberSharedContentInHome) {
			int subCode = mResponseGetMemberSharedContentInHome.errorCode.subCode;
			if (mResponseGetMemberSharedContentInHome.errorCode.type == 0) {
				// This reply always replaces the whole list, even while a page request is pending.
				packagesInDayList = mResponseGetMemberSharedContentInHome.packagesInDayList;
				// 更新数据
				updateHandler.obtainMessage(MESSAGE_UPDATE_HORZLISTVIEW)
						.sendToTarget();
			} else {
				MagpieApplication.handleMagpieErrorMSG(MemberHomePage.this,
						errorToast, subCode);
			}
		}

		@Override
		public void returnListHomeShareContent(
				ResponseListHomeShareContent mListHomeShareContent) {
			int subCode = mListHomeShareContent.errorCode.subCode;
			if (mListHomeShareContent.errorCode.type == 0) {
				// 先移除其中contentType为3的内容
				if (mListHomeShareContent.shareContentList != null&& mListHomeShareContent.shareContentList.size() != 0) {
					int lastPosition = mListHomeShareContent.shareContentList.size() - 1;
					for(int i = lastPosition; i >= 0; i--) {
						if(mListHomeShareContent.shareContentList.get(i).contentType == 3) {
							mListHomeShareContent.shareContentList.remove(i);
						}
					}
				}
				
				// The adapter is reused only when one exists and the popup shows, which is the
				// refresh after the slideshow; onPackageClicked clears popAdapter, so opening a
				// popup builds a new adapter.
				if (popAdapter != null && popupWindow != null&& popupWindow.isShowing()) {
					popAdapter.contentList = mListHomeShareContent.shareContentList;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							debug(TAG, "the popadapter is not null");
							popAdapter.notifyDataSetChanged();
						}
					});
				} else {
					popAdapter = new PopAdapter(MemberHomePage.this,
							mListHomeShareContent.shareContentList);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The adapter is attached on the UI thread to the grid of the popup
							// built most recently.
							allContentGrid.setAdapter(popAdapter);
							debug(TAG, "the popadapter is null");		
						}
					});
				}

			} else {
				MagpieApplication.handleMagpieErrorMSG(MemberHomePage.this,errorToast, subCode);
			}
			
		}

		
		@Override
		public void returnTVBoxGetMemberSharedContentInHome(
				ResponseTVBoxGetMemberSharedContentInHome mResponseMemberShareContentInHome) {
			int subCode = mResponseMemberShareContentInHome.errorCode.subCode;
			if (mResponseMemberShareContentInHome.errorCode.type == 0) {
				debug(TAG, "returnTVBoxGetMemberSharedContentInHome NOERROR");
				// isRightReady is true for a fresh load, which replaces the list, and false only
				// for a page requested by onKeyRight, which is appended.
				if(isRightReady){
					packagesInDayList = mResponseMemberShareContentInHome.packagesInDayList;
					updateHandler.obtainMessage(MESSAGE_UPDATE_HORZLISTVIEW)
							.sendToTarget();
					
				}else{
					List<PackagesInDay> newData = mResponseMemberShareContentInHome.packagesInDayList;
					if(newData == null||newData.size()<=0){
						isRightReady = true;
						isLast = true;
					}
					else{
						// The page was requested from lastDate, the last day already shown, and
						// its first entry is dropped before appending; a page holding only that
						// entry therefore counts as the end and sets isLast.
						newData.remove(0);
						if(newData.size()!=0){
							// With 20 days loaded and a 20-day page, 19 days are appended, giving
							// 39; UpdateHandler then re-enables paging.
							packagesInDayList.addAll(newData);
							updateHandler.obtainMessage(MESSAGE_UPDATE_LISTDATA)
							.sendToTarget();
						}else{
							isRightReady = true;
							isLast = true;
						}
					}
				}
				// lastDate follows the last loaded day after both a replace and an append, so the
				// next page starts there.
				if(packagesInDayList!= null&&packagesInDayList.size()!=0){
					lastDate = packagesInDayList.get(packagesInDayList.size()-1).date;
				}
			} else {
				debug(TAG, "returnTVBoxGetMemberSharedContentInHome ERROR");
				// A failed request re-enables paging so that the right key can try again.
				isRightReady = true;
				MagpieApplication.handleMagpieErrorMSG(MemberHomePage.this,
						errorToast, subCode);
			}
			if (deleteProgressDialog != null) {
				deleteProgressDialog.dismiss();
			}
		}

		@Override
		public void returnDeleteHomeSharePackage(
				ResponseErrorCode deletePackageErrorCode) {
			if (deletePackageErrorCode.errorCode.type == 0) {
				deleteFileToast(R.string.delete_success);
				// Removes the deleted package at the stored indexes; once a day's last package is
				// gone, the day itself is removed too.
				packagesInDayList.get(currentPosition).contentPackageList
				.remove(packageIndex);
				updateHandler.obtainMessage(MESSAGE_UPDATE_HORZLISTVIEW).sendToTarget();
				if(packagesInDayList.get(currentPosition).contentPackageList.size() == 0)
				{
					packagesInDayList.remove(currentPosition);
					
				}
			} else {
				deleteFileToast(R.string.delete_fail);
			}
		}

		@Override
		public void returnICVDownloadSingleFile(
				com.lantaria.icv.module.ResponseErrorCode mResponseErrorCode,
				String contentName, String savePathwithfileName) {
			if (mResponseErrorCode.errorCode.type == 0) {

				String toastContent = getString(R.string.download_success)
						+ savePathwithfileName;
				downloadFileToast(toastContent);
			} else if (mResponseErrorCode.errorCode.type == 5) {
				String toastContent = getString(R.string.download_space_not_enough);
				downloadFileToast(toastContent);
			} else {

				String toastContent = getString(R.string.download_fail);
				downloadFileToast(toastContent);
			}
		}

		@Override
		public void returnDeleteHomeShareContent(
				ResponseErrorCode mResponseErrorCode,String deleteUrl, String deleteName) {
			// subCode 0x27 is handled the same way as success.
			if (mResponseErrorCode.errorCode.type == 0 || mResponseErrorCode.errorCode.subCode == 0x27) {
					// Reads the item at gridItemPos before removing it, so that its URL and
					// favorite mark stay available for the steps below.
					currentSelectContent = popAdapter.getContentList().get(
							gridItemPos);
					popAdapter.contentList.remove(gridItemPos);
					// Tells the first page to reload newest content, and also favorites when the
					// deleted item was one; this is skipped when that screen's handler is null.
					if(FirstPagectivity.mgHandler!=null){
						FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_NEWEST_DATA).sendToTarget();
						if(currentSelectContent.isFavorite==true){
							FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_FAVOURITE_DATA).sendToTarget();
						}
					}
					// Message 2 shows the success toast and refreshes the grid on the main thread.
					handler.obtainMessage(2).sendToTarget();
					String deleteURL = currentSelectContent.URL;
					debug(TAG, "deleteURL="+deleteURL);
					// Also deletes the file through libICV, using the ID parsed from its URL; the
					// result is only logged.
					int fileid = libICV.ParserFileIDFromDownloadURL(deleteURL);
					com.lantaria.icv.module.ResponseErrorCode deleteFileResult = libICV.DeleteFile(FirstPagectivity.icvSession, fileid);
					if(deleteFileResult.errorCode.type == 0){
						i(TAG, "DeleteFile success");
					}else{
						i(TAG, "DeleteFile error");
						i(TAG, "DeleteFile error type :"+deleteFileResult.errorCode.type);
						i(TAG, "DeleteFile error subcode :"+deleteFileResult.errorCode.subCode);
						i(TAG, "DeleteFile error msg :"+deleteFileResult.errorCode.Description);
					}
				} else {
					handler.obtainMessage(-1).sendToTarget();
				}
				if (deleteProgressDialog != null) {
					deleteProgressDialog.dismiss();
				}
		}

		@Override
		public void returnListAndDownloadHomeShareContent(
				ResponseListHomeShareContent mResponseListHomeShareContent,
				com.lantaria.icv.module.ResponseErrorCode mResponseErrorCod,
				String packageName, int downloadcount, String savepath) {
			debug(TAG, "the package name is : "+packageName);
			int subCode = mResponseListHomeShareContent.errorCode.subCode;
			if(mResponseListHomeShareContent.errorCode.type == 0){
				// A successful single-file result gives the path message; otherwise a null
				// packageName is reported as a batch of single items and a named package as a
				// package, both with downloadcount.
				if(mResponseErrorCod!= null && mResponseErrorCod.errorCode.type == 0 ){
					String toastContent = getString(R.string.download_success)+ savepath;
					downloadFileToast(toastContent);
				}else if(packageName == null){
					String toastContent = getString(R.string.download_muti_single_completed)
							+downloadcount+getString(R.string.download_success_nums);
					downloadFileToast(toastContent);
				}else{
					String toastContent = getString(R.string.download_sharePackage_completed)
							+downloadcount+getString(R.string.download_success_nums);
					downloadFileToast(toastContent);
				}
			}else{
				String toastContent = getString(R.string.download_fail);
				downloadFileToast(toastContent);
				MagpieApplication.handleMagpieErrorMSG(MemberHomePage.this,
						errorToast, subCode);
			}
			
		
		}

		@Override
		public void returnListAndDeleteHomeShareContent(
				ResponseListHomeShareContent mResponseListHomeShareContent,
				ResponseErrorCode mResponseErrorCode, String packageName) {
			// Removes the entry and its empty day the same way as returnDeleteHomeSharePackage;
			// the first page is told to reload newest and favorite content.
			if(mResponseErrorCode!= null && mResponseErrorCode.errorCode.type == 0 )
			{				
				deleteFileToast(R.string.delete_success);
				packagesInDayList.get(currentPosition).contentPackageList.remove(packageIndex);
				updateHandler.obtainMessage(MESSAGE_UPDATE_HORZLISTVIEW).sendToTarget();
				if(packagesInDayList.get(currentPosition).contentPackageList.size() == 0)
				{
					packagesInDayList.remove(currentPosition);
				}
				if(FirstPagectivity.mgHandler!=null){
					FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_NEWEST_DATA).sendToTarget();
					FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_FAVOURITE_DATA).sendToTarget();
				}
			}else 
			{
				//如果完全删除的话，上面的接口返回的数据会是空的 
				if(mResponseListHomeShareContent.shareContentList == null)
				{
					deleteFileToast(R.string.delete_success);
					packagesInDayList.get(currentPosition).contentPackageList.remove(packageIndex);
					updateHandler.obtainMessage(MESSAGE_UPDATE_HORZLISTVIEW).sendToTarget();
					if(packagesInDayList.get(currentPosition).contentPackageList.size() == 0)
					{
						packagesInDayList.remove(currentPosition);
					}
				}else {
					deleteFileToast(R.string.delete_fail);
				}
			}
			if (deleteProgressDialog != null) {
				deleteProgressDialog.dismiss();
			}
		}

		@Override
		public void returnTVBoxFavoriteAdd(ResponseErrorCode mResponseErrorCode) {
			// The flag is set on the callback's thread; the toast and the first page notifications
			// run on handler.
			if(mResponseErrorCode.errorCode.type == 0){
				addFavoriteNoError = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MemberHomePage.this, R.string.add_favorite_success,
								3000).show();
						FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_NEWEST_DATA).sendToTarget();
						FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_FAVOURITE_DATA).sendToTarget();
					}
				});
			}else{
				addFavoriteNoError = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MemberHomePage.this, R.string.add_favorite_fail,
								3000).show();
					}
				});
			}
		}

		@Override
		public void returnTVBoxFavoriteDelete(ResponseErrorCode mResponseErrorCode) {
			if(mResponseErrorCode.errorCode.type == 0){
				delFavoriteNoError = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MemberHomePage.this, R.string.del_favorite_success,
								3000).show();
						FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_NEWEST_DATA).sendToTarget();
						FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_FAVOURITE_DATA).sendToTarget();
					}
				});
			}else{
				delFavoriteNoError = false;
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MemberHomePage.this, R.string.del_favorite_fail,
								3000).show();
					}
				});
			}
		}
	}

	/**
	 * Backs the all-content grid; contentList may be null, which getCount reports as 0, and
	 * returnListHomeShareContent replaces the list directly.
	 */
	public class PopAdapter extends BaseAdapter {
		private List<ShareContent> contentList;

		public List<ShareContent> getContentList() {
			return contentList;
		}

		public PopAdapter(Context context, List<ShareContent> contentList) {

			this.contentList = contentList;
		}

		@Override
		public int getCount() {
			if(contentList==null){
				return 0;
			}
			return contentList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; callers look items up through getContentList instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int content_type = contentList.get(position).contentType;
			DetailViewHoder holder;
			LayoutInflater layoutInflater;
			layoutInflater = (LayoutInflater) MemberHomePage.this
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// Inflates and caches child views only for a new row; a recycled row reuses the cached
			// holder.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.allcontentpop_detail, null);
				holder = new DetailViewHoder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.titleText);
				holder.contentImage = (ImageView) convertView
						.findViewById(R.id.picShow);		
				holder.picFavor = (ImageView) convertView
						.findViewById(R.id.picFavor);
				holder.allcontentpop_head_sculpture = (ImageView)convertView.findViewById(R.id.allcontentpop_head_sculpture);
				convertView.setTag(holder);
			} else {
				holder = (DetailViewHoder) convertView.getTag();
			}
			// Scale and background are set on every call because rows are recycled.
			holder.contentImage.setAdjustViewBounds(false);
			holder.contentImage.setScaleType(ScaleType.FIT_XY);
			holder.contentImage.setBackgroundResource(R.drawable.bg2);		
			String docName = contentList.get(position).name;
			if(docName!=null){
				holder.textView.setText(docName);
			}
			// The heart is hidden with GONE when the item is not a favorite.
			if(contentList.get(position).isFavorite == true){
				holder.picFavor.setVisibility(View.VISIBLE);
			}else{
				holder.picFavor.setVisibility(View.GONE);
			}
			// Types 0, 1 and 5 load thumbURL through ImageLoader with the matching getOptions
			// placeholders; types 2 and 3 get fixed drawables; other types keep the recycled row's
			// images.
			if(content_type == 0){
				imageLoader.displayImage(contentList.get(position).thumbURL, holder.contentImage, getOptions(0));
				holder.allcontentpop_head_sculpture.setImageResource(R.drawable.picture_icon);
			}else if(content_type == 1){
				holder.contentImage.setImageResource(R.drawable.movie_live);
				imageLoader.displayImage(contentList.get(position).thumbURL, holder.contentImage, getOptions(1));
				holder.allcontentpop_head_sculpture.setImageResource(R.drawable.video_icon);
			}else if(content_type == 2){
				holder.contentImage.setImageResource(R.drawable.music_photoplay);
				holder.allcontentpop_head_sculpture.setImageResource(R.drawable.music_icon);
			}else if(content_type == 3){
				holder.contentImage.setImageResource(R.drawable.movie_live);
				holder.allcontentpop_head_sculpture.setImageResource(R.drawable.videotape_icon);
			}else if(content_type == 5){
				imageLoader.displayImage(contentList.get(position).thumbURL, holder.contentImage, getOptions(5));
				holder.allcontentpop_head_sculpture.setImageResource(R.drawable.audio_photo_icon);
			}
			
			// Gives item 0 the same scale-up that selection uses, once per popup, before any
			// selection has happened.
			if(position==0&&!gridFlag){
				gridFlag = true;
				AnimationSet animationSet = new AnimationSet(true);
				ScaleAnimation scale = new ScaleAnimation(1, 1.1f, 1,
						1.1f , Animation.RELATIVE_TO_SELF,
						0.5f, Animation.RELATIVE_TO_SELF,
						0.5f);
				scale.setDuration(500);
				animationSet.addAnimation(scale);
				animationSet.setFillAfter(true);
				convertView.startAnimation(animationSet);				
			}
			return convertView;
		}
	}

	static class DetailViewHoder {
		TextView textView;
		ImageView contentImage;
		ImageView picFavor;
		ImageView allcontentpop_head_sculpture;
	}
	
	/**
	 * 设置焦点整个HorizontalList
	 */
	private void setFocusToListView() {
		// Posting defers the focus request until after pending layout, so it works right after the
		// adapter changes.
		horzListView.post(new Runnable() {			
			@Override
			public void run() {
				horzListView.requestFocus();
			}
		});
	}

	/**
	 * Both toast helpers post to the UI thread, so the API callbacks can call them.
	 */
	private void deleteFileToast(final int resID) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(MemberHomePage.this, resID,
						Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void downloadFileToast(final String toastContent) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(MemberHomePage.this,
						toastContent,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onPackageClicked(View convertView, int position,String date, int index, String packageName) {
		debug(TAG, "onPackageClicked is ok and the index is : "+index);
		// Stores the clicked entry as the current selection before anything reads it.
		currentPosition = position;
		packageIndex = index;
		packageDate = date;
		ShareContentPackage shareContentPackage = packagesInDayList.get(
				position).contentPackageList.get(index);
		String packageID = shareContentPackage.ID;
		boolean isPackage = shareContentPackage.isPackage;
		boolean isClicked = shareContentPackage.isRead;
		debug(TAG, "is this a package ? : "+shareContentPackage.isPackage+"package name is : "+shareContentPackage.packageName);
		// Unread packages are logged with action 3 and marked read locally, with their unread
		// markers hidden; the slideshow then opens at item 0 of the package.
		if (isPackage) {
			int action = 3;
			if (isClicked == false) {
				apiServices.logTVBoxShareContentAction(
						MagpieApplication.getSessionID(), action, packageID
								+ "", null,
						shareContentPackage.packageName, 0);
				shareContentPackage.isRead =true;
				ImageView unReadIcon = (ImageView) convertView
						.findViewById(R.id.unRead);
				View empty = convertView.findViewById(R.id.empty);
				unReadIcon.setVisibility(View.GONE);
				empty.setVisibility(View.GONE);
			}
			Intent intent = new Intent();
			intent.putExtra("FromClass", "PackagePlayer");
			intent.putExtra("display_mode", 2);
			intent.putExtra("display_type", 1);
			intent.putExtra("position", position);
			intent.putExtra("nickName", nickName);
			intent.putExtra("packageName", shareContentPackage.packageName);
			intent.putExtra("packageID",shareContentPackage.ID);
			intent.putExtra("memberID", mobileNumber);
			intent.putExtra("packageIndex", packageIndex);
			intent.putExtra("selectPosition", 0);
			intent.putExtra("packageDate", date);
			intent.setClass(MemberHomePage.this,SliderShow.class);
			startActivity(intent);

		} else {
			// Non-package entries are logged with action 5 the first time and open the all-content
			// popup for that day.
			if (isClicked == false) {
				int action = 5;
				apiServices.logTVBoxShareContentAction(
						MagpieApplication.getSessionID(), action, packageID
								+ "", null,
						shareContentPackage.packageName, 0);
				shareContentPackage.isRead = true;
				ImageView unReadIcon = (ImageView) convertView
						.findViewById(R.id.mutiContentunRead);
				View empty = convertView.findViewById(R.id.mutiContentEmpty);
				unReadIcon.setVisibility(View.GONE);
				empty.setVisibility(View.GONE);
			}
			showAllContentPopupWindow(position);
			popupWindow.showAtLocation(parentLayout, Gravity.TOP, 0, 0);
			// Clearing the adapter makes the coming list reply build a new PopAdapter for this
			// popup's grid.
			popAdapter = null;
			// Requests every content item of that day, up to LIST_SHARECONTENT_COUNT, starting at
			// offset 0.
			apiServices.listHomeShareContent(
					MagpieApplication.getSessionID(), shareCode,
					mobileNumber, null, content_type_order,
					isFavorite_order,
					isRead_order, 0, LIST_SHARECONTENT_COUNT,
					time_type_order, date);
		}
	}

	@Override
	public void onPackageItemSelected(View convertView, int position,
			String date, int index, String packageName) {
		currentPosition = position;
		packageIndex = index;
		// Kept so that changeFavoriteState can later find the heart icon in this entry's view.
		packageView = convertView;
		addFavoriteNoError = true;
		delFavoriteNoError = true;
		String packageID;
		packageDate = date;
		currentSelectedPackageName = packageName;
		ShareContentPackage shareContentPackage = packagesInDayList.get(
				position).contentPackageList.get(index);
		packageID = shareContentPackage.ID;
		if(horzListView!=null&&listsAdapter!=null){
			// The highlight index is the position for the first four items or for lists of six or
			// fewer; otherwise it is clamped: with 10 items, positions 4 to 7 give 3, position 8
			// gives 4 and position 9 gives 5.
			if (position > 3&&horzListView.getCount()>6) {
				if(position > 3 && position <= horzListView.getCount() -3) {
					listsAdapter.setSelectHighLightPosition(3);
				}else if(position == horzListView.getCount()-2) {
					listsAdapter.setSelectHighLightPosition(4);
				}else if(position == horzListView.getCount() -1) {
					listsAdapter.setSelectHighLightPosition(5);
				}
			}else{
				listsAdapter.setSelectHighLightPosition(position);
			}
		}
		selectHighLightView.setVisibility(View.VISIBLE);
		// Keeps the menu's favorite label in step with the newly selected entry.
		updateMenuData(shareContentPackage.isFavorite);
		debug(TAG, "the selected package name is : "+packageName+"\nthe currentPosition is : "+position+"\nthe package index is : "+index+"\nthe package id is : "+packageID);
	}
	
	private String creatFolder(){
		File oldfile = new File(MagpieApplication.OLD_FILE_PATH);
		File file = new File(MagpieApplication.NEW_FILE_PATH);
		// If the old folder exists it is renamed to the new path; otherwise the new folder is
		// created when absent. The new path is returned either way, whether or not the disk
		// operation worked.
		if(!oldfile.exists()){
			if (!file.exists()) {
				file.mkdir();
				debug(TAG, "mkdir Sucess");	
			}
		}else
			oldfile.renameTo(file);
		return file.toString();
	}
	
	private String createFolderForPackage(String storagePath,String packageName) {
		File packageNameFolder = new File(storagePath + File.separator
				+fileNameOf(packageName));
		// Uses only the last part of the package name for the folder; an existing folder is
		// reused.
		if (!packageNameFolder.exists()) {
			packageNameFolder.mkdir();
		}
		return packageNameFolder.toString();
	}

	/**
	 * 取名称的最后一段作为本地文件名，避免跳出保存目录
	 */
	private static String fileNameOf(String name) {
		if (name == null) {
			return null;
		}
		// File.getName keeps only the last path part, so a/b/c.jpg gives c.jpg; a name of .
		// becomes _ and .. becomes __.
		String fileName = new File(name).getName();
		if (fileName.equals(".") || fileName.equals("..")) {
			return fileName.replace('.', '_');
		}
		return fileName;
	}
	private String getExterPath() {
		String response = "";
		// Above API 16, volumes come from StorageManager's getVolumePaths through reflection;
		// otherwise from the output of the mount command. Both build a string of paths, each with
		// a space in front, and return an empty string if nothing is found or the call fails.
		if (SDK_VERSION > Build.VERSION_CODES.JELLY_BEAN) {
			StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
			String[] paths;
			try {
				paths = (String[]) sm.getClass().getMethod("getVolumePaths")
						.invoke(sm);
				String esd = Environment.getExternalStorageDirectory()
						.getPath();
				for (int i = 0; i < paths.length; i++) {
					// The check is a substring test, so a path already contained in the string is
					// not added again.
					if(!response.contains(paths[i])){
						if (paths[i].equals(esd)) {
							debug(TAG, "sdcard_path=" + paths[i]);
							response = response.concat(" " +paths[i]);
						}else if(paths[i].toLowerCase().contains("sdcard0")){
							debug(TAG, "exsdcard_path=" + paths[i]);
							continue;
						}else{
							File sd_path = new File(paths[i]);
							// Other volumes count only if they are writable and list at least one
							// entry.
							if(sd_path.canWrite()&&sd_path.list().length>0){
								debug(TAG, "exsdcard_path=" + paths[i]);
								response = response.concat(" " +paths[i]);
							}
						}
					}
				}
				debug(TAG, "path="+response);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} else {
			try {
				Runtime runtime = Runtime.getRuntime();
				Process proc = runtime.exec("mount");
				InputStream is = proc.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				String line = null;
				BufferedReader br = new BufferedReader(isr);
				while ((line = br.readLine()) != null) {
					// Lines mentioning secure or asec are skipped; fat and fuse mounts contribute
					// their second space-separated column.
					if (line.contains("secure"))
						continue;
					if (line.contains("asec"))
						continue;

					if (line.contains("fat")) {
						String columns[] = line.split(" ");
						if (columns != null && columns.length > 1) {
							response = response
									.concat(" " + columns[1]);
						}
					} else if (line.contains("fuse")) {
						String columns[] = line.split(" ");
						if (columns != null && columns.length > 1) {
							response = response
									.concat(" " + columns[1]);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}
	
	/** 
	 * Check whether there is USB storage or not
	 *
	 * @return
	 */
	private boolean hasUSBStorage(){
		boolean flag = true;
		if(SDK_VERSION >Build.VERSION_CODES.JELLY_BEAN){
			//Get the various local storage in the second
			String local = getExterPath();
			String[] filedirpath = local.split(" ");
			// One path splits into an empty string plus that path, length 2, meaning no extra
			// device; an empty string splits into length 1 and is treated as having one.
			if(filedirpath.length == 2){
				flag = false;
			}
		}else{
			// Below that level, any attached USB device counts as storage.
			um = (UsbManager) getSystemService(Context.USB_SERVICE);
			HashMap<String, UsbDevice> deviceList = um.getDeviceList();
			if(deviceList.isEmpty()){
				flag = false;
			}
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		// Clears the static handler so that other screens stop posting to this activity.
		mgHandler = null;
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
	}
	/**
	 * 切换时间界面
	 * @param v
	 */
	private void Jumptocalendar(View v){
		dateDlg.show();
	}
	/**
	 * 显示分享列表的事件
	 * @param v
	 */
	private void showSortListMenu(View v){
		// Opens the filter popup centered on secondMenu and puts focus on the category grid.
		if (secondPop != null) {
			secondPop.showAtLocation(secondMenu, Gravity.CENTER, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			catelist.requestFocus();
		}
	}
	/**
	 * 改变收藏状态
	 * @param v
	 */
	private void changeFavoriteState(View v){
		TextView textView = (TextView) v.findViewById(R.id.showtext);
		ImageView menu_loveIcon = (ImageView) v.findViewById(R.id.love_icon);
		// With the popup open, the grid item selected at that moment is toggled, and its heart
		// icon is looked up in the selected grid view.
		if (popupWindow != null && popupWindow.isShowing()) {
			ImageView loveIcon = (ImageView) allContentGrid.getSelectedView().findViewById(R.id.picFavor);
			if (currentSelectContent.isFavorite == true) {//取消收藏
				apiServices.deleteTVBoxFavorite(
						getApplicationContext(),
						MagpieApplication.getSessionID(), shareCode,
						Type.CONTENT, currentSelectContent.ID, null,
						null, 0);
				// Local state and icons change only while delFavoriteNoError is true;
				// returnTVBoxFavoriteDelete sets the flag, and each new selection resets it to
				// true.
				if(delFavoriteNoError){
					currentSelectContent.isFavorite = false;
					textView.setText(R.string.add_fav);
					menu_loveIcon.setImageResource(R.drawable.addheart);
					loveIcon.setVisibility(View.INVISIBLE);
				}
			} else {//添加收藏
				apiServices.addTVBoxFavorite(getApplicationContext(),
						MagpieApplication.getSessionID(), shareCode,
						Type.CONTENT, currentSelectContent.ID,
						null, null, 0);
				if(addFavoriteNoError){
					currentSelectContent.isFavorite = true;
					textView.setText(R.string.cancle_fav);
					menu_loveIcon.setImageResource(R.drawable.cancel_favorite_icon);
					loveIcon.setVisibility(View.VISIBLE);
				}
			}
		} else if(packagesInDayList!=null&&!packagesInDayList.isEmpty()){
			ShareContentPackage mShareContentPackage = packagesInDayList.get(currentPosition).contentPackageList.get(packageIndex);
			if(mShareContentPackage.isFavorite == true){//取消收藏
				ImageView loveIcon;
				// A package is favorited by its ID; a group of single items is favorited by its
				// day, passing packageDate and -1.
				if(mShareContentPackage.isPackage){
					loveIcon = (ImageView)packageView.findViewById(R.id.favorite);
					apiServices.deleteTVBoxFavorite(
							getApplicationContext(),
							MagpieApplication.getSessionID(), shareCode,
							Type.PACKAGE, null, mShareContentPackage.ID,
							null, 0);
				}else{
					loveIcon = (ImageView)packageView.findViewById(R.id.mutiContentFavorite);
					apiServices.deleteTVBoxFavorite(
							getApplicationContext(),
							MagpieApplication.getSessionID(), shareCode,
							Type.UPLOAD_DATE, null, null,
							packageDate, -1);
				}
				if(delFavoriteNoError){
					mShareContentPackage.isFavorite = false;
					textView.setText(R.string.add_fav);
					menu_loveIcon.setImageResource(R.drawable.addheart);
					loveIcon.setVisibility(View.INVISIBLE);
				}
			}else{//添加收藏
				ImageView loveIcon;
				if(mShareContentPackage.isPackage){
					loveIcon = (ImageView)packageView.findViewById(R.id.favorite);
					apiServices.addTVBoxFavorite(getApplicationContext(),
							MagpieApplication.getSessionID(), shareCode,
							Type.PACKAGE, null, mShareContentPackage.ID,
							null, 0);
				}else{
					loveIcon = (ImageView)packageView.findViewById(R.id.mutiContentFavorite);
					apiServices.addTVBoxFavorite(getApplicationContext(),
							MagpieApplication.getSessionID(), shareCode,
							Type.UPLOAD_DATE, null, null,
							packageDate, -1);
				}
				if(addFavoriteNoError){
					mShareContentPackage.isFavorite = true;
					textView.setText(R.string.cancle_fav);
					menu_loveIcon.setImageResource(R.drawable.cancel_favorite_icon);
					loveIcon.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	 * 删除文件
	 * @param v
	 */
	private void deleteShareContent(View v){
		final CustomDialog  customDialog = new CustomDialog(MemberHomePage.this,null,null);
		if(packagesInDayList!=null&&!packagesInDayList.isEmpty()){
			// Reads the selected entry's size for the warning text; the indexes must point at an
			// existing entry.
			package_size = packagesInDayList.get(currentPosition).contentPackageList.get(packageIndex).contentSize;
			// An open popup asks to delete one file; otherwise the warning is for the whole
			// package, or for a day group with its item count.
			if( popupWindow != null){
				if(!popupWindow.isShowing() ){
					
					if(packagesInDayList.get(currentPosition).contentPackageList.get(packageIndex).isPackage == true )
					{
						customDialog.ShowDialogType(CustomDialog.DELETE_PACKAGE_WARNING,
						getString(R.string.deletepackagewarning),"");
					}
					else
					customDialog.ShowDialogType(CustomDialog.DELETE_PACKAGE_WARNING,
							getString(R.string.deletesetwarning)+package_size+getString(R.string.docsize),"");
				}else if( popupWindow.isShowing()){
					
					customDialog.ShowDialogType(CustomDialog.DELETE_FILE_WARNING);
				}
			}else{
				if(packagesInDayList.get(currentPosition).contentPackageList.get(packageIndex).isPackage == true )
				{
					customDialog.ShowDialogType(CustomDialog.DELETE_PACKAGE_WARNING,
					getString(R.string.deletepackagewarning),"");
				}
				else
					customDialog.ShowDialogType(CustomDialog.DELETE_PACKAGE_WARNING,
							getString(R.string.deletesetwarning)+package_size+getString(R.string.docsize),"");
			}
			customDialog.setCustomDialogCallback(new CustomDialog.CustomDialogCallback(){
				@Override
				public void onConfirm() {
					debug(TAG, "the confirm is on clicked");
					// A package warning deletes by package ID or, for a day group, by the day's
					// date, passing contentSize as the count; a file warning deletes the grid item
					// at gridItemPos.
					if(customDialog.getCurrentType() == CustomDialog.DELETE_PACKAGE_WARNING )
					{
						ShareContentPackage currentPackage = packagesInDayList.get(currentPosition).contentPackageList.get(packageIndex);
						String shareDate = packagesInDayList.get(currentPosition).date;
						String packageID = currentPackage.ID;
						int size = currentPackage.contentSize;
						debug(TAG, "contentSize is "+size+"\nthe package date is "+shareDate+"\nthe package id is "+packageID );
						if(currentPackage.isPackage){
							apiServices.listAndDeleteHomeShareContent(
									getApplicationContext(),
									MagpieApplication.getSessionID(),
									shareCode, mobileNumber, packageID, 
									content_type_order, isFavorite_order, isRead_order,
									0, size, time_type_order, null,
									FirstPagectivity.icvSession);
						}else{
							apiServices.listAndDeleteHomeShareContent(
									getApplicationContext(),
									MagpieApplication.getSessionID(),
									shareCode, mobileNumber, null, 
									content_type_order, isFavorite_order, isRead_order,
									0, size, time_type_order ,shareDate,
									FirstPagectivity.icvSession);
						}
						customDialog.DialogCancle();
					}else{
						currentSelectContent = popAdapter.getContentList().get(gridItemPos);
						apiServices.deleteHomeShareContent(
								getApplicationContext(),
								MagpieApplication.getSessionID(),
								MagpieApplication.getShareCode(), currentSelectContent.ID,
								currentSelectContent.URL,
								currentSelectContent.name);
						customDialog.DialogCancle();
					}
					// The progress dialog shows after the request is sent; the delete callbacks
					// dismiss it.
					deleteProgressDialog = ProgressDialog.show(MemberHomePage.this, null,
							getString(R.string.delete_progress));
					deleteProgressDialog.setCancelable(true);
									
				}
				@Override
				public void onCancel() {
					customDialog.DialogCancle();
				}
				
			});	
		}
	}
	/**
	 * 下载当前选中的内容或内容包
	 *
	 * @param v
	 */
	private void downlodeshare(View v){
		
		// With the popup open, the selected single item is downloaded, into the card folder when
		// no other storage exists, or else after the user picks a device in dialogcallback.
		if (popupWindow != null && popupWindow.isShowing()) {
			contentURL = currentSelectContent.URL;
			nameString = currentSelectContent.name;
			if(!hasUSBStorage()){
				downloadpath = 0;
				dirpath = creatFolder();
				savepath = dirpath+"/"+fileNameOf(nameString);
				String toastContent = getString(R.string.start_single_download)
						+"\n" + nameString;
				Toast.makeText(MemberHomePage.this, toastContent, Toast.LENGTH_LONG).show();
				
				mDownloadFileInfo = new DownloadFileInfo(FirstPagectivity.icvSession,contentURL,fileNameOf(nameString),dirpath);
				mDownloadItem = new DownloadItem(mDownloadFileInfo);
				mDownloadItem.setShareCode(shareCode);
				mDownloadItem.setTotalSize(currentSelectContent.filesize);
				mDownloadItem.setItemName(nameString);
				mDownloadItem.setDownloadPath(downloadpath);
				mDownloadItem.setShareTime(packageDate);
				mDownloadItem.setThumbNameUrl(currentSelectContent.thumbURL);
				mDownloadItem.setShareUser(currentSelectContent.creator);
				DownloadService.getServiceInstance().addDownloadTask(mDownloadItem);
			}else{
				MyDialog myDialog = new MyDialog(
						MemberHomePage.this, getStorageLabels());
				myDialog.setDialogCallback(dialogcallback);
				myDialog.show();
			}
		} else if(packagesInDayList!=null&&!packagesInDayList.isEmpty()){
			// Captures the day, type and ID of the selected entry before a dialog might open,
			// since the storage callback reads these fields later.
			shareDate = packagesInDayList.get(currentPosition).date;
			isPackage = packagesInDayList.get(currentPosition).contentPackageList.get(packageIndex).isPackage;
			downloadPackageID = packagesInDayList.get(currentPosition).contentPackageList.get(packageIndex).ID;
			dirpath = creatFolder();
			savepath  =dirpath+File.separator+fileNameOf(currentSelectedPackageName);
			if(!hasUSBStorage()){
				downloadpath = 0;
				if(isPackage){
					String toastContent = getString(R.string.start_package_download)
							+"\n" + currentSelectedPackageName;
					Toast.makeText(MemberHomePage.this, toastContent, Toast.LENGTH_LONG).show();
					mDownloadPackageInfo = new DownloadPackageInfo(MagpieApplication.getSessionID(), shareCode, mobileNumber,
							downloadPackageID, content_type_order, isFavorite_order, isRead_order, 0, 100,
							time_type_order, null, FirstPagectivity.icvSession, savepath);
					mDownloadPackageInfo.setPackageType(DownloadPackageInfo.PackageTypeEnum.PACKAGE);
					mDownloadItem = new DownloadItem(mDownloadPackageInfo);
					mDownloadItem.setShareCode(shareCode);
					mDownloadItem.setItemName(currentSelectedPackageName);
					mDownloadItem.setDownloadPath(downloadpath);
					ShareContentPackage shareContentPackage = packagesInDayList.get(currentPosition).contentPackageList.get(packageIndex);
					mDownloadItem.setShareTime(packageDate); 
					// The item count and thumbnail come from the entry's contentList, which must
					// hold at least one item.
					mDownloadItem.setTotalCount(shareContentPackage.contentList.size());
					mDownloadItem.setThumbNameUrl(shareContentPackage.contentList.get(0).thumbURL);
					mDownloadItem.setShareUser(nickName);
					DownloadService.getServiceInstance().addDownloadTask(mDownloadItem);
				}else{
					String toastContent = getString(R.string.start_muti_single)
							+ "\n"+shareDate;
					Toast.makeText(MemberHomePage.this, toastContent, Toast.LENGTH_LONG).show();
					mDownloadPackageInfo = new DownloadPackageInfo(MagpieApplication.getSessionID(), shareCode, mobileNumber,
							null, content_type_order, isFavorite_order, isRead_order, 0, 100,
							time_type_order, shareDate, FirstPagectivity.icvSession, savepath);
					mDownloadPackageInfo.setPackageType(DownloadPackageInfo.PackageTypeEnum.MUTICONTENT);
					mDownloadItem = new DownloadItem(mDownloadPackageInfo);
					mDownloadItem.setShareCode(shareCode);
					mDownloadItem.setItemName(shareDate);
					mDownloadItem.setDownloadPath(downloadpath);
					ShareContentPackage shareContentPackage = packagesInDayList.get(currentPosition).contentPackageList.get(packageIndex);
					mDownloadItem.setShareTime(packageDate);
					mDownloadItem.setTotalCount(shareContentPackage.contentList.size());
					mDownloadItem.setThumbNameUrl(shareContentPackage.contentList.get(0).thumbURL);
					mDownloadItem.setShareUser(nickName);
					DownloadService.getServiceInstance().addDownloadTask(mDownloadItem);

				}
			}else{
				MyDialog myDialog = new MyDialog(
						MemberHomePage.this, getStorageLabels());
				myDialog.setDialogCallback(new MyDialog.Dialogcallback() {
					
					@Override
					public void dialogdo(int which) {
						// which indexes getStoragePaths, in the same order as the dialog's labels;
						// an out-of-range index does nothing.
						if(which<getStoragePaths().size()){
							String dirPath = getStoragePaths().get(which);
							// The SD card target gets an iSharing subfolder and downloadpath 0;
							// any other device is used as chosen, with downloadpath 1.
							if(dirPath.equals(Environment
									.getExternalStorageDirectory().toString())){
								dirPath = dirPath + File.separator + "iSharing";
								downloadpath = 0;
							}else{
								downloadpath = 1;
							}
							String packageSavePath  = createFolderForPackage(dirPath,currentSelectedPackageName);
							if(isPackage){
								String toastContent = getString(R.string.start_package_download)
										+"\n" + currentSelectedPackageName;
								Toast.makeText(MemberHomePage.this, toastContent, Toast.LENGTH_LONG).show();
								mDownloadPackageInfo = new DownloadPackageInfo(MagpieApplication.getSessionID(), shareCode, mobileNumber,
										downloadPackageID, content_type_order, isFavorite_order, isRead_order, 0, 100,
										time_type_order, null, FirstPagectivity.icvSession, packageSavePath);
								mDownloadPackageInfo.setPackageType(DownloadPackageInfo.PackageTypeEnum.PACKAGE);
								mDownloadItem = new DownloadItem(mDownloadPackageInfo);
								mDownloadItem.setShareCode(shareCode);
								mDownloadItem.setItemName(currentSelectedPackageName);
								mDownloadItem.setDownloadPath(downloadpath);
								ShareContentPackage shareContentPackage = packagesInDayList.get(currentPosition).contentPackageList.get(packageIndex);
								mDownloadItem.setShareTime(packageDate); 
								mDownloadItem.setTotalCount(shareContentPackage.contentList.size());
								mDownloadItem.setThumbNameUrl(shareContentPackage.contentList.get(0).thumbURL);
								mDownloadItem.setShareUser(nickName);
								DownloadService.getServiceInstance().addDownloadTask(mDownloadItem);
							}else{
								String toastContent = getString(R.string.start_muti_single)
										+ "\n"+shareDate;
								Toast.makeText(MemberHomePage.this, toastContent, Toast.LENGTH_LONG).show();
								mDownloadPackageInfo = new DownloadPackageInfo(MagpieApplication.getSessionID(), shareCode, mobileNumber,
										null, content_type_order, isFavorite_order, isRead_order, 0, 100,
										time_type_order, shareDate, FirstPagectivity.icvSession, packageSavePath);
								mDownloadPackageInfo.setPackageType(DownloadPackageInfo.PackageTypeEnum.MUTICONTENT);
								mDownloadItem = new DownloadItem(mDownloadPackageInfo);
								mDownloadItem.setShareCode(shareCode);
								mDownloadItem.setItemName(shareDate);
								mDownloadItem.setDownloadPath(downloadpath);
								ShareContentPackage shareContentPackage = packagesInDayList.get(currentPosition).contentPackageList.get(packageIndex);
								mDownloadItem.setShareTime(packageDate);
								mDownloadItem.setTotalCount(shareContentPackage.contentList.size());
								mDownloadItem.setThumbNameUrl(shareContentPackage.contentList.get(0).thumbURL);
								mDownloadItem.setShareUser(nickName);
								DownloadService.getServiceInstance().addDownloadTask(mDownloadItem);
							}
						}
					}
				});
				myDialog.show();
			}
		}
	}
	
	/**
	 * The most recent download task parts, rebuilt for each download before being queued in
	 * DownloadService.
	 */
	private DownloadFileInfo mDownloadFileInfo;
	private DownloadItem mDownloadItem;
	private DownloadPackageInfo mDownloadPackageInfo;

	/**
	 * 单个内容下载时选择存储设备后的回调
	 */
	MyDialog.Dialogcallback dialogcallback = new MyDialog.Dialogcallback() {
		
		@Override
		public void dialogdo(int which) {
			// Same index rule as the package chooser; the SD card goes through creatFolder, while
			// other devices save straight into the chosen root.
			if(which<getStoragePaths().size()){
				dirpath = getStoragePaths().get(which);
				if(dirpath.equals(Environment
						.getExternalStorageDirectory().toString())){
					dirpath = creatFolder();
					savepath = creatFolder()+"/"+fileNameOf(nameString);
					downloadpath = 0;
				}else{
					savepath = dirpath+"/"+fileNameOf(nameString);
					downloadpath = 1;
				}
				String toastContent = getString(R.string.start_single_download)
						+"\n" + nameString;
				Toast.makeText(MemberHomePage.this, toastContent, Toast.LENGTH_LONG).show();
				
				mDownloadFileInfo = new DownloadFileInfo(FirstPagectivity.icvSession,contentURL,fileNameOf(nameString),dirpath);
				mDownloadItem = new DownloadItem(mDownloadFileInfo);
				mDownloadItem.setShareCode(shareCode);
				mDownloadItem.setTotalSize(currentSelectContent.filesize);
				mDownloadItem.setItemName(nameString);
				mDownloadItem.setDownloadPath(downloadpath);
				mDownloadItem.setShareTime(packageDate);
				mDownloadItem.setThumbNameUrl(currentSelectContent.thumbURL);
				mDownloadItem.setShareUser(currentSelectContent.creator);
				DownloadService.getServiceInstance().addDownloadTask(mDownloadItem);
			}
		
	}};
	
	/**
	 * 更新菜单栏Icon和文本
	 */
	private void updateMenuData(boolean isFavo){
		// Rewrites menu slot 1 in place only when it shows the other state, and then refreshes the
		// menu adapter.
		if(isFavo == true){
			if(myMenu.getBodyAdapter().getItemNames()[1] != R.string.cancle_fav){
				myMenu.getBodyAdapter().getItemNames()[1] = R.string.cancle_fav;
				myMenu.getBodyAdapter().getItemImages()[1] = R.drawable.cancel_favorite_icon;
				myMenu.getBodyAdapter().notifyDataSetChanged();
			}
		}else{
			if(myMenu.getBodyAdapter().getItemNames()[1] != R.string.add_fav){
				myMenu.getBodyAdapter().getItemNames()[1] = R.string.add_fav;
				myMenu.getBodyAdapter().getItemImages()[1] = R.drawable.addheart;
				myMenu.getBodyAdapter().notifyDataSetChanged();
			}
		}
	}
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Closes pop on a touch outside it; the event is not consumed.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				pop.dismiss();
			}
			return false;
		}
	};
	
	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// MENU key presses close pop and are consumed.
			if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
				pop.dismiss();
				return true;
			}
			return false;
		}
	};
	
	/**
	 * 更新数据的Handler
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		// Bound to the looper of the thread that builds the activity; -1 reports a failed delete,
		// 0 updates the download notification, 1 reports a finished save, 2 refreshes the grid
		// after a delete and MESSAGE_CLOSE_ACTIVITY finishes the screen.
		public void handleMessage(Message msg) {
			switch(msg.what){
			case -1:
				Toast.makeText(getApplication(), R.string.delfail, 3000).show();
				break;
			case 0:
				// 更新通知栏中的下载进度
				notification.contentView.setTextViewText(R.id.content_view_text1, downloadPercent + "%");
				// Shows downloadPercent as text and as progress; a value of 40 gives 40% and a bar
				// 40 of 100 full.
				notification.contentView.setProgressBar(R.id.content_view_progress, 100, downloadPercent, false);
				notificationManager.notify(NOTIFY_ID, notification);
				break;
			case 1:
				// The save toasts appear only when downloadPercent has reached exactly 100.
				if (downloadPercent == 100) {
					Toast.makeText(getApplication(), R.string.success, Toast.LENGTH_SHORT).show();
					Toast.makeText(getApplication(), "The picture saved to " + savepath, Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				// 删除单个内容成功后刷新全内容列表
				Toast.makeText(MemberHomePage.this, R.string.delsuccess, 3000).show();
				// popAdapter must exist, which holds after a grid delete, since that path reads
				// from it.
				popAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_CLOSE_ACTIVITY:
				finish();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 用来处理拉取最底层列表数据的
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	class UpdateHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// A new or replaced list is installed by setting the adapter again, which rebuilds the
			// timeline, and focus then returns to it.
			case MESSAGE_UPDATE_HORZLISTVIEW:
				listsAdapter.packagesInDayList = packagesInDayList;
				horzListView.setAdapter(listsAdapter);
				debug(TAG, "update the time aixa package");
				setFocusToListView();
				break;
			case MESSAGE_UPDATE_LISTDATA:
				listsAdapter.notifyDataSetChanged();
				// Appended pages arrive here; re-enabling isRightReady lets the right key request
				// the next page.
				isRightReady = true;
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

}
