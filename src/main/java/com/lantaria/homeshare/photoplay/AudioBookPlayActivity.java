/*
 * Plays an audiobook as a still image with sound, either from a folder already on disk or after
 * downloading and unpacking it. onResume calls playAudioBook, which looks up a local folder by a
 * key built from the intent's url. If the folder and its 1.kyr image exist, the image is shown and
 * the audio plays on a background thread; otherwise AudioBookDownLoad runs and reports back
 * through handler, and an unzip broadcast later starts the same image-and-audio step. While audio
 * plays, DelayThread sends handler a timing message every 300 ms to refresh the elapsed/total text
 * in a bottom popup, which hides itself 3 s after each key press. In slideshow mode the parent
 * SliderShow is told when playback ends or fails.
 */
package com.lantaria.homeshare.photoplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.box.SetBackgroundImage;
import com.lantaria.homeshare.box.SliderShow;
import com.lantaria.homeshare.utils.BitmapUtil;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioBookPlayActivity extends Activity {

	/**
	 * Runs while playFlag is true, sleeping the given delay and then asking handler to refresh the
	 * time text; clearing playFlag ends the loop after the current sleep.
	 */
	public class DelayThread extends Thread {
		int milliseconds;

		public DelayThread(int delayMillis) {
			milliseconds = delayMillis;
		}

		@Override
		public void run() {
			// playFlag is volatile: read on this thread and written on the UI thread.
			while (playFlag) {
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// handler is copied to a local first, because onDestroy sets it to null on the UI
				// thread between the check and the send.
				Handler h = handler;
				if (h != null)
					h.sendEmptyMessage(MESSAGE_UPDATE_AUDIO_DISPLAY_INFOMATION);
			}

		}
	}

	private final String TAG = AudioBookPlayActivity.class.getSimpleName();

	public static final int MESSAGE_UPDATE_AUDIOBOOK_DISPLAY_INFOMATION = 0;
	public static final int MESSAGE_START_AUDIOBOOK_DISPLAY = 1;// 开始显示幻灯片
	public static final int PLAY_MODE_SLIDERSHOW = 2;
	private boolean isPlayNow = true;// 当前是否需要播放音乐，
	private int slidershowActivityId = 0;
	private final int PLAY_MODE_SINGLE = 0;
	private int mPlayMode = PLAY_MODE_SINGLE;

	private final int DOWNLOAD_SUCESS = 6;
	private final int DOWNLOAD_FAILE = 7;
	private final int DISSMISS_DIALOG = 8;
	private final int MESSAGE_UPDATE_AUDIO_DISPLAY_INFOMATION = 9;
	private final int LACK_OF_STORAGE = 12;
	private final int FILENOTEXIST = 3;

	ImageView imageView = null;
	Photoplay photoplay = null;
	private ProgressBar spinner = null;
	int UpdatePeriod;
	int endframe;
	String url = null;
	String path = null;
	String name = null;
	String realName=null;
	BroadcastReceiver broadcastReceiver;
	String downloadpath;
	private boolean isPause = false;
	private View sub_view = null;
	private PopupWindow mPopupWindow = null;
	private ImageView imageplay = null;
	
	private RelativeLayout rlayout;
	private TextView audiobook_duration;// 播放时间
	private TextView audiobook_title;// 播放标题
	private SeekBar sBar = null;
	AudioManager mAudioManager = null;
	int totalDuration = 0;
	short[] music = null;
	int musicLength;
	String unZipName = null;
	int offset = 0;
	private MediaPlayer player = null;
	/**
	 * Shared between the UI thread and DelayThread, and also checked before each time refresh;
	 * stopPlay and onDestroy clear it to stop the update loop.
	 */
	private volatile boolean playFlag = true;
	/**
	 * Set to false by notifySliderShowFinish unless count is 1; while false, the center, right and
	 * left keys no longer open the popup.
	 */
	private boolean popFlag = true;
	private boolean ifFileInDb = false;
	private Boolean isAnalyze = true;
	private String audiobook_name;
	private ImageView audioPlayNotify;
	private int count;

	/**
	 * Runs on the UI thread; the download, unzip and DelayThread paths all report here by message
	 * code.
	 */
	volatile Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DISSMISS_DIALOG:

				dismissProgressDialog();
				if (mPlayMode == PLAY_MODE_SLIDERSHOW) {
					notifySliderShowFinish();
				}
				break;
			case DOWNLOAD_SUCESS:
				// unzip
				dismissProgressDialog();
				// The unzip receiver is registered before Photoplay is built, so it is already
				// listening when the unzip broadcast can arrive.
				registerUnzipCompleteReceiver();

				// The null check builds Photoplay only once, even if the success message arrives
				// again.
				if (photoplay == null) {
					String saveUrl = url.split("\\://")[1].split("\\/")[0].split("\\:")[0]
							+ "+" + url.split("\\=")[1].split("\\&")[0];
					// The .pha suffix is cut from the download name to give the folder name that
					// the unzip receiver later reads from under /play/.
					unZipName = name.split("\\.pha")[0];
					downloadpath = MagpieApplication.NEW_FILE_PATH
							+ File.separator + name;
					photoplay = new Photoplay(downloadpath, unZipName, saveUrl,
							url, getApplicationContext(), ifFileInDb,realName);
				}
				break;
			case DOWNLOAD_FAILE:
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
				if (mPlayMode == PLAY_MODE_SLIDERSHOW) {
					notifySliderShowFinish();
				}
				break;
			case FILENOTEXIST:
				// The 3000 passed as duration is outside the two Toast constants; the activity
				// then closes because there is nothing to play.
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.file_not_exist), 3000).show();
				finish();
				break;

			case LACK_OF_STORAGE:
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.lack_of_storage), Toast.LENGTH_SHORT)
						.show();
				break;

			case MESSAGE_UPDATE_AUDIO_DISPLAY_INFOMATION:

				if (player != null && playFlag) {
					int position = player.getCurrentPosition();
					int mMax = player.getDuration();
					// The millisecond values are formatted as a date, so only minutes and seconds
					// show: 125000 ms reads 02:05, and the minutes wrap at 60.
					SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
					String Duration = sdf.format(mMax);
					String play_Duration = sdf.format(position);
					audiobook_duration.setText(play_Duration + "/" + Duration);
				}

				break;
			default:
				break;
			}
		}
	};

	// 定义一把PopupWindow隐藏的线程
	private Runnable cancleRunnable = new Runnable() {

		// Posted 3000 ms after each show or key press; callers remove it first, so every press
		// restarts the 3 s countdown.
		public void run() {
			mPopupWindow.dismiss();
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audiobook);
		rlayout = (RelativeLayout) findViewById(R.id.audiobook_layout);
		
		
		HomeShareConfig.debug(TAG, "onCreate");
		imageView = (ImageView) findViewById(R.id.audio_img);
		spinner = (ProgressBar) findViewById(R.id.loading);
		audioPlayNotify = (ImageView) this.findViewById(R.id.audio_notify);
		// The play indicator fades between 10% and full opacity every 300 ms, reversing forever
		// until the completion listener removes the animation.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		audioPlayNotify.setAnimation(alphaAnimation);
		alphaAnimation.start();
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		// This player is reused by play(), which resets it; after stopPlay releases it, play()
		// creates a new one.
		player = new MediaPlayer();

		// getExtras() is used without a null check, so the starting intent must carry extras.
		isPlayNow = getIntent().getExtras().getBoolean("isplay", true);
		slidershowActivityId = getIntent().getExtras().getInt("activity_id", 0);
		mPlayMode = getIntent().getExtras().getInt("playmode", PLAY_MODE_SINGLE);
		audiobook_name = getIntent().getExtras().getString("title", null);
		count = getIntent().getExtras().getInt("count", 0);

		HomeShareConfig.debug(TAG, "onCreate mPlayMode= " + mPlayMode);
		HomeShareConfig.debug(TAG, "onCreate isPlayNow= " + isPlayNow);
		HomeShareConfig.debug(TAG, "onCreate slidershowActivityId= " + slidershowActivityId);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		initPopuWindow(R.layout.audiobook_menu);

	}

	private void initPopuWindow(int menuViewID) {

		LayoutInflater mlayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sub_view = mlayoutInflater.inflate(menuViewID, null);
		mPopupWindow = new PopupWindow(sub_view, WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_2));
		mPopupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopupWindow.update();
		mPopupWindow.setTouchable(true);

		sub_view.setFocusableInTouchMode(true);
		// When the popup has focus, keys reach this listener instead of onKeyDown, so center/enter
		// and the volume keys are handled here as well.
		sub_view.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {

					if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
							&& mPopupWindow.isShowing()) {

						// Pausing or resuming from the popup restarts the 3 s hide timer so the
						// popup stays up while it is being used.
						handler.removeCallbacks(cancleRunnable);
						handler.postDelayed(cancleRunnable, 3000);

						if (player != null) {

							if (player.isPlaying()) {

								player.pause();
								imageplay.setImageResource(R.drawable.start);
							} else {

								player.start();
								imageplay.setImageResource(R.drawable.pause);

							}
						}

						return true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
						return true;

					} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
						return true;

					}

				}
				return false;
			}
		});

		imageplay = (ImageView) sub_view.findViewById(R.id.audiobookImageButton);
		audiobook_title = (TextView) sub_view.findViewById(R.id.audiobook_title);
		// The title and seek bar are hidden; the seek bar is also made non-focusable so D-pad keys
		// are not taken by it, and its listeners do nothing.
		audiobook_title.setVisibility(View.GONE);
		audiobook_title.setText(this.audiobook_name);
		audiobook_duration = (TextView) sub_view.findViewById(R.id.audiobook_duration);

		sBar = (SeekBar) sub_view.findViewById(R.id.seekb);
		sBar.setFocusable(false);
		sBar.setVisibility(View.GONE);
		sBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

	}

	public boolean isFileExist(String path) {
		File file = new File(path);
		// True for a file or a directory at that path.
		return file.exists();
	}

	/**
	 * The outcome depends on two checks: whether the database has a folder for this url (path not
	 * null) and whether that folder holds 1.kyr. Only when both hold does it play at once;
	 * otherwise it downloads.
	 */
	public void playAudioBook(int mode) {
		mPlayMode = mode;
		url = getIntent().getStringExtra("url");
		path = getAudioBookFilePath(url);
		name = getIntent().getStringExtra("title");
		realName = getIntent().getStringExtra("title").split("\\.pha")[0];

		HomeShareConfig.debug(TAG, "playAudioBook url= " + url);
		HomeShareConfig.debug(TAG, "playAudioBook path= " + path);

		boolean isfileExist = isFileExist(path + "/1.kyr");
		if (path != null) {
			// has download
			ifFileInDb = true;
			// With path built as NEW_FILE_PATH + "/play/" + stored name and '/' as the separator,
			// the split leaves play/<stored name>.
			name = path.split(MagpieApplication.NEW_FILE_PATH + File.separator)[1];
		} else {
			// A new download gets a unique name: story.pha becomes story followed by the 14-digit
			// yyyyMMddhhmmss timestamp and then .pha.
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddhhmmss");
			String date = sDateFormat.format(new Date());
			name = name.split("\\.pha")[0] + date + ".pha";
		}

		if (path != null && isfileExist) {
			imageView = (ImageView) findViewById(R.id.audio_img);

			/*
			 * 1.显示图片 2.创建一个线程来播放音频
			 */

			imageView.setImageBitmap(image(path + "/1.kyr"));
			// The audio is chosen in the order 1.rin, 1.amr, then 1.mp3; the last is tried even if
			// it is absent, and play() only prints the resulting error.
			new Thread() {
				public void run() {
					if (isFileExist(path + "/1.rin")) {
						play(path + "/1.rin");
					} else if (isFileExist(path + "/1.amr")) {

						play(path + "/1.amr");
					} else {

						play(path + "/1.mp3");
					}
				}
			}.start();
		} else {
			spinner.setVisibility(View.VISIBLE);
			// ifFileInDb tells the download whether the url already had a database entry; results
			// come back to handler as DOWNLOAD_SUCESS, DOWNLOAD_FAILE, LACK_OF_STORAGE or
			// FILENOTEXIST.
			AudioBookDownLoad audioBookDownLoad = new AudioBookDownLoad(handler, name, url, this,
					ifFileInDb, realName);
			audioBookDownLoad.downloadAudioBook();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// There is no early return after finish(), so the key falls through to the other checks.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ESCAPE) {
			finish();
		}
		// 确认键：切换播放/暂停
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {

			// The popup opens only if it is not already showing, the activity is not closing and
			// popFlag still allows it; the hide timer is reset either way.
			if (mPopupWindow != null && !mPopupWindow.isShowing() && !isFinishing()
					&& popFlag == true) {
				// 显示窗口
				mPopupWindow.showAtLocation((View) findViewById(R.id.audiobook_layout), Gravity.BOTTOM,
						0, 0); // 设置layout在PopupWindow中显示的位置
			}
			handler.removeCallbacks(cancleRunnable);
			handler.postDelayed(cancleRunnable, 3000);

			if (player != null) {

				if (player.isPlaying()) {

					// pause and start run on new threads while the icon changes at once on the UI
					// thread, so the icon reflects the requested state, not a confirmed one.
					new Thread() {
						public void run() {
							player.pause();
						}
					}.start();
					imageplay.setImageResource(R.drawable.start);
				} else {
					new Thread() {
						public void run() {
							player.start();
						}
					}.start();
					imageplay.setImageResource(R.drawable.pause);
				}
			}

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN
				&& popFlag == true) {
			if (mPopupWindow != null && !mPopupWindow.isShowing() && !isFinishing()) {
				// 显示窗口
				mPopupWindow.showAtLocation((View) findViewById(R.id.audiobook_layout), Gravity.BOTTOM,
						0, 0); // 设置layout在PopupWindow中显示的位置
			}
			handler.removeCallbacks(cancleRunnable);
			handler.postDelayed(cancleRunnable, 3000);

			// startTracking lets the framework follow this press for a long press; here the press
			// only shows the popup and resets its timer.
			event.startTracking();
			HomeShareConfig.debug(TAG, "duan an");
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN
				&& popFlag == true) {
			if (mPopupWindow != null && !mPopupWindow.isShowing() && !isFinishing()) {
				// 显示窗口
				mPopupWindow.showAtLocation((View) findViewById(R.id.audiobook_layout), Gravity.BOTTOM,
						0, 0); // 设置layout在PopupWindow中显示的位置
			}

			handler.removeCallbacks(cancleRunnable);
			handler.postDelayed(cancleRunnable, 3000);

			event.startTracking();
			HomeShareConfig.debug(TAG, "duan an");

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 遥控器声音控制按钮
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI);

		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 遥控器声音控制按钮
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI);

		} else {
			// Keys not matched above, including an escape press after finish(), go to the default
			// handling; matched keys return true as consumed.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	public Bitmap image(String path) {

		// The image is decoded within a 1024 by 1024 bound.
		return BitmapUtil.getBitmapFromFile(path, 1024, 1024);
	}

	/**
	 * Called from background threads; any bad path, bad state or IO error is printed and nothing
	 * plays.
	 */
	public void play(String path) {
		HomeShareConfig.debug(TAG, "play audiobook------------>>>>>" + path);

		try {

			if (player == null) {
				player = new MediaPlayer();
			}

			// reset returns the reused player to an idle state so a new data source can be set.
			player.reset();
			player.setDataSource(path);

			player.prepare();

			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				// When this callback runs it starts playback, sets playFlag and starts the 300 ms
				// update thread.
				public void onPrepared(MediaPlayer mp) {
					player.start();
					playFlag = true;
					startProgressUpdate();
				}
			});

			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// At the end of the audio the blinking indicator stops and stopPlay releases
					// the player and tells the slideshow.
					audioPlayNotify.setAnimation(null);
					AudioBookPlayActivity.this.stopPlay();
				}
			});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void stopPlay() {

		// Pending time refreshes are dropped first so none runs against the player released below.
		handler.removeMessages(MESSAGE_UPDATE_AUDIO_DISPLAY_INFOMATION);
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}

			player.release();
			player = null;
		}
		playFlag = false;
		// The receiver is set to null after it is unregistered, so onDestroy does not unregister
		// it a second time.
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}

		if (mPlayMode == PLAY_MODE_SLIDERSHOW) {
			notifySliderShowFinish();
		}
	}

	public void startProgressUpdate() {

		DelayThread dThread = new DelayThread(300);
		dThread.start();

	}

	/**
	 * The popup needs the activity's window token, which exists once the window is attached, so
	 * the first showing happens here.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		showPopupWindow();
	}

	@Override
	protected void onDestroy() {
		playFlag = false;

		if (handler != null) {
			handler.removeCallbacks(cancleRunnable);

		}
		// With handler null, a DelayThread still sleeping skips its send.
		handler = null;
		if (player != null) {
			if (player.isPlaying()) {
				player.stop();
			}
			player.release();

		}

		player = null;

		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}

		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}

		super.onDestroy();

	}

	private void showPopupWindow() {
		// 显示窗口
		mPopupWindow.showAtLocation((View) findViewById(R.id.audiobook_layout), Gravity.BOTTOM, 0, 0); // 设置layout在PopupWindow中显示的位置
		handler.postDelayed(cancleRunnable, 3000);
	}

	/**
	 * 
	 * 暂停
	 */
	@Override
	protected void onPause() {

		super.onPause();
		if(isAnalyze)
			MobclickAgent.onPause(this);
		// isPause makes the next onResume restart the paused player instead of loading the book
		// again.
		isPause = true;

		if (player != null && player.isPlaying()) {

			player.pause();
			HomeShareConfig.debug(TAG, "player.pause()");
		}
	}

	/**
	 * 
	 * 恢复
	 */
	@Override
	protected void onResume() {
		HomeShareConfig.debug(TAG, "onResume, isPause=" + isPause);
		HomeShareConfig.debug(TAG, "onResume, mPlayMode=" + mPlayMode);
		// After a pause, playback resumes only if there is no parent slideshow or the slideshow's
		// current position is this activity's id.
		if (isPause) {
			SliderShow mParentActivity = (SliderShow) getParent();
			if (mParentActivity == null || mParentActivity.getCurrentSelectionPosition() == slidershowActivityId) {
				if (player != null && !player.isPlaying()) {
					playFlag = true;
					player.start();
					isPause = false;
				}
			}
		} else {
			// On the first resume in slideshow mode the parent's flipper is stopped for this
			// activity before the book starts.
			if (mPlayMode == PLAY_MODE_SLIDERSHOW) {
				SliderShow mParentActivity = (SliderShow) getParent();
				if(mParentActivity != null){
					mParentActivity.stopflipper(5, slidershowActivityId);
				}
				
			}
			playAudioBook(mPlayMode);
		}
		SetBackgroundImage.setBackGround(this, rlayout);
		super.onResume();
		if(isAnalyze)
			MobclickAgent.onResume(this);
	}

	private void notifySliderShowFinish() {

		if(count!=1)
			popFlag = false;
		HomeShareConfig.e(TAG, "notifySliderShowFinish:mPlayMode=" + mPlayMode);
		// The parent is told this activity has finished; with no parent, only popFlag changes.
		SliderShow mParentActivity = (SliderShow) getParent();
		if (mParentActivity != null) {
			mParentActivity.notifyActivityPlayFinish(5, slidershowActivityId, false);
		}

	}

	private String getAudioBookFilePath(String url) {
		String filePath = null;
		Cursor cursor = null;
		PhotoAudioDBHelper photoAudioDBHelper = new PhotoAudioDBHelper(this);
		SQLiteDatabase database = photoAudioDBHelper.getWritableDatabase();
		// Builds the same host+id key as the download path, e.g. host+42, to match the url column.
		String finalUrl = url.split("\\://")[1].split("\\/")[0].split("\\:")[0] + "+"
				+ url.split("\\=")[1].split("\\&")[0];
		try {

			cursor = database.rawQuery("select * from photo_audio where url=?",
					new String[] { finalUrl });
			// Only the first matching row is used; with no row, or on any exception, the result
			// stays null and the caller downloads.
			if (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));

				HomeShareConfig.debug("tag", "query sucess---------name======" + name);
				filePath = MagpieApplication.NEW_FILE_PATH + "/play/" + name;

			}

		} catch (Exception e) {
			Toast.makeText(this, "chucuo le ....... ", 2000).show();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// The cursor and database are closed in finally, so an exception during the query does
			// not leave them open.
			database.close();
		}
		return filePath;

	}

	private void registerUnzipCompleteReceiver() {
		dismissProgressDialog();
		// The null check keeps a second success message from registering a second receiver.
		if (broadcastReceiver == null) {
			broadcastReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					// Each unzip broadcast shows Photoplay's image and starts the audio from
					// play/<unZipName> in the same 1.rin, 1.amr, 1.mp3 order.
					imageView.setImageBitmap(photoplay.image());

					new Thread() {
						public void run() {
							String folderPath = MagpieApplication.NEW_FILE_PATH + "/play/"
									+ unZipName;
							String filepath = folderPath + "/1.rin";
							if (isFileExist(filepath)) {

								play(filepath);
							} else if (isFileExist(folderPath + "/1.amr")) {
								play(folderPath + "/1.amr");
							} else {
								play(folderPath + "/1.mp3");
							}
						}
					}.start();

				}
			};
			IntentFilter intentFilter = new IntentFilter("com.lantaria.homeshare.unzip");
			registerReceiver(broadcastReceiver, intentFilter);
		}
	}
	private void dismissProgressDialog(){
		// spinner is the only progress indicator; hiding it stands in for closing a dialog.
		if (spinner != null ) {
			spinner.setVisibility(View.GONE);
		}
	}
}
