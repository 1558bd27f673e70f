/*
 * Runs a three-page guide screen that shows the box's share code as text and QR images and plays
 * one narration clip per page. onCreate wires the API callback, publishes the static handler,
 * registers the push receiver, builds the page views and then the pager, and starts the first
 * clip. While no left or right key has been pressed, each finished clip starts the next one and
 * turns the pager to its page. After such a key press, a page that comes to rest replays its own
 * clip instead. Push messages of the create type open a confirm dialog whose answer is sent back
 * through APIServices.
 */
package com.lantaria.homeshare.box;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.homeshare.utils.APIInterfaceInstance;
import com.lantaria.homeshare.utils.APIServices;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.magpie.module.ResponseErrorCode;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends FactoryBaseActivity implements
        ViewPager.OnPageChangeListener {

    private ViewPager guideViewPager;
    private int currentItem = 0;
    private GuidePageAdapter guidePageAdapter;
    private List<View> guideViews = new ArrayList<View>();
    private View guideOneView;
    private View guideTwoView;
    private View guideThreeView;
    private ImageView qrCodeImg1, qrCodeImg2, qrCodeImg3;
    private TextView shareCodeTextView1, shareCodeTextView2,
            shareCodeTextView3;
    private ImageView shareCodeImg1, shareCodeImg2, shareCodeImg3;
    private LayoutInflater mInflater;
    /**
     * Static so other screens can post CLOSE_GUIDE_ACTIVITY to this activity; it points at the
     * instance's handler from onCreate on and is cleared in onDestroy, so callers must null-check
     * it.
     */
    public static Handler guideActivityHandler;
    private FixedSpeedScroller mScroller;
    /**
     * Passed to the custom scroller as its duration; with 0, page changes made by setCurrentItem
     * or keys jump with no visible slide.
     */
    private static final int mduration = 0; // 这里修改页面动画的时间
    private static String TAG = "GuideActivity";
    private BroadcastReceiver receiver = null;
    private APIServices apiServices;
    private ApiInstance apiInstance;
    public static final int CLOSE_GUIDE_ACTIVITY = 1;
    public static final int CREATE_DELETE_ERROR = 2;
    private String shareCode;
    /**
     * Gates the MobclickAgent onResume/onPause pair; both calls read the same flag, so they always
     * stay paired.
     */
    private Boolean isAnalyze = true;
    public static final String HOMESHARE_CREATE = "HomeShareCreate";
    public MediaPlayer mMediaPlayer = null;
    /**
     * Flips to true on the first left or right key and never resets; it switches the narration
     * from auto-advance mode to per-page replay mode.
     */
    private Boolean PressKey = false;

    /**
     * At most one confirm dialog is kept; a new push dismisses the old one before replacing it.
     */
    private CustomDialog customDialog;

    /**
     * Order matters: the share code must be read before the pages are built, the page list must be
     * filled before initView hands it to the adapter, and the handler must be published before the
     * receiver can raise dialogs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_activity);
        mInflater = getLayoutInflater();
        Intent intent = getIntent();
        factoryFlag = true;
        apiServices = new APIServices();
        apiInstance = new ApiInstance();
        apiServices.setAPIInterface(apiInstance);
        shareCode = intent.getStringExtra("shareCode");
        guideActivityHandler = handler;
        registerBroadCastReceiver();
        initViewsForViewPage();
        initView();
        mMediaPlayer = new MediaPlayer();
        playRawMusic(R.raw.audioguide1);
    }

    /**
     * Receives the result of createTVBoxConfirmHomeShare and turns one error case into a toast on
     * the UI thread through the handler.
     */
    private class ApiInstance extends APIInterfaceInstance {

        @Override
        public void returnTVBoxConfirmHomeShareCreate(
                ResponseErrorCode mResponseErrorCode,
                boolean confirmReturn) {
            // Only subCode 156 is acted on. The toast is raised only when the request being
            // answered was a confirm (true); a declined request is just logged.
            if (mResponseErrorCode.errorCode.subCode == 156) {
                if (handler != null && confirmReturn) {
                    handler.obtainMessage(CREATE_DELETE_ERROR).sendToTarget();
                }
                HomeShareConfig.debug(TAG,
                        mResponseErrorCode.errorCode.Description);
            }
        }
    }

    /**
     * Binds the prebuilt page views to the pager and swaps in a scroller with a fixed duration.
     */
    private void initView() {
        guideViewPager = (ViewPager) findViewById(R.id.indicateViewPage);
        guidePageAdapter = new GuidePageAdapter(guideViews);
        guideViewPager.setAdapter(guidePageAdapter);
        guideViewPager.setOnPageChangeListener(this);
        
        // A limit of 2 on either side keeps all three pages alive, so their QR bitmaps are not
        // rebuilt when the user pages back and forth.
        guideViewPager.setOffscreenPageLimit(2);//设置缓存预加载

        // Custom duration
        mScroller = new FixedSpeedScroller(this, new AccelerateInterpolator());
        mScroller.setmDuration(mduration);
        // Set field to ViewPager
        try {
            // Replaces the pager's private scroller by reflection. Any failure is only printed,
            // and the pager keeps its default scroll timing.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mField.set(guideViewPager, mScroller);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the three pages in the same way: a fixed QR image, the share code as text, and a QR
     * of the share code with an appended resource string. The order they are added (0, 1, 2) is
     * the page index that the audio logic relies on.
     */
    private void initViewsForViewPage() {
        // 各个自定义页面也可以单独写成一个类进行管理，尤其当页面内容复杂时，方便逻辑管理。
        String shareCode_String = shareCode
                + getApplicationContext().getString(R.string.qrcode_add_string);
        guideOneView = mInflater.inflate(R.layout.first_guide, null);
        qrCodeImg1 = (ImageView) guideOneView.findViewById(R.id.qrcode_img1);
        new Qrcode_img(this, qrCodeImg1,
                "http://app.qrcode-host.example:7056/changeAddress/qrcode.action")
                .encodeResult();
        shareCodeTextView1 = (TextView) guideOneView
                .findViewById(R.id.shareCode1);
        shareCodeTextView1.setText(shareCode);
        shareCodeImg1 = (ImageView) guideOneView
                .findViewById(R.id.shareCode_QR1);
        new Qrcode_img(this, shareCodeImg1, shareCode_String).encodeResult();

        guideTwoView = mInflater.inflate(R.layout.second_guide, null);
        qrCodeImg2 = (ImageView) guideTwoView.findViewById(R.id.qrcode_img2);
        new Qrcode_img(this, qrCodeImg2,
                "http://app.qrcode-host.example:7056/changeAddress/qrcode.action")
                .encodeResult();
        shareCodeTextView2 = (TextView) guideTwoView
                .findViewById(R.id.shareCode2);
        shareCodeTextView2.setText(shareCode);
        shareCodeImg2 = (ImageView) guideTwoView
                .findViewById(R.id.shareCode_QR2);
        new Qrcode_img(this, shareCodeImg2, shareCode_String).encodeResult();

        guideThreeView = mInflater.inflate(R.layout.third_guide, null);
        qrCodeImg3 = (ImageView) guideThreeView.findViewById(R.id.qrcode_img3);
        new Qrcode_img(this, qrCodeImg3,
                "http://app.qrcode-host.example:7056/changeAddress/qrcode.action")
                .encodeResult();
        shareCodeTextView3 = (TextView) guideThreeView
                .findViewById(R.id.shareCode3);
        shareCodeTextView3.setText(shareCode);
        shareCodeImg3 = (ImageView) guideThreeView
                .findViewById(R.id.shareCode_QR3);
        new Qrcode_img(this, shareCodeImg3, shareCode_String).encodeResult();

        guideViews.add(guideOneView);
        guideViews.add(guideTwoView);
        guideViews.add(guideThreeView);

    }

    /**
     * Registers at most once, guarded by the null check, and unregisters in onDestroy; every
     * create-type push then shows a confirm dialog unless disturb mode is on.
     */
    private void registerBroadCastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lantaria.magpie.pushMessage");
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String message[] = intent
                            .getStringArrayExtra(PUSH_CONTENT);
                    SharedPreferences mSharedPreferences = getSharedPreferences(
                            "Setting", Context.MODE_PRIVATE);
                    Boolean disturb_flag = mSharedPreferences.getBoolean(
                            "DisturbMode", false);
                    // Slot 0 must name the create action, case-insensitively; slots 1 to 3 carry
                    // phone number, nickname and share code, and anything shorter or null is
                    // ignored.
                    if (message != null && message.length > 4
                            && HOMESHARE_CREATE.equalsIgnoreCase(message[0])) {
                        String phoneNum = message[1];
                        String nickName = message[2];
                        final String shareCode = message[3];
                        HomeShareConfig.debug(TAG, "message---------" + message);

                        // In disturb mode no dialog is shown and no answer is sent back for that
                        // request.
                        if (!disturb_flag) {
                            if (customDialog != null
                                    && customDialog.dialog.isShowing()) {
                                customDialog.DialogCancle();
                            }
                            customDialog = new CustomDialog(
                                    GuideActivity.this, nickName,
                                    phoneNum);
                            customDialog.ShowDialogType(CustomDialog.CREATE_HOMESHARE_CONFIRM);
                            customDialog.dialog
                                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(
                                                DialogInterface dialog,
                                                int keyCode, KeyEvent event) {
                                            // Back on key-down declines the request; the listener
                                            // returns false so the dialog still goes on to handle
                                            // Back itself.
                                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                                if (KeyEvent.KEYCODE_BACK == keyCode) {
                                                    apiServices
                                                            .createTVBoxConfirmHomeShare(
                                                                    shareCode,
                                                                    false);
                                                }
                                            }
                                            return false;
                                        }
                                    });
                            customDialog
                                    .setCustomDialogCallback(new CustomDialog.CustomDialogCallback() {

                                        // Confirm dismisses first and then sends true; cancel
                                        // sends false and then dismisses. Both clear the field so
                                        // the next push starts fresh.
                                        @Override
                                        public void onConfirm() {
                                            customDialog.DialogCancle();
                                            customDialog = null;
                                            apiServices
                                                    .createTVBoxConfirmHomeShare(
                                                            shareCode, true);
                                        }

                                        @Override
                                        public void onCancel() {
                                            apiServices
                                                    .createTVBoxConfirmHomeShare(
                                                            shareCode, false);
                                            customDialog.DialogCancle();
                                            customDialog = null;
                                        }
                                    });
                        }
                    }
                }
            };
            // Only senders holding this permission can deliver the push action to this receiver.
            registerReceiver(receiver, intentFilter, "com.lantaria.homeshare.box.permission.PUSH_MESSAGE", null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAnalyze) {
            MobclickAgent.onResume(this);
        }
        // Resumes narration paused in onPause; the null check covers the state after stopMusicPlay
        // has released and cleared the player.
        if(mMediaPlayer != null && !mMediaPlayer.isPlaying()){
            mMediaPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isAnalyze) {
            MobclickAgent.onPause(this);
        }
        if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver, drops the static handler so no more messages reach a finished
        // activity, then stops and releases the player before the superclass teardown.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        guideActivityHandler = null;
        if(mMediaPlayer != null) {
            if(mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        mMediaPlayer = null; 
        super.onDestroy();
    }

    /**
     * Only records that the user navigated by key; the event is always passed on so the pager
     * still turns pages.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Handle menu
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            PressKey = true;
            HomeShareConfig.debug("tester", "keyEvent----true");
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            PressKey = true;
            break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
        case ViewPager.SCROLL_STATE_DRAGGING:
            // 你可以在这个瞬间添加一些动画、声音、动作....
            break;

        case ViewPager.SCROLL_STATE_SETTLING:
            // 这个是页面落定的那一刹那 就好像手拽住一块磁石拖向另一个磁石一般
            break;

        // When paging settles, the current page picks the clip: 0 plays audioguide1, 2 plays
        // audioguide3, and any other index plays audioguide2, but only once a key has been
        // pressed, so auto-advance does not replay clips itself.
        case ViewPager.SCROLL_STATE_IDLE:
            // 页面已经切换好了，不再有任何动画后续了
            switch (guideViewPager.getCurrentItem()) {
            case 0:
                if(PressKey)
                    playRawMusic(R.raw.audioguide1);
                break;
            case 2:
                if(PressKey)
                    playRawMusic(R.raw.audioguide3);
                break;
            default:
                if(PressKey)
                    playRawMusic(R.raw.audioguide2);
                break;
            }
            break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        HomeShareConfig.debug(TAG, "onPageScrolled arg0 is" + position
                + "the arg2 is " + positionOffsetPixels);
        // 页面滚动时回调，只要页面滚动就一直回调
    }

    @Override
    public void onPageSelected(int position) {
        // 页面切换完成的回调

    }

    /**
     * Returns true without dispatching, so every touch is swallowed and the screen responds only
     * to keys and the auto-advance.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Each call releases the current player and creates a fresh one for the given raw clip. On
     * completion, the path argument chains guide1 to guide2 (page 1) to guide3 (page 2), and the
     * chain ends after guide3.
     */
    private void playRawMusic(final int path) {
        if(mMediaPlayer == null){
            mMediaPlayer = new MediaPlayer();
        }
        mMediaPlayer.release();
        mMediaPlayer = MediaPlayer.create(this, path);
        mMediaPlayer.start();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Once a key has been pressed, finishing any clip ends playback instead of
                // advancing pages.
                if(PressKey)
                    stopMusicPlay();
                else {
                    // 自动播放下一段语音并翻到对应页面
                    if(path == R.raw.audioguide1) {
                        playRawMusic(R.raw.audioguide2);
                        guideViewPager.setCurrentItem(1);
                    }else if(path == R.raw.audioguide2) {
                        playRawMusic(R.raw.audioguide3);
                        guideViewPager.setCurrentItem(2);
                    }else {
                        stopMusicPlay();
                    }

                }

            }
        });
    }

    /**
     * Leaves mMediaPlayer null, which onResume, onPause and onDestroy each check; the next
     * playRawMusic call creates a new player.
     */
    private void stopMusicPlay() {
        if(mMediaPlayer != null) {
            if(mMediaPlayer.isPlaying())
                mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }



    private static final String PUSH_CONTENT = "push_command_content";

    /**
     * Runs on the thread that created the activity; CLOSE_GUIDE_ACTIVITY finishes the screen, and
     * CREATE_DELETE_ERROR shows the error toast raised by ApiInstance.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CLOSE_GUIDE_ACTIVITY:
                finish();
                break;
            case CREATE_DELETE_ERROR:
                Toast.makeText(GuideActivity.this,
                        getString(R.string.create_delete_error),
                        Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }

        }
    };
}
