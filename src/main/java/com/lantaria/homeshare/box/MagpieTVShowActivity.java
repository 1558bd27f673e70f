/*
 * Plays an intro video behind a start button and hides the button after five idle seconds. Once
 * the video is prepared, a worker thread counts seconds and posts hide messages to a main-thread
 * handler, and key presses reset the count and post show messages. The volatile flag and the
 * atomic counter are the state the two threads share. A click opens GuideActivity with the same
 * shareCode and ends this screen.
 */
package com.lantaria.homeshare.box;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.concurrent.atomic.AtomicInteger;

public class MagpieTVShowActivity extends Activity implements View.OnClickListener {

	private RelativeLayout button_start;
	private VideoView videoView;
	private Thread myThread;
	private String shareCode;
	private volatile Boolean counting = true;
	private AtomicInteger time_blank = new AtomicInteger(0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magpie_tvshow);
		shareCode = getIntent().getStringExtra("shareCode");
		button_start = (RelativeLayout) findViewById(R.id.start_use);
		button_start.setOnClickListener(this);
		button_start.requestFocus();
		videoView = (VideoView) findViewById(R.id.video_view);
		setVideo();
	}

	private void setVideo() {
		videoView.setVideoURI(Uri.parse("http://app.homeshare.example:7056/changeAddress/tvintro.action"));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Counting starts only once the video is ready, so buffering time is not idle
				// time.
				startIdleCounter();
				videoView.start();
			}
		});
	}

	private void startIdleCounter() {
		myThread = new Thread(new Runnable() {

			@Override
			public void run() {

				// Counts seconds. The button is hidden only when the count equals exactly 5, and
				// the loop runs until counting is cleared.
				while (counting) {
					time_blank.incrementAndGet();
					try {
						Thread.sleep(1000);
						// Past 5 the count keeps rising without a key press, so no further hide is
						// sent until a key resets it.
						if (time_blank.get() == 5) {
							if (button_start != null && button_start.getVisibility() == View.VISIBLE) {
								handler.sendEmptyMessage(0);
							}
						}

					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
		myThread.start();
	}

	/**
	 * Built on the main thread, so it may change the button: message 0 hides it, and message 1
	 * shows it and gives it focus.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// hide
			case 0:
				button_start.setVisibility(View.INVISIBLE);
				break;
			// show
			case 1:
				button_start.setVisibility(View.VISIBLE);
				button_start.requestFocus();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_use:
			
			Intent intent = new Intent(MagpieTVShowActivity.this,GuideActivity.class);
			intent.putExtra("shareCode", shareCode);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Resetting to 0 means the button hides about five seconds after the last key, and super
		// keeps the default key handling.
		time_blank.set(0);
		handler.sendEmptyMessage(1);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (myThread != null) {
			myThread = null;
		}
		// Clearing counting ends the loop within about a second. Dropping the thread reference alone
		// would not stop it.
		counting = false;
		super.onDestroy();
	}

}
