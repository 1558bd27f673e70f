/*
 * Drives the box's main screen: a member cover flow on top, a newest-content strip whose title
 * button toggles between two orders, and a favourites strip whose title button cycles three
 * orders, with a mirrored reflection strip, all moved through by D-pad keys. Data flows one way:
 * initConfig and the title buttons send APIServices requests, the FirstPageAPIInstance callbacks
 * store each reply in a field such as joinedMemberList or mReFaShareContentInfo and post a message
 * to mHandler2, and the handler's reset methods push those lists into the adapters. Focus is
 * recorded in focusFlag; key handlers set it and post MESSAGE_SET_FOCUSSPLACE, which moves focus,
 * restacks the overlapping boxes inside frameLayout and repaints both title backgrounds. Static
 * fields such as mgHandler, joinedMemberList and odvllServices expose state to other classes while
 * the activity lives.
 */
package com.lantaria.homeshare.box;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlalio.android.view.HorzListViewInTimeAxis;
import com.evlalio.android.view.OnkeyInterface;
import com.lantaria.homeshare.config.FirstPageConfig;
import com.lantaria.homeshare.downloadnetwork.FileDownloader;
import com.lantaria.homeshare.downloadservice.DownloadService;
import com.lantaria.homeshare.factorymode.FactoryModeData;
import com.lantaria.homeshare.store.OthersActivity;
import com.lantaria.homeshare.utils.APIInterfaceInstance;
import com.lantaria.homeshare.utils.APIServices;
import com.lantaria.homeshare.utils.DensityUtil;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.homeshare.utils.MagpieErrorToast;
import com.lantaria.icv.module.Session;
import com.lantaria.magpie.module.HomeUGL;
import com.lantaria.magpie.module.JoinedMember;
import com.lantaria.magpie.module.ODVLLInfo;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.lantaria.magpie.module.ResponseGetHomeShareInfo;
import com.lantaria.magpie.module.ResponseGetMyProductInstancs;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.lantaria.magpie.module.ResponseListHomeShareMembers;
import com.lantaria.magpie.module.ResponseListHomeUGL;
import com.lantaria.magpie.module.ResponseListNewestContent;
import com.lantaria.magpie.module.ResponseTVBoxListFavority;
import com.lantaria.magpie.module.ResponseTVBoxLogin;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.UnionContentPackage;
import com.lantaria.magpie.module.libMagpie;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.powerall.vllapi.PAVLLAPI;

/**
 * Main page of the box
 * 
 */
public class FirstPagectivity extends Activity {
	private PopupWindow popupWindow;
	public static final boolean ifRelogin = true;
	private String TAG = "FirstPagectivity";

	private ImageView imageViewLight;
	private AlertDialog exitHintAlertDialog;
	private View dialogContentView = null;

	/**
	 * Shared member list. After a successful load it ends with one null entry, added in
	 * returnListHomeShareMember, so its size is one more than the member count, and loops over
	 * real members stop at size() - 1.
	 */
	public static List<JoinedMember> joinedMemberList = null;
	private HorzListViewInTimeAxis mcoverFlow;
	private MemberAdapter3D mMemberAdapter3D;
	private OnkeyInterface mOnkeyInterfaceMember;

	private HorzListViewInTimeAxis lastetHorzListView;
	private LastestAdapter mLastestAdapter;
	private OnkeyInterface mOnkeyInterfaceLastest;
    private HorzListViewInTimeAxis favouritHorzListView;
    private FavouriteAdapter mFavouriteAdapter;
    private OnkeyInterface mOnkeyInterfaceFavourit;

    private HorzListViewInTimeAxis reflectHorzListView;
    private ReflectAdapter mReflectAdapter;
    
	/**
	 * Static handle on mHandler2. It is set in onCreate and set back to null in onDestroy, so code
	 * that posts through it must check for null first.
	 */
	public static Handler mgHandler = null;
	private Handler mHandler;
	private APIServices apiServices;
	private FirstPageAPIInstance firstPageAPIInstance;

	private View leftBlankView;
	private View rightBlankView;
	private View view05;

	private ArrayList<UnionContentPackage> mReFaShareContentInfo = null;
	private ArrayList<ShareContent> mReLaShareContentInfo = null;
	private ArrayList<HomeUGL> mReHomeUGLs = null;

	private RelativeLayout mFavRelativeLayout;
	public RelativeLayout mLastestRelativeLayout;
	private RelativeLayout mFavRelativeLayoutBox;
	private RelativeLayout mLastestRelativeLayoutBox;

	private RelativeLayout mReflecttHorzList_box;
	private RelativeLayout mReflectRelativeLayoutBox;
	private RelativeLayout mFavouritHorzList_box;
	private RelativeLayout mLastestHorzList_box;
	private RelativeLayout mLastes_box;
	/**
	 * Index into FirstPageConfig.favouriteBoxFocusPicture, equal to 3 × focus state +
	 * (favoriteSwitch − 1) as setImageForFavourite computes it. The start value 0 is the unfocused
	 * image for switch 1.
	 */
	private int favouriteBoxFocusPictureIndex = 0;
	/**
	 * Index into FirstPageConfig.lastestBoxFocusPicture, equal to 2 × focus state + (lastestSwitch
	 * − 1). The start value 2 is the "list focused, switch 1" image, which matches focusFlag
	 * starting at FOCUS_ON_LASTEST.
	 */
	private int lastestBoxFocusPictureIndex = 2;
	public static Session icvSession;
	private MyGridView livingGridView;
	private LiveManageAdapter liveManageAdapter;
	private TextView odvllTX = null;
	public static ODVLLServices odvllServices;
	/**
	 * Last ODVLL time shown on screen, already divided by 60 in the MESSAGE_UPDATE_ODVLL_INFO
	 * branch.
	 */
	public static long odvllTime = 0;

	Context mContext = null;
	/** Home settings button */
	private RelativeLayout otherButton;
	/**
	 * List sizes saved at the end of each reset, so the next reset can see that a list got shorter
	 * and pull a selection that fell past the end back by one.
	 */
	private int preLastestCount = 0;
	private int preFavouriteCount = 0;
	/**
	 * Stays true until the first MESSAGE_SET_FOCUSSPLACE has been handled. While it is true,
	 * onResume posts no focus restore and the handler schedules no settings-button selection.
	 */
	private boolean firstToGetFocus = true;

	/**
	 * Values of focusFlag, each naming the screen area that should hold focus.
	 * MESSAGE_SET_FOCUSSPLACE switches on them; the shown code only needs them to differ from each
	 * other.
	 */
	final private static int FOCUS_ON_LASTESTLAYOUT = 30;
	final private static int FOCUS_ON_LASTEST = 31;
	final private static int FOCUS_ON_FAVOURITELAYOUT = 40;
	final private static int FOCUS_ON_FAVOURITE = 41;
	final private static int FOCUS_ON_COVERFLOW =20;	
	final private  int FOCUS_ON_SETTING = 10;
	final private  int FOCUS_ON_USERSPACE = 11;
	
	/**
	 * Area that should own focus. Key and focus listeners write it, and MESSAGE_SET_FOCUSSPLACE
	 * and onResume read it to put focus back after data reloads or after returning from another
	 * activity.
	 */
	private int focusFlag = FOCUS_ON_LASTEST;
	
	private AlertDialog mLoadingAlertDialog = null;
	private ProgressDialog progDialog = null;
	private MagpieErrorToast errorToast = MagpieErrorToast.getInstance();
    
	SharedPreferences storageLackPreferences;
	SharedPreferences.Editor editor;
	private RelativeLayout spacenotifyImg;
	
	/**
	 * Newest-strip order, either 1 or 2. The title click toggles it, and it becomes the third
	 * argument of listNewstContent: 1 sends 0 and 2 sends 1.
	 */
	private int lastestSwitch = 1;
	/**
	 * Favourites order, cycling 1→2→3→1 on each title click. Values 1, 2 and 3 become the last
	 * listTVBoxFavorite argument 2, 1 and 0, and any value other than 1 also reverses the returned
	 * list before it is shown.
	 */
	private int favoriteSwitch = 1;
	private String nickName;
	private String imageURL = null;
	private String mobileNumber = null;
	private boolean FIRSTLOAD = true;
	/**
	 * Gates the MobclickAgent onResume/onPause calls; it starts true and nothing shown here
	 * changes it.
	 */
	private Boolean isAnalyze = true;
	/**
	 * Credentials object passed to vllApi.getTestSpeedInfo. It is rebuilt from each successful
	 * ODVLL info reply.
	 */
	private JSONObject vllId = new JSONObject();
	private PAVLLAPI vllApi;
	private ImageView mNeverOpenImageView;
	private FrameLayout frameLayout;
	private LinearLayout llayout;
	
