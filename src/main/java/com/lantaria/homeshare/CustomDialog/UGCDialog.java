/*
 * A dialog that dismisses itself after a delay, 8000 ms by default, restarted on show and on each
 * non-Back key press, plus a builder that inflates the ugc_dialog layout, fills in an avatar,
 * nickname and message, and routes taps on two panels to a callback. The timer is message 0 on a
 * Handler that holds the dialog only weakly. The builder creates the dialog in its constructor, so
 * setDuration works before create(), and create() must run before show().
 */
package com.lantaria.homeshare.CustomDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lantaria.homeshare.box.R;

import java.lang.ref.WeakReference;

public class UGCDialog extends Dialog {

	private long duration = 8000;
	private Handler mHandler;

	public UGCDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setDuration(long mills) {
		this.duration = mills;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Handler() binds to the looper of the thread running onCreate, where the dismiss message
		// will be delivered.
		mHandler = new DurationHandle(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void show() {
		// super.show() runs first because on the first show it triggers onCreate, which creates
		// mHandler.
		super.show();
		// Dropping any pending message 0 restarts the countdown instead of stacking timers.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, duration);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 如果按下返回键则不需要重置倒计时
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, duration);
		}

		// Back still reaches Dialog's own key handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Setters only store fields; initChildView reads them inside create(), so values set after
	 * create() do not reach the views.
	 */
	public static class UGCDialogBuild {
		private Context mContext;
		private int resId;

		private LinearLayout leftLayout;
		private LinearLayout rightLayout;
		private TextView nickNameTx;
		private TextView msgTextView;

		private String photoURL = null;
		private String nickName = null;
		private String message = null;

		private View ugcDilogView = null;
		private ImageView headPortraitView;

		private UGCDialog ugcDialog;

		private OnDialogClickListener onDialogClickListener;

		private boolean isUGLToUGC = false;

		private OnUGCDialogClicked onUGCDialogClicked;

		private ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;

		public UGCDialogBuild(Context context) {
			mContext = context;
			
			// Avatars are drawn with rounded corners of radius 90, and default_user is shown for
			// an empty URL, on failure and while loading.
			options = new DisplayImageOptions.Builder()   
			.displayer(new RoundedBitmapDisplayer(90))
			.showImageForEmptyUri(R.drawable.default_user)
			.showImageOnFail(R.drawable.default_user)
			.showStubImage(R.drawable.default_user)
			.build();     
			
			
			// Theme 0 selects the default dialog theme.
			ugcDialog = new UGCDialog(context, 0);
			onDialogClickListener = new OnDialogClickListener();
		}

		public UGCDialogBuild(Context context, int resId) {
			mContext = context;
			this.resId = resId;

			options = new DisplayImageOptions.Builder()
			.displayer(new RoundedBitmapDisplayer(90))
			.showImageForEmptyUri(R.drawable.default_user)
			.showImageOnFail(R.drawable.default_user)
			.showStubImage(R.drawable.default_user)
			.build();// 构建完成

			// resId is used as the dialog theme here and is also passed to setView on create().
			ugcDialog = new UGCDialog(context, resId);
			onDialogClickListener = new OnDialogClickListener();
		}

		public void setOnUGCDialogClicked(OnUGCDialogClicked onClick) {
			this.onUGCDialogClicked = onClick;
		}

		public UGCDialogBuild setNickName(String name) {
			nickName = name;
			return this;
		}

		public UGCDialogBuild setPhotoURL(String url) {
			photoURL = url;
			return this;
		}

		public UGCDialogBuild setMessage(String msg) {
			this.message = msg;
			return this;
		}

		public UGCDialogBuild setMessage(int resMSG) {
			// The string is resolved immediately through the context.
			return setMessage(mContext.getString(resMSG));
		}

		public boolean isUGLToUGC() {
			return isUGLToUGC;
		}

		public UGCDialogBuild setUGLToUGC(boolean isUGLToUGC) {
			this.isUGLToUGC = isUGLToUGC;
			return this;
		}

		private View setView(int layoutResID) {
			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates ugc_dialog whatever layoutResID is passed, with no parent view.
			ugcDilogView = mInflater.inflate(R.layout.ugc_dialog, null);
			return ugcDilogView;
		}

		public UGCDialogBuild setDuration(long mills) {
			ugcDialog.setDuration(mills);
			return this;
		}

		public UGCDialog create() {
			// Order matters: inflate, bind the child views, then install the view; each call
			// inflates a fresh view into the same dialog.
			setView(resId);
			initChildView();
			ugcDialog.setContentView(ugcDilogView);

			return ugcDialog;
		}

		private View initChildView() {
			
			headPortraitView = (ImageView) ugcDilogView
					.findViewById(R.id.head_portrait_view);

			leftLayout = (LinearLayout) ugcDilogView
					.findViewById(R.id.dialog_left);
			msgTextView = (TextView) ugcDilogView
					.findViewById(R.id.message);

			nickNameTx = (TextView) ugcDilogView
					.findViewById(R.id.sharer);

			leftLayout.setOnClickListener(onDialogClickListener);

			rightLayout = (LinearLayout) ugcDilogView
					.findViewById(R.id.dialog_right);
			rightLayout.setOnClickListener(onDialogClickListener);

			leftLayout.setFocusable(true);
			rightLayout.setFocusable(true);
			
			// A null photoURL shows default_user through showImageForEmptyUri.
			imageLoader.displayImage(photoURL, headPortraitView, options);
			
			if (isUGLToUGC) {
				nickNameTx.setVisibility(View.GONE);
				// String concatenation prints a null nickname or message as "null".
				msgTextView.setText(nickName + message);
			} else {
				nickNameTx.setText(nickName);
				msgTextView.setText(message);
			}

			return ugcDilogView;
		}

		/**
		 * One instance serves both panels and branches on the clicked view's id.
		 */
		class OnDialogClickListener implements View.OnClickListener {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.dialog_left:
					// Only the left panel dismisses, before its callback; the right panel leaves
					// the dialog open.
					ugcDialog.dismiss();
					if (onUGCDialogClicked != null) {
						onUGCDialogClicked.onLeftLayoutCliced();
					}
					break;
				case R.id.dialog_right:
					if (onUGCDialogClicked != null) {
						onUGCDialogClicked.onRightLayoutClicked();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	public interface OnUGCDialogClicked {
		void onLeftLayoutCliced();

		void onRightLayoutClicked();
	}

	static class DurationHandle extends Handler {

		/**
		 * The weak reference keeps a pending timer message from holding the dialog in memory.
		 */
		private WeakReference<UGCDialog> mUGCDialog;

		public DurationHandle(UGCDialog ugcDialog) {
			mUGCDialog = new WeakReference<UGCDialog>(ugcDialog);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the dialog has already been collected, the message is ignored.
			if (mUGCDialog != null && mUGCDialog.get() != null)
				mUGCDialog.get().dismiss();
			return;
		}
	}

}