	/**
	 * Passes every message to the base Handler and does nothing else with it.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};

    /**
     * Central UI-thread dispatcher. It is created as a field of the activity, so it runs on the
     * main looper; API callbacks only post here, and every adapter, focus and view change happens
     * inside this switch.
     */
    Handler mHandler2 = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case FirstPageConfig.MESSAGE_LOAD_DATA_FAIL: // show loading dialog
                showmLoadingAlertDialog();
                break;
            case FirstPageConfig.MESSAGE_UPDATE_NESTEST_DATA: // reset latest data
                resetLastestData();
                break;
            case FirstPageConfig.MESSAGE_UPDATE_MEMBER_DATA: // reset member data
                resetMemberData();
                break;
            case FirstPageConfig.MESSAGE_UPDATE_FAVOURITE_DATA: // reset favourite data
                resetFavouriteData();
                break;
            case FirstPageConfig.MESSAGE_DOWNLOAD_MEMBER_DATA: // download member data
                HomeShareConfig.debug(TAG, "message download member data");
                // Same arguments as listMembers. The reply arrives in returnListHomeShareMember,
                // which posts MESSAGE_UPDATE_MEMBER_DATA.
                apiServices.listHomeShareMembers(MagpieApplication.getSessionID(), MagpieApplication.getShareCode(),
                        null, 0, FirstPageConfig.MEMBERS_NUM_TO_SHOW, 0);
                break;
            case FirstPageConfig.MESSAGE_UPDATE_LIVE_MANAGE: // update live manage list
                HomeShareConfig.debug(TAG, "update----live_manage");
                // liveManageAdapter is created in showLiveManageWindow. This message follows the
                // tvBoxLIstHomeUGL request that the window itself sends, so the window must
                // already be open when it arrives.
                liveManageAdapter.appendList(mReHomeUGLs);
                break;
            case FirstPageConfig.MESSAGE_DOWNLOAD_NEWEST_DATA: // get latest content
                // lastestSwitch 1 asks with third argument 0 and any other value with 1. The reply
                // comes back through returnListNewestContent.
                if (lastestSwitch == 1) {
                    apiServices.listNewstContent(MagpieApplication.getSessionID(), MagpieApplication.getShareCode(), 0,
                            -1, 0, FirstPageConfig.LATEST_CONTENT_NUMS_TO_SHOW);
                } else {
                    apiServices.listNewstContent(MagpieApplication.getSessionID(), MagpieApplication.getShareCode(), 1,
                            -1, 0, FirstPageConfig.LATEST_CONTENT_NUMS_TO_SHOW);
                }
                break;
            case FirstPageConfig.MESSAGE_DOWNLOAD_FAVOURITE_DATA: // get favourite content
                // Maps favoriteSwitch 1, 2 and 3 to the last argument 2, 1 and 0. Any other value
                // sends no request.
                if (favoriteSwitch == 1) {
                    apiServices.listTVBoxFavorite(MagpieApplication.getSessionID(), MagpieApplication.getShareCode(),
                            null, -1, 0, FirstPageConfig.FAVORITE_CONTENT_NUMS_TO_SHOW, 2);
                } else if (favoriteSwitch == 2) {
                    apiServices.listTVBoxFavorite(MagpieApplication.getSessionID(), MagpieApplication.getShareCode(),
                            null, -1, 0, FirstPageConfig.FAVORITE_CONTENT_NUMS_TO_SHOW, 1);
                } else if (favoriteSwitch == 3) {
                    apiServices.listTVBoxFavorite(MagpieApplication.getSessionID(), MagpieApplication.getShareCode(),
                            null, -1, 0, FirstPageConfig.FAVORITE_CONTENT_NUMS_TO_SHOW, 0);
                }
                break;
            case FirstPageConfig.MESSAGE_CLOSE_ACTIVITY: // finish self
                finish();
                break;
            case FirstPageConfig.MESSAGE_SET_SETTINGBUTTON_SELECTED: // select setting button
                otherButton.setSelected(true);

                break;
            case FirstPageConfig.MESSAGE_UPDATE_UNREADSTATE: // update unread state
                HomeShareConfig.debug(TAG, "MESSAGE_UPDATE_UNREADSTATE" + "---msg.obj--" + msg.obj);
                if (msg.obj != null) {
                    // Stops at size() - 1 so the trailing null placeholder is never dereferenced.
                    // Index i also indexes the adapter, which holds the same list through
                    // resetMemberData, and only the first member whose mobile number matches
                    // msg.obj is marked.
                    for (int i = 0; i < joinedMemberList.size() - 1; i++) {
                        if (msg.obj.equals(joinedMemberList.get(i).mobileNumber)) {
                            ((JoinedMember) mMemberAdapter3D.getItem(i)).hasUnreadContent = true;
                            mMemberAdapter3D.notifyDataSetChanged();
                            // After the data change the cover flow has to be focused again, but
                            // only when it is the recorded focus area.
                            if (focusFlag == FOCUS_ON_COVERFLOW) {
                                mHandler2.obtainMessage(FirstPageConfig.MESSAGE_SET_FOCUSSPLACE).sendToTarget();
                            }
                            break;
                        }
                    }
                }
                break;
            case FirstPageConfig.MESSAGE_SET_FOCUSSPLACE: // move focus to the area named by focusFlag
                HomeShareConfig.debug(TAG, "FirstPageConfig.MESSAGE_SET_FOCUSSPLACE----------" + "focusFlag=-----"
                        + focusFlag);
                switch (focusFlag) {
                // Each branch makes its target focusable before requesting focus, because lists
                // that lost focus may have been left unfocusable.
                case (FOCUS_ON_COVERFLOW):
                    mcoverFlow.setFocusable(true);
                    mcoverFlow.requestFocus();
                    break;
                case (FOCUS_ON_LASTEST):
                    // An empty newest strip sends focus to the cover flow and also rewrites
                    // focusFlag, so later restores go there as well.
                    if (mLastestAdapter == null || mLastestAdapter.getCount() == 0) {
                        focusFlag = FOCUS_ON_COVERFLOW;
                        mcoverFlow.setFocusable(true);
                        mcoverFlow.requestFocus();
                    } else {
                        lastetHorzListView.setFocusable(true);
                        lastetHorzListView.requestFocus();
                        // Index 0 of the strip holds a null placeholder and is never left
                        // selected; 1 is the first selectable entry.
                        if (lastetHorzListView.getSelectedItemPosition() == 0) {
                            lastetHorzListView.setSelection(1);
                        }
                        // Later bringChildToFront calls end up on top. At the first entry only the
                        // list box is raised; further right the title box is raised above the list
                        // box as well.
                        if (lastetHorzListView.getSelectedItemPosition() == 1) {
                            frameLayout.bringChildToFront(mLastestHorzList_box);
                            mLastestHorzList_box.invalidate();
                        } else {
                            frameLayout.bringChildToFront(mLastestHorzList_box);
                            mLastestHorzList_box.invalidate();
                            frameLayout.bringChildToFront(mLastestRelativeLayoutBox);
                            mLastestRelativeLayoutBox.invalidate();
                        }
                    }
                    break;
                case (FOCUS_ON_LASTESTLAYOUT):
                    mLastestRelativeLayout.requestFocus();
                    break;
                case (FOCUS_ON_FAVOURITELAYOUT):
                    mFavRelativeLayout.requestFocus();
                    break;
                case (FOCUS_ON_FAVOURITE):
                    favouritHorzListView.setFocusable(true);
                    favouritHorzListView.requestFocus();
                    // Index 0 of the favourites data is a null placeholder, so the selection is
                    // moved to 1.
                    if (favouritHorzListView.getSelectedItemPosition() == 0) {
                        favouritHorzListView.setSelection(1);
                    }
                    // The reflection box is always raised before the favourites box, so the
                    // favourites strip draws over its mirror. Away from the first entry both title
                    // boxes are raised too, and the favourites title box ends on top.
                    if (favouritHorzListView.getSelectedItemPosition() == 1) {
                        frameLayout.bringChildToFront(mReflecttHorzList_box);
                        mReflecttHorzList_box.invalidate();
                        frameLayout.bringChildToFront(mFavouritHorzList_box);
                        mFavouritHorzList_box.invalidate();
                    } else {
                        frameLayout.bringChildToFront(mReflecttHorzList_box);
                        mReflecttHorzList_box.invalidate();
                        frameLayout.bringChildToFront(mReflectRelativeLayoutBox);
                        mReflectRelativeLayoutBox.invalidate();
                        frameLayout.bringChildToFront(mFavouritHorzList_box);
                        mFavouritHorzList_box.invalidate();
                        frameLayout.bringChildToFront(mFavRelativeLayoutBox);
                        mFavRelativeLayout.invalidate();

                    }
                    break;

                case FOCUS_ON_SETTING:
                    otherButton.setFocusable(true);
                    otherButton.requestFocus();
                    break;
                case FOCUS_ON_USERSPACE:
                    spacenotifyImg.setFocusable(true);
                    spacenotifyImg.requestFocus();
                    break;
                }

                // Both title backgrounds depend on focusFlag and on which title is focused, so
                // both are repainted after any focus move.
                setImageForLastest();
                setImageForFavourite();

                // From the second focus move on, the settings button is marked selected 100 ms
                // later; onPause clears that mark again.
                if (!firstToGetFocus) {
                    mHandler2.sendEmptyMessageDelayed(FirstPageConfig.MESSAGE_SET_SETTINGBUTTON_SELECTED, 100);
                }
                firstToGetFocus = false;
                break;
            case FirstPageConfig.MESSAGE_UPDATE_ODVLL_INFO: // show ODVLL available time
                if (!FactoryModeData.Default_ODVLL_UGL.equals("off")) {
                    // Integer division before display: 3600 becomes 60 and 59 becomes 0. The cast
                    // expects the Long boxed from the long that returnGetODVLLInfo posts.
                    odvllTime = (Long) msg.obj / 60;
                    // initUI only looks up this view when ODVLL is not "off", and the same test
                    // guards this branch, so a lookup here only happens for the ODVLL layout.
                    if (odvllTX == null) {
                        odvllTX = (TextView) findViewById(R.id.etime_volume);
                    }
                    odvllTX.setText(getString(R.string.e_xun_qian) + ":" + odvllTime + getString(R.string.minute));

                }
                break;
            case FirstPageConfig.MESSAGE_GET_ODVLL_INFO: // get ODVLL info
                getOdvllInfo();
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Picks between two layouts. Later code repeats the same "off" test before touching views
        // that only the ODVLL layout has, such as the time text and the divider line.
        if (FactoryModeData.Default_ODVLL_UGL.equals("off")) {
            setContentView(R.layout.firstpage);
        } else {
            setContentView(R.layout.firstpage0);
        }
        // Holds an optional "space" message that onResume shows once and then removes.
        storageLackPreferences = getSharedPreferences("storagelack", Context.MODE_PRIVATE);
        setFirstAccessFlag();
        // The API callback object must be attached before initUI, because initSettingConfig sends
        // a request during initUI.
        firstPageAPIInstance = new FirstPageAPIInstance();
        apiServices = new APIServices();
        apiServices.setAPIInterface(firstPageAPIInstance);
       
        // Kept static; onActivityResult uses it to start the tunnel once the matching request is
        // confirmed.
        odvllServices = new ODVLLServices(this);
        FileDownloader.getSDCardPath(FirstPagectivity.this);
        mContext = this;
        // Publishes the dispatcher so other classes can post to this screen until onDestroy clears
        // it.
        mgHandler = mHandler2;
        llayout = (LinearLayout)findViewById(R.id.root_firstpage);
        
        // The order matters. initUI finds the views that initFocusInterface attaches listeners to,
        // and vllApi must exist before initConfig, because the ODVLL info reply calls vllApi.
        initUI();
        initFocusInterface();
        vllApi = new PAVLLAPI(mContext);
        initConfig();

        // Start the download service if it is not running
		if (DownloadService.getServiceInstance() == null) {
			Intent intent = new Intent();
			intent.setAction("com.lantaria.homeshare.DownloadService");
			intent.setPackage(getPackageName());
			startService(intent);
		}

    }

    /**
     * Wires key navigation for the cover flow, the two strips and the two title buttons. It needs
     * the views initUI found.
     */
    private void initFocusInterface() {
        initMemberFocusInterface();// 点亮框移动接口
        initNewestFocusInterface();
        initFavestFocusInterface();
        initNewestSwitchButtonFocus();
        initFavestSwitchButtonFocus();
    }

    /**
     * Keys on the favourites title: Up moves to the newest title, Right enters the favourites
     * strip only when it has entries, and Down and Left are consumed so focus stays put. Only
     * ACTION_DOWN events are handled; every other event returns false.
     */
    private void initFavestSwitchButtonFocus() {
        mFavRelativeLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    mLastestRelativeLayout.requestFocus();
                    return true;
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    if (mFavouriteAdapter == null || mFavouriteAdapter.getCount() == 0)
                        return true;
                    focusFlag = FOCUS_ON_FAVOURITE;
                    mHandler2.obtainMessage(FirstPageConfig.MESSAGE_SET_FOCUSSPLACE).sendToTarget();
                    return true;
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN)
                        || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Keys on the newest title: Down moves to the favourites title, Right enters the newest strip
     * when it has entries, Up returns to the cover flow, and Left is consumed. Only ACTION_DOWN
     * events are handled.
     */
    private void initNewestSwitchButtonFocus() {
        mLastestRelativeLayout.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    mFavRelativeLayout.requestFocus();
                    return true;
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (mLastestAdapter == null || mLastestAdapter.getCount() == 0)
                        return true;
                    focusFlag = FOCUS_ON_LASTEST;
                    mHandler2.obtainMessage(FirstPageConfig.MESSAGE_SET_FOCUSSPLACE).sendToTarget();
                    return true;
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    focusFlag = FOCUS_ON_COVERFLOW;
                    mHandler2.obtainMessage(FirstPageConfig.MESSAGE_SET_FOCUSSPLACE).sendToTarget();
                    return true;
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Key callbacks for the favourites strip. Horizontal keys are also replayed on
     * reflectHorzListView so the mirror scrolls in step with the strip.
     */
    private void initFavestFocusInterface() {
        mOnkeyInterfaceFavourit = new OnkeyInterface() {
            @Override
            public boolean onKeyUp() {
                focusFlag = FOCUS_ON_LASTEST;
                mHandler2.obtainMessage(FirstPageConfig.MESSAGE_SET_FOCUSSPLACE).sendToTarget();
                return true;
            }

            @Override
            public boolean onKeyRight() {
                // At the last index, count - 1, the key is reported as handled and neither strip
                // moves.
                if (favouritHorzListView.getSelectedItemPosition() == mFavouriteAdapter.getCount() - 1) {
                    return true;
                } else {

                    // Leaving the first entry to the right raises the title boxes above the list
                    // boxes, the reverse of what the onKeyLeft branch does when it returns to the
                    // first entry.
                    if (favouritHorzListView.getSelectedItemPosition() == 1) {
                        frameLayout.bringChildToFront(mReflectRelativeLayoutBox);
                        mReflectRelativeLayoutBox.invalidate();
                        frameLayout.bringChildToFront(mFavRelativeLayoutBox);
                        mFavRelativeLayout.invalidate();
                    }
                    reflectHorzListView.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                    return false;
                }
            }

            @Override
            public boolean onKeyLeft() {
                // Index 1 is the leftmost selectable entry, so Left from there hands focus to the
                // favourites title.
                if (favouritHorzListView.getSelectedItemPosition() == 1) {
                    mFavRelativeLayout.requestFocus();
                    return true;
                } else {
                    if (favouritHorzListView.getSelectedItemPosition() == 2) {
                        frameLayout.bringChildToFront(mReflecttHorzList_box);
                        mReflecttHorzList_box.invalidate();
                        frameLayout.bringChildToFront(mFavouritHorzList_box);
                        mFavouritHorzList_box.invalidate();
                    }
                    reflectHorzListView.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
                    return false;
                }
            }

            @Override
            public boolean onKeyDown() {
                return true;
            }

        };
        favouritHorzListView.setOnkeyInterface(mOnkeyInterfaceFavourit);

    }

    /**
     * Key callbacks for the newest strip. Vertical keys move to the cover flow or to the
     * favourites area, and horizontal keys restack the boxes at the strip's left edge.
     */
    private void initNewestFocusInterface() {

        mOnkeyInterfaceLastest = new OnkeyInterface() {

            @Override
            public boolean onKeyUp() {
                focusFlag = FOCUS_ON_COVERFLOW;
                mHandler2.obtainMessage(FirstPageConfig.MESSAGE_SET_FOCUSSPLACE).sendToTarget();
                return true;
            }

            @Override
            public boolean onKeyRight() {
                // The last index, count - 1, is reported as handled, so the selection does not
                // move past the end.
                if (lastetHorzListView.getSelectedItemPosition() == mLastestAdapter.getCount() - 1) {
                    return true;
                } else {

                    if (lastetHorzListView.getSelectedItemPosition() == 1) {
                        frameLayout.bringChildToFront(mLastestRelativeLayoutBox);
                        mLastestRelativeLayoutBox.postInvalidate();
                    }
                    return false;
                }

            }

            @Override
            public boolean onKeyLeft() {
                // From index 1, the first selectable entry, Left hands focus to the newest title.
                if (lastetHorzListView.getSelectedItemPosition() == 1) {
                    mLastestRelativeLayout.requestFocus();
                    return true;
                } else {
                    if (lastetHorzListView.getSelectedItemPosition() == 2) {
                        frameLayout.bringChildToFront(mLastestHorzList_box);
                        mLastestHorzList_box.postInvalidate();
                    }

                    return false;
                }
            }

            @Override
            public boolean onKeyDown() {
                // With no favourites, Down lands on the favourites title instead of the empty
                // strip.
                if (mFavouriteAdapter == null || mFavouriteAdapter.getCount() == 0) {
                    mFavRelativeLayout.requestFocus();
                } else {
                    focusFlag = FOCUS_ON_FAVOURITE;
                    mHandler2.obtainMessage(FirstPageConfig.MESSAGE_SET_FOCUSSPLACE).sendToTarget();
                }

                setImageForLastest();
                return true;
            }

        };
        lastetHorzListView.setOnkeyInterface(mOnkeyInterfaceLastest);
    }

    /**
     * Key callbacks for the member cover flow. Up goes to the settings button, Down goes to the
     * newest strip or its title, and the ends of the list block horizontal movement.
     */
    private void initMemberFocusInterface() {
        mOnkeyInterfaceMember = new OnkeyInterface() {

            @Override
            public boolean onKeyUp() {
                focusFlag = FOCUS_ON_SETTING;
                mHandler2.obtainMessage(FirstPageConfig.MESSAGE_SET_FOCUSSPLACE).sendToTarget();
                return true;
            }

            @Override
            public boolean onKeyRight() {
                // The last adapter entry is the null placeholder, so movement stops at count - 2.
                // For example, 3 members give a count of 4, and Right stops at index 2.
                if (mcoverFlow.getSelectedItemPosition() == mMemberAdapter3D.getCount() - 2) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean onKeyLeft() {
                if (mcoverFlow.getSelectedItemPosition() == 0) {
                    return true;
                }
                return false;
            }

            @Override
            public boolean onKeyDown() {
                if (mLastestAdapter == null || mLastestAdapter.getCount() == 0) {
                    mLastestRelativeLayout.requestFocus();
                } else {
                    focusFlag = FOCUS_ON_LASTEST;
                    mHandler2.obtainMessage(FirstPageConfig.MESSAGE_SET_FOCUSSPLACE).sendToTarget();
                }

                return true;
            }

        };
        mcoverFlow.setOnkeyInterface(mOnkeyInterfaceMember);
    }

    /**
     * Three focus states times two switch values. Title focused gives 4 or 5, focus recorded on
     * the strip gives 2 or 3, and anything else gives 0 or 1. For example, switch 2 with the strip
     * focused gives 3.
     */
    private void setImageForLastest() {
        if (mLastestRelativeLayout.isFocused()) {
            if (lastestSwitch == 1) {
                lastestBoxFocusPictureIndex = 4;
            } else {
                lastestBoxFocusPictureIndex = 5;
            }
        } else {
            if (focusFlag == FOCUS_ON_LASTEST) {
                if (lastestSwitch == 1) {
                    lastestBoxFocusPictureIndex = 2;
                } else {
                    lastestBoxFocusPictureIndex = 3;
                }
            } else {
                if (lastestSwitch == 1) {
                    lastestBoxFocusPictureIndex = 0;
                } else {
                    lastestBoxFocusPictureIndex = 1;
                }
            }
        }

        mLastestRelativeLayout
                .setBackgroundResource(FirstPageConfig.lastestBoxFocusPicture[lastestBoxFocusPictureIndex]);
    }

    /**
     * Three focus states times three switch values. Title focused gives 6–8, strip focused gives
     * 3–5, and otherwise 0–2. For example, switch 3 with the title focused gives 8.
     */
    private void setImageForFavourite() {
        if (mFavRelativeLayout.isFocused()) {
            if (favoriteSwitch == 1) {
                favouriteBoxFocusPictureIndex = 6;
            } else if (favoriteSwitch == 2) {
                favouriteBoxFocusPictureIndex = 7;
            } else {
                favouriteBoxFocusPictureIndex = 8;
            }
        } else {
            if (focusFlag == FOCUS_ON_FAVOURITE) {
                if (favoriteSwitch == 1) {
                    favouriteBoxFocusPictureIndex = 3;
                } else if (favoriteSwitch == 2) {
                    favouriteBoxFocusPictureIndex = 4;
                } else {
                    favouriteBoxFocusPictureIndex = 5;
                }
            } else {
                if (favoriteSwitch == 1) {
                    favouriteBoxFocusPictureIndex = 0;
                } else if (favoriteSwitch == 2) {
                    favouriteBoxFocusPictureIndex = 1;
                } else {
                    favouriteBoxFocusPictureIndex = 2;
                }
            }
        }

        mFavRelativeLayout.setBackgroundResource(FirstPageConfig.favouriteBoxFocusPicture[favouriteBoxFocusPictureIndex]);
    }

    /**
     * Sends the four start-up requests; their replies come back through FirstPageAPIInstance. The
     * version prompt is opened afterwards.
     */
    private void initConfig() {
        String session = MagpieApplication.getSessionID();
        listMembers(session);
        listNewestShareContents(session);
        listFavoriteShareContents(session);
        getOdvllInfo();

        VersionUpgradeDialog();

    }

    /**
     * invoke  version upgrade dialog
     */
    private void VersionUpgradeDialog() {
        // The application object holds the update flag. The activity is started as a new task, so
        // it shows on top of this screen.
        if (((MagpieApplication) getApplicationContext()).ifHasUpdateVersion) {

            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(this, VersionUpgradeDialog.class);
            startActivity(intent);
        }
    }

    private void getOdvllInfo() {
        apiServices.getODVLLInfo();
    }

    /**
     * The replies to these three helpers land in the FirstPageAPIInstance callbacks. The
     * favourites call uses 2 as its last argument, the same value favoriteSwitch 1 sends.
     */
    private void listMembers(String session) {
        apiServices.listHomeShareMembers(session, MagpieApplication.getShareCode(), null, 0, FirstPageConfig.MEMBERS_NUM_TO_SHOW,
                0);
    }

    private void listNewestShareContents(String session) {
    	apiServices.listNewstContent(session, MagpieApplication.getShareCode(), 0, -1, 0, FirstPageConfig.LATEST_CONTENT_NUMS_TO_SHOW);
    }

    private void listFavoriteShareContents(String session) {
    	apiServices.listTVBoxFavorite(session, MagpieApplication.getShareCode(), null, -1, 
    			0, FirstPageConfig.FAVORITE_CONTENT_NUMS_TO_SHOW, 2);
    }

    /**
     * Logs the box in again with the account saved under "BoxAccout", falling back to the MAC
     * address. It stores the new session and share code only on success and returns whether it
     * succeeded. Being synchronized, concurrent retries from the member and favourites callbacks
     * run one at a time.
     */
    private synchronized boolean reLogin() {
        SharedPreferences mPreferences = getSharedPreferences("factorymode", Context.MODE_PRIVATE);
        String boxAccount = mPreferences.getString("BoxAccout", MagpieApplication.getMACAddress());
        HomeShareConfig.debug(TAG, "Tv Box re-login");
        ResponseTVBoxLogin reLogin = libMagpie.TVBoxLogin(boxAccount);
        if (reLogin.errorCode.type == 0) {
            MagpieApplication.setSessionID(reLogin.sessionID);
            MagpieApplication.setShareCode(reLogin.shareCode);
        }
        return reLogin.errorCode.type == 0;
    }

    /**
     * Settings button. A click records FOCUS_ON_SETTING so focus comes back here on resume, Down
     * returns to the cover flow, and the other arrows are consumed.
     */
    private void initOtherButton() {
        otherButton = (RelativeLayout) findViewById(R.id.other);
        otherButton.setSelected(false);
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                focusFlag = FOCUS_ON_SETTING;
                Intent i = new Intent(FirstPagectivity.this, OthersActivity.class);
                startActivity(i);
            }
        });
        otherButton.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    focusFlag = FOCUS_ON_COVERFLOW;
                    mHandler2.obtainMessage(FirstPageConfig.MESSAGE_SET_FOCUSSPLACE).sendToTarget();
                    return true;
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    return true;
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    return true;
                } else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onResume() {
        // resume set Background 
        SetBackgroundImage.setBackGround(this, llayout);
        super.onResume();
        // umeng analytic
        if (isAnalyze) {
            MobclickAgent.onResume(this);
        }

        // restore focus to the last focused area
        if (!firstToGetFocus) {
   
            mHandler2.obtainMessage(FirstPageConfig.MESSAGE_SET_FOCUSSPLACE).sendToTarget();

        }

        // The do-not-disturb flag from "Setting" drives the icon. The divider line exists only in
        // the ODVLL layout, so it is looked up and toggled only there.
        boolean disturb_flag = getSharedPreferences("Setting", Context.MODE_PRIVATE).getBoolean("DisturbMode", false);
        ImageView line = null;
        if (!FactoryModeData.Default_ODVLL_UGL.equals("off")) {
            line = (ImageView) findViewById(R.id.line);
        }
        ImageView dnd = (ImageView) findViewById(R.id.imageView13);

        if (FactoryModeData.Default_ODVLL_UGL.equals("off")) {
            if (disturb_flag == true) {
                dnd.setVisibility(View.VISIBLE);
            } else {
                dnd.setVisibility(View.INVISIBLE);
            }
        } else {
            if (disturb_flag == true) {
                line.setVisibility(View.VISIBLE);
                dnd.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.INVISIBLE);
                dnd.setVisibility(View.INVISIBLE);
            }
        }

        // Shows a pending storage message once. Writing null for the key removes it, so the next
        // resume finds nothing.
        if (storageLackPreferences.getString("space", null) != null) {
            String space = storageLackPreferences.getString("space", null);
            CustomDialog spaceDialog = new CustomDialog(this, "", space);
            spaceDialog.ShowDialogType(CustomDialog.EXTEND_USER_SPACE_DIALOG);
            editor = storageLackPreferences.edit();
            editor.putString("space", null);
            editor.commit();
        }

    }

    @Override
    public void onDestroy() {
        // Cleared first so other classes stop posting to a handler whose activity is going away.
        mgHandler = null;
        super.onDestroy();

    }

    /**
     * Login failure dialog; clicking 'ok' exits FirstPage
     */
    public AlertDialog dialog() {

        // The dialog is built and returned, not shown, and touches outside it do not dismiss it;
        // only the button closes both it and the activity.
        AlertDialog mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(mContext.getResources().getString(R.string.login_faile))
                .setMessage(mContext.getResources().getString(R.string.exit_app))
                .setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.dismiss();
                        FirstPagectivity.this.finish();
                    }
                }).create();

        mAlertDialog.setCanceledOnTouchOutside(false);

        return mAlertDialog;
    }

    /**
     * Initialize all UI component
     * 
     * 
     */
    public void initUI() {
        // Builds every view part in place. The settings request near the end relies on
        // apiServices, which onCreate creates before calling this method.
        frameLayout = (FrameLayout) findViewById(R.id.framelayout);
        if (!FactoryModeData.Default_ODVLL_UGL.equals("off")) {
            odvllTX = (TextView) findViewById(R.id.etime_volume);
        }
        initOtherButton();
        initCoverFlowUI();
        initNewestUI();
        initNewestSwitchButtonUI();
        initFavouritUI();
        initFavestSwitchButtonUI();
        initReflectUI();
        initSettingConfig();
        initpromptDialog();

    }

    /**
     * Mirror of the favourites strip, filled with the same data. It has no adapter until
     * resetFavouriteData attaches one, and it uses the same move settings as the favourites strip
     * so replayed keys move both alike.
     */
    private void initReflectUI() {
        reflectHorzListView = (HorzListViewInTimeAxis) findViewById(R.id.reflectList);
        mReflectAdapter = new ReflectAdapter(mContext, reflectHorzListView);
        reflectHorzListView.setmoveIndex(5, 8);
        reflectHorzListView.mFlingRunnable.startUsingDistance(6);
        reflectHorzListView.setAdapter(null);
    }

    /**
     * Initialize member share space home page title
     */
    private void initSettingConfig() {

        // The reply is saved into the "Setting" preferences by returnGetHomeShareInfo.
        apiServices.getHomeShareInfo(MagpieApplication.getSessionID(), MagpieApplication.getShareCode());

    }

    /**
     * Reset member cover flow list data and display UI
     */

    public void resetMemberData() {
        // Item width is 12.604167% of the screen width, and the spacing spreads 5 items over
        // 83.33% of the width across 7 gaps, minus 10dp. For example, a 1920 px width gives 242
        // and (1599 − 1210) / 7 ≈ 55.57; if 10dp is 15 px, the spacing is 40.
        DisplayMetrics dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
        int lengh = (int) ((dm.widthPixels) * 0.12604167f);
        HomeShareConfig.debug(TAG, "lengh---=" + lengh);
        leftBlankView = findViewById(R.id.leftblank);
        rightBlankView = findViewById(R.id.rightblank);
        int paddingVolue = (int) (((int) ((float) (dm.widthPixels) * 0.8333333f) - 5
                * lengh) / 7.0f - DensityUtil.dip2px(this, 10.0f));
        HomeShareConfig.debug(TAG, "paddingVolue---=" + paddingVolue);
        view05 = findViewById(R.id.view05);
        ViewGroup.LayoutParams params05 = view05.getLayoutParams();
        // Pads the row for lists shorter than six entries, placeholder included, at half a slot
        // per missing entry. With the numbers above and 3 members (size 4), that is 2 × (2 × (15 +
        // 40) + 242) / 2 = 352 px.
        params05.width = (int) (((float) (6) - (float) joinedMemberList.size())
                * ((DensityUtil.dip2px(this, 10.0f) + (float) paddingVolue) * 2 + lengh) / 2.0f);
        view05.setLayoutParams(params05);
        mcoverFlow.setSpacing(paddingVolue);
        HomeShareConfig.debug(TAG, "gallery has focus " + mcoverFlow.hasFocus());
        // The adapter gets the list with its trailing null, which is why the cover-flow limits use
        // count - 2.
        mMemberAdapter3D.appendList(joinedMemberList);

        if (focusFlag == FOCUS_ON_COVERFLOW) {
            mHandler2.obtainMessage(FirstPageConfig.MESSAGE_SET_FOCUSSPLACE).sendToTarget();

        }

    }

    /**
     * Reset newest share content data and display UI
     */

    public void resetLastestData() {

        HomeShareConfig.debug(TAG, "latest share content has focus is : " + lastetHorzListView.hasFocus());
        // When the selection sits at index 5, a Left key is replayed on the strip before the new
        // data goes in.
        if (lastetHorzListView.getSelectedItemPosition() == 5) {
            lastetHorzListView.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
        }
        mLastestAdapter.appendList(mReLaShareContentInfo);
        // After a non-empty load the selection returns to 1, the first entry after the leading
        // placeholder.
        if (mLastestAdapter.getCount() != 0) {
            lastetHorzListView.setSelection(1);
        }

        // When the list got shorter and the selection sits on the old last index, it steps back by
        // one so it stays in range.
        if (preLastestCount > lastetHorzListView.getCount() && lastetHorzListView.getSelectedItemPosition() == preLastestCount - 1) {

            lastetHorzListView.setSelection(lastetHorzListView.getSelectedItemPosition() - 1);

        }
        preLastestCount = lastetHorzListView.getCount();
        if (focusFlag == FOCUS_ON_LASTEST) {
            mHandler2.obtainMessage(FirstPageConfig.MESSAGE_SET_FOCUSSPLACE).sendToTarget();
        }
    }

    /**
     * Reset favourite share content data and display UI
     */

    public void resetFavouriteData() {
        // Fills the favourite list and its reflection list with the same data
        HomeShareConfig.debug(TAG, "resetFavouriteData------------");
        // Both adapters receive the same list object. It is null when the server returned no
        // favourites.
        mFavouriteAdapter.appendList(mReFaShareContentInfo);
        mReflectAdapter.appendList(mReFaShareContentInfo);
        // The first load attaches the adapters, which initFavouritUI and initReflectUI left null.
        // Later loads only notify.
        if (favouritHorzListView.getAdapter() == null) {
            favouritHorzListView.setAdapter(mFavouriteAdapter);
            if (mFavouriteAdapter.getCount() == 0) {
                // With no data while focus belongs to the strip, focus moves to the title and
                // focusFlag follows, so restores do not aim at the empty strip.
                if (focusFlag == FOCUS_ON_FAVOURITE) {
                    mFavRelativeLayout.requestFocus();
                    focusFlag = FOCUS_ON_FAVOURITELAYOUT;
                }

            } else {
                favouritHorzListView.setSelection(1);
            }

        } else {
            if (mFavouriteAdapter.getCount() == 0 && focusFlag == FOCUS_ON_FAVOURITE) {
                mFavRelativeLayout.requestFocus();
            }

            mFavouriteAdapter.notifyDataSetChanged();
        }

        if (reflectHorzListView.getAdapter() == null) {
            reflectHorzListView.setAdapter(mReflectAdapter);
            if (mReflectAdapter.getCount() != 0) {
                reflectHorzListView.setSelection(1);
            }
        } else {
            mReflectAdapter.notifyDataSetChanged();
        }

        // Keeps both strips in range and in step after shrinking. For example, 8 entries before
        // with the selection at 7 and 6 now moves both selections to 6.
        if (preFavouriteCount > favouritHorzListView.getCount()
                && favouritHorzListView.getSelectedItemPosition() == preFavouriteCount - 1) {
            favouritHorzListView.setSelection(favouritHorzListView.getSelectedItemPosition() - 1);
            reflectHorzListView.setSelection(reflectHorzListView.getSelectedItemPosition() - 1);
        }
        preFavouriteCount = favouritHorzListView.getCount();

        if (focusFlag == FOCUS_ON_FAVOURITE) {
            mHandler2.obtainMessage(FirstPageConfig.MESSAGE_SET_FOCUSSPLACE).sendToTarget();
        }

    }

    /**
     * Initialize the newest share content list UI and its parameters
     */
    public void initNewestUI() {
        // Newest strip. Its adapter is attached at once; resetLastestData fills it later.
        lastetHorzListView = (HorzListViewInTimeAxis) findViewById(R.id.lastestHorzList);
        lastetHorzListView.setmoveIndex(5, 8);
        lastetHorzListView.setonkeyDispatchFlag(true);
        int mlastGravity = DensityUtil.dip2px(mContext, 15.0f);
        lastetHorzListView.setGravity(mlastGravity);
        lastetHorzListView.setZCamera(-35.0f);
        lastetHorzListView.mFlingRunnable.startUsingDistance(6);
        mLastestAdapter = new LastestAdapter(mContext, lastetHorzListView);
        lastetHorzListView.setAdapter(mLastestAdapter);

        lastetHorzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Data indices 0 and 1 are null placeholders. A click on 1 opens the live window,
                // and only from 2 on does getItem return a ShareContent.
                if (position == 1) {
                    showLiveManageWindow();
                } else {
                    ShareContent uploadContent = (ShareContent) mLastestAdapter.getItem(position);
                    int uploadID = uploadContent.uploadid;
                    boolean ispackage = uploadContent.isPack;
                    String contentName = uploadContent.name;
                    // An unread item logs action 6 and hides its unread badge. The action-6 reply
                    // makes returnTVBoxLogShareContentAction reload favourites.
                    if (!uploadContent.isRead) {
                        apiServices.logTVBoxShareContentAction(MagpieApplication.getSessionID(), 6, uploadID + "",
                                null, contentName, uploadContent.contentType);
                        // 更改最近一发的未读图标
                        mNeverOpenImageView = (ImageView) view.findViewById(R.id.lastest_sharing_gallery_never_open);
                        mNeverOpenImageView.setVisibility(View.GONE);
                    }
                    Intent intent = new Intent();
                    view.requestFocus();
                    lastetHorzListView.setSelection(position);

                    String name = uploadContent.name;
                    String url = uploadContent.URL;
                    int content_type = uploadContent.contentType;
                    int contentCount = 100;
                    boolean isfavourite = uploadContent.isFavorite;
                    String contentID = uploadContent.ID;
                    String type = "lastest";
                    HomeShareConfig.debug(TAG, "initLastestUI:onItemClick, name=" + name);
                    HomeShareConfig.debug(TAG, "initLastestUI:onItemClick, url=" + url);
                    HomeShareConfig.debug(TAG, "initLastestUI:onItemClick, type=" + content_type);

                    // The slide show gets display_mode 2 for packages and 1 for single items, the
                    // upload ID as a string, and a fixed contentCount of 100.
                    intent.putExtra("display_type", 2);
                    if (ispackage) {
                        intent.putExtra("display_mode", 2);
                    } else {
                        intent.putExtra("display_mode", 1);
                    }
                    intent.putExtra("contentType", type);
                    intent.putExtra("uploadId", uploadID + "");
                    intent.putExtra("contentCount", contentCount);
                    intent.setClass(FirstPagectivity.this, SliderShow.class);
                    mContext.startActivity(intent);
                }

            }
        });
    }

    /**
     * Display all live window view and living number function methods
     */
    private void showLiveManageWindow() {
        // Builds a full-screen popup holding a grid of live items. The grid starts empty and is
        // filled when returnTVListHomeUGL posts MESSAGE_UPDATE_LIVE_MANAGE.
        LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
        View header = mLayoutInflater.inflate(R.layout.allcontentpop, null);
        popupWindow = new PopupWindow(findViewById(R.layout.allcontentpop), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        popupWindow.setFocusable(true);
        popupWindow.setContentView(header);

        livingGridView = (MyGridView) header.findViewById(R.id.allcontentgrid);
        TextView textTitle = (TextView)header.findViewById(R.id.pop_date);
        textTitle.setText(R.string.living);
        livingGridView.setFocusableInTouchMode(true);
        livingGridView.setSelector(new BitmapDrawable());
        liveManageAdapter = new LiveManageAdapter(this);
        livingGridView.setAdapter(liveManageAdapter);

        // The selected cell grows to 110% over 500 ms and keeps that size through fillAfter; the
        // previously selected cell shrinks back to 100%.
        livingGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private View preView = null;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    AnimationSet animationSet = new AnimationSet(true);
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(500);
                    animationSet.addAnimation(scaleAnimation);
                    animationSet.setFillAfter(true);
                    view.startAnimation(animationSet);
                    // On the first selection there is no earlier cell, so child 0 is treated as
                    // the previous one.
                    if (preView == null) {
                        preView = parent.getChildAt(0);
                    }

                    if (preView != null) {
                        AnimationSet manimationSet = new AnimationSet(true);
                        ScaleAnimation mscaleAnimation = new ScaleAnimation(1.1f, 1.0f, 1.1f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
                        mscaleAnimation.setDuration(500);
                        manimationSet.addAnimation(mscaleAnimation);
                        manimationSet.setFillAfter(true);
                        preView.startAnimation(manimationSet);
                    }

                    preView = view;

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        livingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences sharedPreferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                String customShareName = sharedPreferences.getString("customShareName", null);

                HomeUGL homeUGL = liveManageAdapter.getItem(position);

                // Fixed ten-slot layout read by LiveActivity: tag, mobile, nickname, access ID,
                // program ID, name, "ip:port", share code, custom share name from "Setting" (null
                // if unset), and play profit as text.
                String[] msgs = new String[10];
                msgs[0] = "UGLStart";
                msgs[1] = homeUGL.mobile;
                msgs[2] = homeUGL.nickName;

                msgs[3] = homeUGL.accessid;
                msgs[4] = homeUGL.programid;
                msgs[5] = homeUGL.uglName;
                msgs[6] = homeUGL.ip + ":" + homeUGL.port;
                msgs[7] = MagpieApplication.getShareCode();
                msgs[8] = customShareName;
                msgs[9] = "" + homeUGL.playProfit;

                Intent intent = new Intent();
                intent.setClass(mContext, LiveActivity.class);
                intent.putExtra("content", msgs);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // 显示PopupWindow
        popupWindow.showAtLocation(llayout,
                Gravity.TOP, 0, 0);
        // Asks for the home live list with arguments 0 and 20. The reply feeds the adapter created
        // just above.
        apiServices.tvBoxLIstHomeUGL(MagpieApplication.getSessionID(), MagpieApplication.getShareCode(), 0, 20);
    }

    /**
     * Initialize the newest share content switch button (newest upload and recently open)
     */
    private void initNewestSwitchButtonUI() {

        // Newest title button. Its focus and click handlers keep the background index, the
        // lastestSwitch order and the strip contents in agreement.
        mLastestRelativeLayout = (RelativeLayout) findViewById(R.id.home_lastest_title);
        mLastestRelativeLayout
                .setBackgroundResource(FirstPageConfig.lastestBoxFocusPicture[lastestBoxFocusPictureIndex]);
        mLastestRelativeLayoutBox = (RelativeLayout) findViewById(R.id.lastest_box);
        mLastestHorzList_box = (RelativeLayout) findViewById(R.id.lastestHorzList_box);
        mLastes_box = (RelativeLayout) findViewById(R.id.lastest_box);
        mLastestRelativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View view, boolean isFocus) {

                setImageForLastest();
                setImageForFavourite();

                // When focused, the title raises its box above the strip and records
                // FOCUS_ON_LASTESTLAYOUT, so resume restores focus to the title.
                if (isFocus) {
                    frameLayout.bringChildToFront(mLastestRelativeLayoutBox);
                    mLastestRelativeLayoutBox.postInvalidate();
                    mLastestRelativeLayout.postInvalidate();
                    focusFlag = FOCUS_ON_LASTESTLAYOUT;
                }
                zoomEffect(view, isFocus);
            }
        });

        mLastestRelativeLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // The click always happens while the title is focused, so the index jumps to that
                // focused image for the new order: 5 for switch 2 and 4 for switch 1.
                if (lastestSwitch == 1) {
                    lastestBoxFocusPictureIndex = 5;
                    lastestSwitch = 2;

                    apiServices.listNewstContent(MagpieApplication.getSessionID(), MagpieApplication.getShareCode(), 1,
                            -1, 0, FirstPageConfig.LATEST_CONTENT_NUMS_TO_SHOW);
                } else {
                    lastestBoxFocusPictureIndex = 4;
                    lastestSwitch = 1;
                    apiServices.listNewstContent(MagpieApplication.getSessionID(), MagpieApplication.getShareCode(), 0,
                            -1, 0, FirstPageConfig.LATEST_CONTENT_NUMS_TO_SHOW);
                }

                mLastestRelativeLayout
                        .setBackgroundResource(FirstPageConfig.lastestBoxFocusPicture[lastestBoxFocusPictureIndex]);

                mLastestRelativeLayout.postInvalidate();
                
                // The list is reset to its first selectable entry. The handler message then sends
                // listNewstContent again with the updated switch, so the request goes out twice
                // and each reply refreshes the strip.
                if (lastetHorzListView.getAdapter() != null) {
                	lastetHorzListView.setSelection(1);
                }
                mHandler2.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_NEWEST_DATA).sendToTarget();
            }
        });
    }

    /**
     * Initialize the favourite share content switch button, which cycles
     * through three list orders
     */
    private void initFavestSwitchButtonUI() {

        // Favourites title button. A click cycles favoriteSwitch and reloads the list; on focus it
        // raises the favourites and reflection boxes.
        mFavRelativeLayoutBox = (RelativeLayout) findViewById(R.id.favourite_box);
        mReflectRelativeLayoutBox = (RelativeLayout) findViewById(R.id.reflect_box);
        mFavRelativeLayout = (RelativeLayout) findViewById(R.id.home_favourite_title);
        mFavouritHorzList_box = (RelativeLayout) findViewById(R.id.favouritHorzList_box);
        mReflecttHorzList_box = (RelativeLayout) findViewById(R.id.reflectHorzList_box);
        mFavRelativeLayout.setBackgroundResource(FirstPageConfig.favouriteBoxFocusPicture[favouriteBoxFocusPictureIndex]);
        mFavRelativeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The new index is 6 + (new switch − 1), the focused image for that order. For
                // example, switch 2 moves to 3 and the index becomes 8.
                if (favoriteSwitch == 1) {
                    favouriteBoxFocusPictureIndex = 7;
                    favoriteSwitch = 2;
                } else if (favoriteSwitch == 2) {
                    favouriteBoxFocusPictureIndex = 8;
                    favoriteSwitch = 3;
                } else if (favoriteSwitch == 3) {
                    favouriteBoxFocusPictureIndex = 6;
                    favoriteSwitch = 1;
                }
                
                // Before the first data arrives the strips have no adapter, so the selection reset
                // is skipped.
                if(favouritHorzListView.getAdapter() != null){
                	 favouritHorzListView.setSelection(1);
                	 reflectHorzListView.setSelection(1);
                };
               
                HomeShareConfig.debug(TAG, "favouriteBoxFocusPictureIndex------------=" + favouriteBoxFocusPictureIndex);
                mFavRelativeLayout
                        .setBackgroundResource(FirstPageConfig.favouriteBoxFocusPicture[favouriteBoxFocusPictureIndex]);
                mFavRelativeLayout.postInvalidate();
                mHandler2.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_FAVOURITE_DATA).sendToTarget();
            }
        });

        mFavRelativeLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean isFocus) {
        		
                setImageForFavourite();
                setImageForLastest();
                if (isFocus) {
                    frameLayout.bringChildToFront(mReflectRelativeLayoutBox);
                    frameLayout.bringChildToFront(mFavRelativeLayoutBox);
                    mReflectRelativeLayoutBox.postInvalidate();
                    mFavRelativeLayoutBox.postInvalidate();
                    mFavRelativeLayout.postInvalidate();
                    focusFlag = FOCUS_ON_FAVOURITELAYOUT;
                }
        		zoomEffect(view, isFocus);
            }
        });
    }
    /**
     * Zero duration with fillAfter makes the scale jump at once and stay: 90% of the view's size,
     * centred, while focused, and back to full size when focus leaves.
     */
    private void zoomEffect(View v, boolean hasfocus) {
		AnimationSet animationSet = new AnimationSet(true);
		AnimationSet manimationSet = new AnimationSet(true);
		if (hasfocus) {
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(0);
			animationSet.addAnimation(scaleAnimation);
			animationSet.setFillAfter(true);
			v.startAnimation(animationSet);
		} else {
			ScaleAnimation mscaleAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			mscaleAnimation.setDuration(0);
			manimationSet.addAnimation(mscaleAnimation);
			manimationSet.setFillAfter(true);
			v.startAnimation(manimationSet);
		}
	}

    /**
     * Initialize member cover flow UI
     * 
     */
    public void initCoverFlowUI() {
        // Member cover flow. Clearing the adapter before setting it resets the view's state before
        // its move and gravity settings apply.
        mcoverFlow = (HorzListViewInTimeAxis) findViewById(R.id.home_member_vPager);
        mMemberAdapter3D = new MemberAdapter3D(this);
        mcoverFlow.setAdapter(null);
        mcoverFlow.setmoveIndex(3, 6);
        mcoverFlow.setonkeyDispatchFlag(true);
        int mCoverGravity = DensityUtil.dip2px(mContext, -8.0f);
        mcoverFlow.setGravity(mCoverGravity);
        mcoverFlow.setAdapter(mMemberAdapter3D);

        mcoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JoinedMember joinedMember = (JoinedMember) mMemberAdapter3D.getItem(position);
                // Reads as (logged in and the member has shared content) or the member has unread
                // content. An unread member always opens, even with no login flag.
                if (((MagpieApplication) getApplicationContext()).loginFlag && joinedMember.shareContentCount != 0
                        || joinedMember.hasUnreadContent) {
                    apiServices.logTVBoxShareContentAction(MagpieApplication.getSessionID(), 8, joinedMember.mobileNumber,
                            null, null, 0);

                    nickName = joinedMember.nickName;
                    imageURL = joinedMember.imageURL;
                    mobileNumber = joinedMember.mobileNumber;
                    // Hides the badge and clears the flag on the model, so a later
                    // notifyDataSetChanged does not bring the badge back.
                    view.findViewById(R.id.unReadimage).setVisibility(View.INVISIBLE);
                    joinedMember.hasUnreadContent = false;
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();

                    bundle.putString("nickName", nickName);
                    bundle.putString("imageURL", imageURL);
                    bundle.putString("shareCode", MagpieApplication.getShareCode());
                    bundle.putString("sessionID", MagpieApplication.getSessionID());
                    bundle.putString("mobileNumber", mobileNumber);
                    // 将上面包好的数据提交给Intent
                    intent.putExtras(bundle);
                    intent.setClass(mContext, MemberHomePage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // 启动子Activity
                    mContext.startActivity(intent);

                } else {
                    // The toast is posted through the view's queue instead of being shown inside
                    // the click callback.
                    mcoverFlow.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(FirstPagectivity.this, R.string.no_share_package, Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        });

    }

    /**
     * Initialize the favourite share content list UI and its parameters
     */

    public void initFavouritUI() {
        // Favourites strip. Its adapter stays null until resetFavouriteData attaches one.
        favouritHorzListView = (HorzListViewInTimeAxis) findViewById(R.id.favouritHorzList);
        mFavouriteAdapter = new FavouriteAdapter(mContext, favouritHorzListView);
        favouritHorzListView.setmoveIndex(5, 8);
        favouritHorzListView.setonkeyDispatchFlag(true);
        int mfavGravity = DensityUtil.dip2px(mContext, 180.0f);
        favouritHorzListView.setGravity(mfavGravity);
        favouritHorzListView.setZCamera(-35.0f);
        favouritHorzListView.mFlingRunnable.startUsingDistance(6);
        favouritHorzListView.setAdapter(null);
        favouritHorzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
                // Position 0 is the null placeholder, so clicks on it do nothing.
                if (position != 0) {
                    UnionContentPackage favSelectedContent = (UnionContentPackage) mFavouriteAdapter.getItem(position);
                    String type = "favourite";
                    int contentCount = 100;
                    Intent intent = new Intent();
                    String contentID = null;
                    // Packages open by package ID with their own size as contentCount. Single
                    // items pass their URL and metadata with display_mode 0.
                    if (favSelectedContent.isPackageType) {
                        contentID = favSelectedContent.sPackage.ID;
                        String packageName = favSelectedContent.sPackage.packageName;
                        contentCount = favSelectedContent.sPackage.contentSize;
                        intent.putExtra("display_mode", 2);
                        intent.putExtra("contentType", type);
                        intent.putExtra("packageID", contentID);
                        intent.putExtra("contentCount", contentCount);
                        intent.setClass(FirstPagectivity.this, SliderShow.class);
                        mContext.startActivity(intent);
                    } else {
                        contentID = favSelectedContent.sContent.ID;
                        int content_type = favSelectedContent.sContent.contentType;
                        String url = favSelectedContent.sContent.URL;
                        String name = favSelectedContent.sContent.name;
                        String thumb = favSelectedContent.sContent.thumbURL;
                        String creator = favSelectedContent.sContent.creator;
                        String uploadTime = favSelectedContent.sContent.uploadTime;
                        intent.putExtra("FromClass", "newestPage");
                        intent.putExtra("display_mode", 0);
                        intent.putExtra("contentType", content_type);
                        intent.putExtra("title", name);
                        intent.putExtra("url", url);
                        intent.putExtra("isfavourite", true);
                        intent.putExtra("ID", contentID);
                        intent.putExtra("type", type);
                        intent.putExtra("thumbURL", thumb);
                        intent.putExtra("creator", creator);
                        intent.putExtra("uploadTime", uploadTime);
                        intent.setClass(FirstPagectivity.this, SliderShow.class);
                        mContext.startActivity(intent);
                    }

                }

            }

        });

    }

    /**
     * Dismiss loading progress bar
     */
    public void dismissProgressbar() {
        // Dismisses and drops the reference, so a repeat call finds null and does nothing.
        if (progDialog != null) {
            progDialog.dismiss();
            progDialog = null;
        }
    }

    /**
     * Show loading progress bar
     */
    public void showLoadingProgressbar() {
        // Any spinner already showing is closed first, so at most one is on screen.
        if (progDialog != null) {
            progDialog.dismiss();
            progDialog = null;
        }
        progDialog = new ProgressDialog(mContext);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setMessage(mContext.getResources().getString(R.string.downloading));
        progDialog.show();
    }

    /**
     * Show loading alert dialog
     */
    public void showmLoadingAlertDialog() {
        HomeShareConfig.debug(TAG, "showmLoadingAlertDialog");
        // Replaces any earlier error dialog, so repeated load failures never stack dialogs.
        if (mLoadingAlertDialog != null) {
            mLoadingAlertDialog.dismiss();
            mLoadingAlertDialog = null;
        }
        mLoadingAlertDialog = getAlertDialog(mContext);
        mLoadingAlertDialog.show();
    }

    /**
     * Remove the contents with the given ID from the list
     */
    private void deleteContentByID(String uniqueID, List<ShareContent> contentList) {
        // Removing through the iterator lets entries go while iterating; every entry with a
        // matching ID is removed, not only the first.
        for (Iterator<ShareContent> it = contentList.listIterator(); it.hasNext();) {
            // Knock out the content with the matching ID
            ShareContent shareContent = it.next();
            if (shareContent.ID.equals(uniqueID)) {
                it.remove();
            }
        }
    }

    /**
     * Set the favourite flag of every content item in the list
     * @param add the favourite flag to set
     */
    private void addDeleteFavorite(String uniqueID, List<ShareContent> uploadContentList, boolean add) {
        for (ShareContent shareContent : uploadContentList) {
            shareContent.isFavorite = add;
        }
    }

    /**
     * Build the network error dialog with confirm and cancel buttons
     */
    private AlertDialog getAlertDialog(Context context) {
        // Both buttons have empty listeners; an AlertDialog button dismisses the dialog on its
        // own, so each just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(mContext.getResources().getString(R.string.network_error_1));
        builder.setPositiveButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(mContext.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        return builder.create();

    }

    /**
     * Get current time
     * @return current time string
     */
    public String getCurrentTime() {
        String time = "";
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        int millisecond = c.get(Calendar.MILLISECOND);
        // Only hour and minute are joined, without zero padding; 9:05 gives "9:5".
        time += hour;
        time += ":";
        time += minute;
        return time;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // umeng analytic
        if (isAnalyze) {
            MobclickAgent.onPause(FirstPagectivity.this);
        }

        // Clears the settings mark on leaving. Once focus is restored after resume, the handler
        // sets it again with a delay.
        otherButton.setSelected(false);
        HomeShareConfig.debug(TAG, "onPause-----otherButton.isSelected()------" + otherButton.isSelected());
    }

    /**
     * Routes the toast through runOnUiThread, so it is always shown on the UI thread whichever
     * thread calls this.
     */
    public void handleMagpieErrorMSG(final MagpieErrorToast errorToast, final int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                errorToast.showToastFromError(errorCode);
            }
        });

    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed result of the ODVLL request starts the tunnel through the static
        // odvllServices.
        if (resultCode == RESULT_OK && requestCode == ODVLLServices.REQUEST_CODE) {

            HomeShareConfig.e(TAG, "FirstPagectivity onActivityResult");
            odvllServices.runInTask(ODVLLServices.METHOD_STARTOPENVPN);

        }
    }

    /**
     * Update version dialog
     */
    public void versionUpdateDialog(boolean ifHasUpdateVersion) {

        // The dialog is built on the UI thread; confirming opens the download address in whatever
        // app handles it.
        if (ifHasUpdateVersion) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    CustomDialog cd = new CustomDialog(FirstPagectivity.this, null, null);
                    cd.ShowDialogType(CustomDialog.VERSION_UPGRADE_DIALOG);

                    cd.setCustomDialogCallback(new CustomDialog.CustomDialogCallback() {
                        @Override
                        public void onConfirm() {

                            // startActivity throws when no app can handle the address, so the
                            // failure turns into a toast.
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri content_url = Uri.parse("http://download.example:7050/tvbox_app.apk");
                                intent.setData(content_url);
                                startActivity(intent);
                            } catch (Exception e) {
                                Toast.makeText(getApplicationContext(),
                                        getApplication().getString(R.string.can_not_open_url), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                        @Override
                        public void onCancel() {

                           
                        }
                    });

                }
            });

        }

    }

    /**
     * Set if should classify as the first access application
     */
    private void setFirstAccessFlag() {

        // Writes access=false to the package-named preferences on every creation of this screen.
        SharedPreferences mPreferences = getSharedPreferences("com.lantaria.homeshare.box", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean("access", false);
        editor.commit();
    }

    /**
     * Back and Escape keys show the exit prompt dialog
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Back and Escape never close the screen directly; they open the exit prompt. All other
        // keys go to the base class.
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                showpromptDialog();
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;

    }

    /**
     * Show prompt dialog
     */
    private void showpromptDialog() {
        // Size is 32.4% × 54.4% of the screen; for example, 1920×1080 gives 622×587. The content
        // view and window size are applied after show().
        Window dialogWindow = exitHintAlertDialog.getWindow();
        int widthScreen = (int) (MagpieApplication.getScreenSize().x * 0.324);
        int heightScreen = (int) (MagpieApplication.getScreenSize().y * 0.544);
        exitHintAlertDialog.show();
        exitHintAlertDialog.setContentView(dialogContentView);
        dialogWindow.setLayout(widthScreen, heightScreen);
    }

    /**
     * Initialize exit application prompt dialog
     */
    private void initpromptDialog() {
        // Built once during initUI and reused on each Back press. Yes finishes the activity and No
        // only dismisses.
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        exitHintAlertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.fmdialog)).create();
        exitHintAlertDialog.setCanceledOnTouchOutside(false);
        dialogContentView = inflater.inflate(R.layout.dialog_alipay_cancle, null);
        TextView titleText = (TextView) dialogContentView.findViewById(R.id.dialog_title);
        titleText.setText(R.string.exit_hint);
        TextView hintText = (TextView) dialogContentView.findViewById(R.id.hint);
        hintText.setText(R.string.firstpage_exit_hint);
        Button confirmButton = (Button) dialogContentView.findViewById(R.id.dialog_button_yes);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        Button cancelButton = (Button) dialogContentView.findViewById(R.id.dialog_button_no);
        cancelButton.setOnClickListener(new View.OnClickListener() {           
            @Override
            public void onClick(View arg0) {
                exitHintAlertDialog.dismiss();
            }
        });
    }

    
    /**
     * API reply handlers. Each one checks the error code, stores the data in an activity field and
     * posts to mHandler2 instead of touching views directly.
     */
    class FirstPageAPIInstance extends APIInterfaceInstance {

        @Override
        public void ReturnTVBoxGetMyProducts(ResponseGetMyProductInstancs mResponseGetMyProduct) {
            String avaliableTime = null;
            // Uses only the first product entry when the list is non-empty; otherwise the time
            // stays null.
            if (mResponseGetMyProduct.errorCode.subCode == 0) {
                List<ODVLLInfo> odvllInfoList = mResponseGetMyProduct.odvllInfoList;
                if (odvllInfoList != null && odvllInfoList.size() > 0) {
                    ODVLLInfo odvllInfo = odvllInfoList.get(0);
                    avaliableTime = odvllInfo.avaliableTime;
                }

            }
            HomeShareConfig.debug(TAG, "the odvll avaliable time is " + avaliableTime);
            if (!FactoryModeData.Default_ODVLL_UGL.equals("off")) {
                mHandler2.obtainMessage(FirstPageConfig.MESSAGE_UPDATE_ODVLL_INFO, avaliableTime).sendToTarget();
            }

        }

        @Override
        public void returnGetODVLLInfo(ResponseGetODVLLInfo mResponseGetODVLLInfo) {

            // Replies with a non-zero subCode are ignored entirely, so the time text and the saved
            // tunnel settings keep their earlier values.
            if (mResponseGetODVLLInfo.errorCode.subCode == 0) {
                long avaliableTime = mResponseGetODVLLInfo.availableTime;
                mHandler2.obtainMessage(FirstPageConfig.MESSAGE_UPDATE_ODVLL_INFO, avaliableTime).sendToTarget();

                HomeShareConfig.e(TAG,
                        "FirstPage ip = " + mResponseGetODVLLInfo.ip + "; pingTestMax = "
                                + mResponseGetODVLLInfo.pingTestMax + "; packetLostRate = "
                                + mResponseGetODVLLInfo.packetLostRate + "; pingMinAvgTime = "
                                + mResponseGetODVLLInfo.pingMinAvgTime + "; totalConnectionTimeOut = "
                                + mResponseGetODVLLInfo.totalConnectionTimeOut);
                    // test vll speed
                    String magpie_result = "{" + "\"account\":" + "\"" + mResponseGetODVLLInfo.vlluserid + "\"" + "," 
                                    + "\"accessid\":" + "\"" + mResponseGetODVLLInfo.accessid + "\"" + "," 
                                    + "\"accesskey\":" + "\"" + mResponseGetODVLLInfo.accessKey + "\"" + "}";
                    try {
                        // Builds the speed-test credentials from three reply fields. If parsing
                        // fails, vllId keeps its previous value.
                        vllId = new JSONObject(magpie_result);
					} catch (JSONException e) {
						e.printStackTrace();
					}
                    JSONObject speedresult = vllApi.getTestSpeedInfo(vllId);
                    HomeShareConfig.e(TAG, "FirstPage speedresult =" + speedresult);

                    SharedPreferences vllPreferences = getSharedPreferences(
                                "odvll", Context.MODE_PRIVATE);
                    SharedPreferences.Editor preferencesEditor = vllPreferences.edit();
                    String ip = null;
                    // Prefers the "upload_server" from the speed test. With no result or no such
                    // key, the IP from the reply is stored instead.
                    if (speedresult != null) {
						try {
							ip = speedresult.getString("upload_server");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
                    if (ip != null) {
                    	preferencesEditor.putString("ip", ip);
					} else {
						preferencesEditor.putString("ip", mResponseGetODVLLInfo.ip);
					}
                    // The ping and timeout limits are saved beside the IP in the "odvll"
                    // preferences for use elsewhere.
                    preferencesEditor.putInt("pingTestMax", mResponseGetODVLLInfo.pingTestMax);
                    preferencesEditor.putInt("packetLostRate", mResponseGetODVLLInfo.packetLostRate);
                    preferencesEditor.putInt("pingMinAvgTime", mResponseGetODVLLInfo.pingMinAvgTime);
                    preferencesEditor.putInt("totalConnectionTimeOut", mResponseGetODVLLInfo.totalConnectionTimeOut);
                    preferencesEditor.commit();
                
            }

        }

        @Override
        public void returnListNewestContent(ResponseListNewestContent mResponseListNewestContent) {
            if (mResponseListNewestContent.errorCode.type == 0) {

                // Two leading nulls are always inserted, so the strip has at least two entries and
                // real items start at index 2. The update is posted even when the server list is
                // empty.
                mReLaShareContentInfo = new ArrayList<ShareContent>();
                mReLaShareContentInfo.add(0,null);
                mReLaShareContentInfo.add(1,null);
                if (mResponseListNewestContent != null && mResponseListNewestContent.shareContentList != null
                        && mResponseListNewestContent.shareContentList.size() != 0) {

                    mReLaShareContentInfo.addAll(mResponseListNewestContent.shareContentList);

                }
                mHandler2.obtainMessage(FirstPageConfig.MESSAGE_UPDATE_NESTEST_DATA).sendToTarget();
            }

        }


        @Override
        public void returnListHomeShareMember(ResponseListHomeShareMembers mListHomeShareMembers) {
            int errorCode = mListHomeShareMembers.errorCode.subCode;
            if (mListHomeShareMembers.errorCode.type == 0) {

                // Stores the server's list in the static field and appends the null placeholder
                // that the cover-flow limits and the unread loop rely on.
                FirstPagectivity.joinedMemberList = mListHomeShareMembers.joinedMemberList;

                if (joinedMemberList != null) {
                    joinedMemberList.add(null);
                    mHandler2.obtainMessage(FirstPageConfig.MESSAGE_UPDATE_MEMBER_DATA).sendToTarget();
                }

            } else {

                handleMagpieErrorMSG(errorToast, errorCode);
                // After showing the error toast, subCode 5 triggers reLogin; on success the member
                // request is repeated with the new session.
                if (errorCode == 5 && reLogin()) {
                    listMembers(MagpieApplication.getSessionID());
                }

            }
        }

        @Override
        public void returnTVBoxListFavorite(ResponseTVBoxListFavority mListTVBoxFavority) {

            int errorCode = mListTVBoxFavority.errorCode.subCode;
            if (mListTVBoxFavority.errorCode.type == 0) {
                // Reset to null first, so an empty reply clears the strip instead of leaving old
                // data.
                mReFaShareContentInfo = null;
                if (mListTVBoxFavority.unionContentPackageList != null
                        && mListTVBoxFavority.unionContentPackageList.size() != 0) {
                    mReFaShareContentInfo = (ArrayList<UnionContentPackage>) mListTVBoxFavority.unionContentPackageList;

                }
                
                if (mReFaShareContentInfo != null) {
                    HomeShareConfig.debug(TAG, "mReFaShareContentInfo---------=" + mReFaShareContentInfo);
                    // Orders 2 and 3 reverse the server list. The null placeholder is added after
                    // reversing, so it stays at index 0.
                    if (favoriteSwitch != 1) {
                        Collections.reverse(mReFaShareContentInfo);
                    }
                    mReFaShareContentInfo.add(0,null);
                }
                mHandler2.obtainMessage(FirstPageConfig.MESSAGE_UPDATE_FAVOURITE_DATA).sendToTarget();
            } else {
                handleMagpieErrorMSG(errorToast, errorCode);
                // Same retry rule as the member list: subCode 5 with a successful reLogin repeats
                // the favourites request with the new session.
                if (errorCode == 5 && reLogin()) {
                    listFavoriteShareContents(MagpieApplication.getSessionID());
                }

            }

        }

        @Override
        public void returnGetHomeShareInfo(ResponseGetHomeShareInfo mHomeShareInfo) {

            HomeShareConfig.debug(TAG, " mHomeShareInfo.creator---" + mHomeShareInfo.creator);

            if (mHomeShareInfo.errorCode.subCode == 0) {
                if (mHomeShareInfo != null) {

                    SharedPreferences spPreferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = spPreferences.edit();
                    String nickName = null;
                    // The creator's nickname is the one whose mobile number equals creator; with
                    // no match, null is saved, and with several the last wins.
                    for (JoinedMember joinedMember : mHomeShareInfo.joinedMemberList) {

                        if (joinedMember.mobileNumber.equals(mHomeShareInfo.creator)) {
                            nickName = joinedMember.nickName;
                        }
                        HomeShareConfig.debug(TAG, " joinedMember.nickName---" + joinedMember.nickName);
                    }
                    editor.putString("nickName", nickName);
                    editor.putString("phoneNum", mHomeShareInfo.creator);
                    editor.putString("customShareName", mHomeShareInfo.customShareName);
                    // The photo address is the head-image server followed by "/UserPhotos/", the
                    // creator's number and ".jpg".
                    String photoUrl = FactoryModeData.getHeadImageServer(FirstPagectivity.this) + "/UserPhotos/"
                            + mHomeShareInfo.creator + ".jpg";
                    editor.putString("photoUrl", photoUrl);
                    editor.commit();
                }
            }
            super.returnGetHomeShareInfo(mHomeShareInfo);
        }

        @Override
        public void returnTVListHomeUGL(ResponseListHomeUGL mResponseListHomeUGL) {

            if (mResponseListHomeUGL.errorCode.type == 0) {

                mReHomeUGLs = new ArrayList<HomeUGL>();

                // An empty or missing list still posts the update, with an empty list.
                if (mResponseListHomeUGL != null && mResponseListHomeUGL.homeUGList != null) {
                    mReHomeUGLs.addAll(mResponseListHomeUGL.homeUGList);
                }
                mHandler2.obtainMessage(FirstPageConfig.MESSAGE_UPDATE_LIVE_MANAGE).sendToTarget();
            }
        }

        @Override
        public void returnTVBoxLogShareContentAction(ResponseErrorCode mResponseErrorCode, String contentID,
                String locataion, int actionType) {
            // Only action 6 triggers the reload, and it reloads favourites; other logged actions
            // change nothing here.
            if (mResponseErrorCode.errorCode.type == 0 && actionType == 6) {
                mHandler2.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_FAVOURITE_DATA).sendToTarget();
            }

        }

    }

}
