/*
 * Builds and shows a themed AlertDialog, filled from a layout picked by an integer type code that
 * is passed to one of three ShowDialogType overloads. The constructor's two strings are kept and
 * reused by type as a name, phone number, space text, due time, or a count of seconds or bytes;
 * the array overload takes its own message fields instead. Buttons either report to a
 * CustomDialogCallback, dismiss the dialog, start another activity, write SharedPreferences or
 * post messages to LiveActivity.mHandler2. Each show path inflates a view, wires its listeners,
 * calls show, sets the content view and then sizes or dims the window. setCustomDialogCallback
 * must be called before any button that uses the callback is tapped, and DialogCancle clears the
 * dialog, so the instance cannot show anything after it.
 */
package com.lantaria.homeshare.box;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lantaria.homeshare.factorymode.FactoryModeData;
import com.lantaria.homeshare.store.HomeShareStoreActivity;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

/**
 * Each instance wraps the single AlertDialog made in the constructor; showing another type on the
 * same instance reuses that dialog and replaces its content view.
 */
public class CustomDialog {

	private static boolean bTAG = true;
	/**
	 * Log tag passed to HomeShareConfig.debug.
	 */
	private static String TAG = "CustomDialog";

	Context mContext;
	LayoutInflater layoutInflater;
	AlertDialog dialog;
	private TextView titleTextView;

	/**
	 * Type of the last dialog shown by the one- or three-argument overload, returned by
	 * getCurrentType; stays -1 until one of them runs.
	 */
	private int current_type = -1;
	/**
	 * Image options built in the constructor and shared by both avatar paths.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Holds the constructor's phonenumber argument; depending on type it is read as a phone
	 * number, a space amount or a due time.
	 */
	String extra;
	/**
	 * Holds the constructor's name argument; ETIME_OVER_DUE and STORAGE_OVER_DUE parse it as an
	 * integer count instead of using it as a name.
	 */
	String shareUser;
	/**
	 * Server index chosen in CONFIRM_SERVER_ADDRESS; as an int field it starts at 0, so confirming
	 * with nothing checked stores 0.
	 */
	int serverID;
	/**
	 * Message fields for LIVE_PROGRAM_SHARE_MSG_DIALOG, kept in a field so the confirm listener
	 * can forward the whole array.
	 */
	String[] msgs;

	/**
	 * Type codes matched in the ShowDialogType switches; LIVE_PROGRAM_SHARE_MSG_DIALOG is handled
	 * by the array overload and DELETE_PACKAGE_WARNING by the three-argument one.
	 */
	public static final int JOIN_IN_ACCOUNT_DIALOG = 1;
	public static final int LIVE_PROGRAM_SHARE_MSG_DIALOG = 2;
	public static final int EXTEND_USER_SPACE_DIALOG = 3;
	public static final int CONFIRM_SERVER_ADDRESS = 4;
	public static final int LIVE_CONNECTING_DIALOG = 5;
	public static final int RUN_OUT_OF_SPACE_NOTIFY_DIALOG = 6;
	public static final int VERSION_UPGRADE_DIALOG = 7;
	public static final int WATCH_HD_VIDEO = 8;
	public static final int DELETE_FILE_WARNING = 9;
	public static final int DELETE_PACKAGE_WARNING = 10;
	public static final int UNBIND_SHARING_CIRCLE = 11;
	public static final int DELETE_SET_WARNING = 12;
	public static final int DELETE_SHARING_CIRCLE = 13;
	public static final int CREATE_HOMESHARE_CONFIRM = 14;

	public static final int NETWORK_DISCONNECT = 15;
	public static final int UGL_FINISH = 16;
	public static final int UGL_INTERRUPT = 17;
	public static final int CANCEL_ALL_DOWNLOAD = 18;
	public static final int CANCEL_SINGLE_DOWNLOAD = 19;
	public static final int DOWNLOAD_FAIL = 20;
	public static final int CLEAR_DOWNLOADED_LIST = 21;
	public static final int ETIME_OVER_DUE = 22;
	public static final int STORAGE_OVER_DUE = 23;

	/**
	 * Gates the analytics event sent when a shared live program is opened; it is set to true here
	 * and not changed in this class.
	 */
	private Boolean isAnalyze = true;

	/**
	 * Creates the dialog once with the fmdialog theme and keeps both strings for later show calls;
	 * a touch outside the dialog does not close it.
	 */
	public CustomDialog(Context context, String name, String phonenumber) {
		mContext = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialog = new AlertDialog.Builder(new ContextThemeWrapper(mContext,
				R.style.fmdialog)).create();
		dialog.setCanceledOnTouchOutside(false);
		extra = phonenumber;
		shareUser = name;

		// 实例化display配置文件
		options = new DisplayImageOptions.Builder()
				.displayer((new RoundedBitmapDisplayer(90)))
				.showImageForEmptyUri(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user)
				.showStubImage(R.drawable.default_user).build();

	}

	/**
	 * Builds the view for type, wires its buttons, then shows it. Cases that set TYPE_SYSTEM_ALERT
	 * do so before show, because a window's type cannot change once the window is added.
	 */
	public void ShowDialogType(int type) {
		current_type = type;
		View view = null;

		switch (type) {
		case JOIN_IN_ACCOUNT_DIALOG: {

			// Fills the join-account layout with a fixed name and wires no buttons, so this dialog
			// closes only by the back key or DialogCancle.
			view = layoutInflater.inflate(R.layout.dialog_join_account, null);
			// 测试数据
			String usename = "emma";

			TextView dialog_join_username = (TextView) view
					.findViewById(R.id.dialog_type1_username);
			dialog_join_username.setText(usename);
			break;
		}

		// No cancel path: setCancelable(false) blocks the back key and the button only calls
		// onConfirm, so the dialog stays until the callback or DialogCancle closes it.
		case VERSION_UPGRADE_DIALOG:
			view = layoutInflater.inflate(R.layout.dialog_version_upgrade, null);
			titleTextView = (TextView) view.findViewById(R.id.dialog_title);
			titleTextView.setText(R.string.dialog_version_upgrade_hint);
			Button upgradeBt = (Button) view.findViewById(R.id.dialog_button_yes);
			upgradeBt.setText(R.string.dialog_version_upgrade_yes);
			upgradeBt.setFocusable(true);
			upgradeBt.requestFocus();
			upgradeBt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					customDialogCallback.onConfirm();
				}
			});
			
			dialog.setCancelable(false);
			break;

		case CREATE_HOMESHARE_CONFIRM: {

			// Reuses the join-account layout; the name and phone come from the constructor
			// arguments.
			String name = shareUser;
			String phoneNum = extra;
			view = layoutInflater.inflate(R.layout.dialog_join_account, null);

			titleTextView = (TextView) view.findViewById(R.id.dialog_title);
			titleTextView.setText(R.string.hint);

			TextView dialog_creator_username = (TextView) view
					.findViewById(R.id.dialog_type1_username);
			TextView dialog_creator_userphonenumber = (TextView) view
					.findViewById(R.id.dialog_type1_userphonenumber);
			ImageView dialog_creator_photo = (ImageView) view
					.findViewById(R.id.dialog_type1_photo);
			Button dialog_type1_button1 = (Button) view.findViewById(R.id.dialog_button_agree);
			Button dialog_type1_button2 = (Button) view.findViewById(R.id.dialog_button_disagree);

			dialog_creator_username.setText(name);
			dialog_creator_userphonenumber.setText(phoneNum);
			FactoryModeData.getHeadImageServer(mContext);
			// Avatar URL is the head-image server base plus /UserPhotos/ and the phone, e.g.
			// base/UserPhotos/123.jpg for phone 123; the loader shows default_user while loading
			// and on failure.
			String URL = FactoryModeData.getHeadImageServer(mContext) + "/UserPhotos/" + phoneNum + ".jpg";
			imageLoader.displayImage(URL, dialog_creator_photo, options);
			dialog_type1_button1.setFocusable(true);
			dialog_type1_button1.requestFocus();
			dialog_type1_button1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialogCallback.onConfirm();
				}
			});

			dialog_type1_button2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialogCallback.onCancel();
				}
			});
			// Lets the dialog appear above other apps' windows; this window type needs the system
			// alert window permission.
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			break;
		}

		case UNBIND_SHARING_CIRCLE: {

			view = layoutInflater
					.inflate(R.layout.dialog_unbind_sharing_circle, null);
			titleTextView = (TextView) view.findViewById(R.id.dialog_title);
			titleTextView.setText(R.string.dialog_unbind_circle_title);

			// Message is the unbind_circle_1 text, the sharer's name, then the unbind_circle_2
			// text.
			String unbindText = mContext.getString(R.string.dialog_unbind_circle_1) + shareUser + mContext.getString(R.string.dialog_unbind_circle_2);
			TextView unbindTextView = (TextView) view.findViewById(R.id.dialog_introduce);
			unbindTextView.setText(unbindText);
			Button confirm = (Button) view.findViewById(R.id.dialog_button_yes);
			confirm.setFocusable(true);
			confirm.requestFocus();
			confirm.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The callback runs first, then the access flag is written and committed
					// synchronously; the dialog is not dismissed here.
					customDialogCallback.onConfirm();
					
					SharedPreferences firstStartPreferences = mContext.getSharedPreferences("com.lantaria.homeshare.box", Context.MODE_PRIVATE);
					SharedPreferences.Editor mEdit =firstStartPreferences.edit();
					mEdit.putBoolean("access", true);
					mEdit.commit();
				}
			});
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			break;
		}

		case DELETE_SHARING_CIRCLE: {

			view = layoutInflater
					.inflate(R.layout.dialog_delete_sharing_circle, null);
			titleTextView = (TextView) view.findViewById(R.id.dialog_title);
			titleTextView.setText(R.string.dialog_delete_circle_title);

			// Starts with the same fragment as the unbind text but ends with dialog_delete_circle.
			String deleteText = mContext.getString(R.string.dialog_unbind_circle_1) + shareUser + mContext.getString(R.string.dialog_delete_circle);
			TextView deleteTextView = (TextView) view.findViewById(R.id.dialog_introduce);
			deleteTextView.setText(deleteText);
			Button confirmButton = (Button) view.findViewById(R.id.dialog_button_yes);
			confirmButton.setFocusable(true);
			confirmButton.requestFocus();
			confirmButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same steps as the unbind confirm: callback, then the access flag. Only this
					// confirm button gets a listener in this case.
					customDialogCallback.onConfirm();
					
					SharedPreferences firstStartPreferences = mContext.getSharedPreferences("com.lantaria.homeshare.box", Context.MODE_PRIVATE);
					SharedPreferences.Editor mEdit =firstStartPreferences.edit();
					mEdit.putBoolean("access", true);
					mEdit.commit();
				}
			});
			dialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			break;
		}

		// Both buttons only report through the callback and neither dismisses, so the callback
		// decides whether the dialog closes.
		case DELETE_FILE_WARNING: {
			view = layoutInflater
					.inflate(R.layout.dialog_delete_file_warning, null);
			titleTextView = (TextView) view.findViewById(R.id.dialog_title);
			titleTextView.setText(R.string.delete);
			Button bt_delete_file_positive = (Button) view
					.findViewById(R.id.dialog_button_yes);
			Button bt_delete_file_negative = (Button) view
					.findViewById(R.id.dialog_button_no);

			bt_delete_file_positive.setFocusable(true);
			bt_delete_file_positive.requestFocus();
			bt_delete_file_positive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialogCallback.onConfirm();
				}
			});

			bt_delete_file_negative.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialogCallback.onCancel();
				}
			});

			break;
		}

		case LIVE_CONNECTING_DIALOG: {
			// Has no buttons, and the end of this method skips resizing it, so it keeps its
			// default window size.
			view = layoutInflater.inflate(R.layout.dialog_connecting, null);
			ProgressBar mProgressBar = (ProgressBar) view
					.findViewById(R.id.loading);
			mProgressBar.setVisibility(View.VISIBLE);
			break;
		}

		case CONFIRM_SERVER_ADDRESS: {
			view = layoutInflater.inflate(R.layout.dialog_confirm_server_address, null);
			RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
			// Maps the three radio ids to indexes 0 to 2; any other id leaves the previous value.
			radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.address1) {
						serverID = 0;
					} else if (checkedId == R.id.address2) {
						serverID = 1;
					} else if (checkedId == R.id.address3) {
						serverID = 2;
					}
				}
			});
			Button button=(Button)view.findViewById(R.id.dialog_address_ok);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Saves the chosen index under addressid in the test preferences before
					// dismissing; commit writes synchronously.
					SharedPreferences sharedPreferences = mContext.getSharedPreferences("test", Context.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					editor.putInt("addressid",serverID);
					editor.commit();
					
					HomeShareConfig.debug(TAG, "1111111"+""+serverID);

					dialog.dismiss();

					HomeShareConfig.debug(TAG, "2222222");
				}
			});
			break;
		}

		case WATCH_HD_VIDEO: {
			// Only the first button is wired, and it just dismisses.
			view = layoutInflater.inflate(R.layout.dialog_watch_hd_video, null);

			Button dialog_watch_HD_video_button01 = (Button) view
					.findViewById(R.id.dialog_watch_HD_video_button1);
			dialog_watch_HD_video_button01
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			break;
		}

		case EXTEND_USER_SPACE_DIALOG: {
			view = layoutInflater.inflate(
					R.layout.dialog_extend_user_space, null);

			titleTextView = (TextView) view.findViewById(R.id.dialog_title);
			titleTextView.setText(R.string.dialog_space_notify);

			TextView dialog_extend_tip_msg = (TextView) view.findViewById(R.id.extend_middle);

			// Message is middle1, the space string, then middle2; the span below marks part of it
			// in red.
			String space = extra;
			String middleString = mContext
					.getString(R.string.dialog_extend_space_middle1)
					+ space
					+ mContext
							.getString(R.string.dialog_extend_space_middle2);

			SpannableString extend_spannableString = new SpannableString(middleString);

			int extend_start = middleString.indexOf(mContext.getString(R.string.dialog_extend_space_remain));
			int extend_end = middleString.indexOf("B");
			// Colours from one character after the start of the remain text up to and including
			// the first "B" in the whole message. If the remain text is missing, the start becomes
			// 0. If there is no "B", the end (0) can fall before the start and setSpan throws.
			extend_spannableString.setSpan(new ForegroundColorSpan(Color.argb(255, 255, 0, 0)), extend_start + 1, extend_end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			dialog_extend_tip_msg.setText(extend_spannableString);
			dialog.getWindow()
					.setType(
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

			Button dialog_extend_button1 = (Button) view
					.findViewById(R.id.dialog_button_yes);
			dialog_extend_button1.setText(R.string.space_buy);
			dialog_extend_button1.setFocusable(true);
			dialog_extend_button1.requestFocus();
			// Opens the store screen; FLAG_ACTIVITY_NEW_TASK is needed because mContext is any
			// Context, not necessarily an activity.
			dialog_extend_button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, HomeShareStoreActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					dialog.dismiss();
				}
			});
			Button dialog_extend_button2 = (Button) view.findViewById(R.id.dialog_button_no);
			dialog_extend_button2.setText(R.string.cancel);
			dialog_extend_button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		}

		case NETWORK_DISCONNECT: {
			view = layoutInflater.inflate(
					R.layout.dialog_network_disconnect_retry, null);
			titleTextView = (TextView) view.findViewById(R.id.dialog_title);
			titleTextView.setText(R.string.UGL_Prompt);
			Button network_disconnect_positiveBtn = (Button) view.findViewById(R.id.dialog_button_yes);
			network_disconnect_positiveBtn.setText(R.string.newwork_retry);
			Button network_disconnect_negativeBtn = (Button) view.findViewById(R.id.dialog_button_no);
			network_disconnect_negativeBtn.setText(R.string.newworl_giveup);
			// If the live handler exists, the retry message is posted and the dialog is not
			// dismissed here; without the handler the button only closes the dialog.
			network_disconnect_positiveBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (LiveActivity.mHandler2 != null) {
						LiveActivity.mHandler2.obtainMessage(LiveActivity.MESSAGE_LIVE_STREAM_NETWORK_RETRY).sendToTarget();
					} else {
						dialog.dismiss();
					}
				}
			});
			// Same pattern as retry, posting the give-up message instead.
			network_disconnect_negativeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (LiveActivity.mHandler2 != null) {
						LiveActivity.mHandler2.obtainMessage(LiveActivity.MESSAGE_NETWORK_RETRY_NEGATIVE).sendToTarget();
					} else {
						dialog.dismiss();
					}
				}
			});
			break;
		}

		case UGL_FINISH: {
			view = layoutInflater.inflate(R.layout.dialog_ugl_finish, null);
			titleTextView = (TextView) view.findViewById(R.id.dialog_title);
			titleTextView.setText(R.string.UGL_Prompt);
			Button ugl_finish_btn = (Button) view.findViewById(R.id.dialog_button_yes);
			// Posts MESSAGE_FINISH_LIVEACTIVITY when the handler exists; otherwise it logs the
			// null handler and dismisses.
			ugl_finish_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (LiveActivity.mHandler2 != null) {
						LiveActivity.mHandler2.obtainMessage(LiveActivity.MESSAGE_FINISH_LIVEACTIVITY).sendToTarget();
					} else {
						HomeShareConfig.debug(TAG, "null?mHandler2=" + LiveActivity.mHandler2);
						dialog.dismiss();
					}
				}
			});
			break;
		}

		case UGL_INTERRUPT: {
			view = layoutInflater.inflate(R.layout.dialog_ugl_interrupt, null);
			titleTextView = (TextView) view.findViewById(R.id.dialog_title);
			titleTextView.setText(R.string.UGL_Prompt);
			Button ugl_interrupt_btn = (Button) view.findViewById(R.id.dialog_button_yes);
			// Same action as UGL_FINISH; only the layout differs.
			ugl_interrupt_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (LiveActivity.mHandler2 != null) {
						LiveActivity.mHandler2.obtainMessage(LiveActivity.MESSAGE_FINISH_LIVEACTIVITY).sendToTarget();
					} else {
						dialog.dismiss();
					}
				}
			});
			break;
		}

		case CANCEL_ALL_DOWNLOAD: {
			view = layoutInflater.inflate(R.layout.dialog_cancel_all_download, null);
			Button cancel_all_download_positiveBtn = (Button) view.findViewById(R.id.dialog_button_yes);
			Button cancel_all_download_negativeBtn = (Button) view.findViewById(R.id.dialog_button_no);
			// The three download cases share one pattern: yes calls onConfirm, no calls onCancel,
			// and neither dismisses.
			cancel_all_download_positiveBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialogCallback.onConfirm();
				}
			});
			cancel_all_download_negativeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialogCallback.onCancel();
				}
			});

			break;
		}

		case CANCEL_SINGLE_DOWNLOAD: {
			view = layoutInflater.inflate(R.layout.dialog_cancel_single_download, null);
			Button cancel_single_download_positiveBtn = (Button) view.findViewById(R.id.dialog_button_yes);
			Button cancel_single_download_negativeBtn = (Button) view.findViewById(R.id.dialog_button_no);
			cancel_single_download_positiveBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialogCallback.onConfirm();
				}
			});
			cancel_single_download_negativeBtn
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							customDialogCallback.onCancel();
						}
					});

			break;
		}

		case DOWNLOAD_FAIL: {
			view = layoutInflater.inflate(R.layout.dialog_download_fail, null);
			Button download_fail_positiveBtn = (Button) view.findViewById(R.id.dialog_button_yes);
			Button download_fail_negativeBtn = (Button) view.findViewById(R.id.dialog_button_no);
			// Relabels the buttons as try again and cancel; try again still goes through
			// onConfirm.
			download_fail_positiveBtn.setText(R.string.download_try_again);
			download_fail_negativeBtn.setText(R.string.download_cancel);
			download_fail_positiveBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialogCallback.onConfirm();
				}
			});
			download_fail_negativeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialogCallback.onCancel();
				}
			});

			break;
		}

		case CLEAR_DOWNLOADED_LIST: {
			view = layoutInflater.inflate(R.layout.dialog_clear_downloaded_list, null);
			Button clear_downloaded_list_positiveBtn = (Button) view.findViewById(R.id.dialog_button_yes);
			Button clear_downloaded_list_negativeBtn = (Button) view.findViewById(R.id.dialog_button_no);
			clear_downloaded_list_positiveBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialogCallback.onConfirm();
				}
			});
			clear_downloaded_list_negativeBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialogCallback.onCancel();
				}
			});

			break;
		}

		case ETIME_OVER_DUE: {
			// Converts seconds to whole minutes by truncating division: "5400" gives 90 and "119"
			// gives 1. A non-numeric shareUser throws NumberFormatException.
			int etime_size = Integer.parseInt(shareUser) / 60;
			String eTime = etime_size + "分钟";
			String dueTime = extra;
			view = layoutInflater.inflate(R.layout.dialog_etime_over_due, null);

			TextView etime_suggest = (TextView) view.findViewById(R.id.etime_suggest);
			// Html.fromHtml turns the font tags into red text around the minutes and the due time.
			Spanned etime_span = Html.fromHtml(mContext.getString(R.string.etime_suggest_before) + "<font color=red>" + eTime + "</font>" + mContext.getString(R.string.etime_suggest_middle) + "<font color=red>" + dueTime + "</font>" + mContext.getString(R.string.etime_suggest_after));
			etime_suggest.setText(etime_span);
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

			Button dialog_etime_button1 = (Button) view.findViewById(R.id.dialog_button_yes);
			dialog_etime_button1.setText(R.string.space_buy);
			dialog_etime_button1.setFocusable(true);
			dialog_etime_button1.requestFocus();
			// Same store shortcut as the space dialog: opens HomeShareStoreActivity in a new task
			// and dismisses.
			dialog_etime_button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, HomeShareStoreActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					dialog.dismiss();
				}
			});
			Button dialog_etime_button2 = (Button) view.findViewById(R.id.dialog_button_no);
			dialog_etime_button2.setText(R.string.cancel);
			dialog_etime_button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		}

		case STORAGE_OVER_DUE: {
			// Converts bytes to whole MB by truncating division: "3145728" gives 3 and "1048575"
			// gives 0; a value above Integer.MAX_VALUE fails to parse.
			int storage_size = Integer.parseInt(shareUser) / (1024 * 1024);
			String storage = storage_size + "MB";
			String storagetime = extra;
			view = layoutInflater.inflate(R.layout.dialog_storage_over_due, null);

			TextView storage_suggest = (TextView) view.findViewById(R.id.storage_suggest);
			// Same red font markup as the time dialog, around the size and the storage time.
			Spanned storage_span = Html.fromHtml(mContext.getString(R.string.storage_text_before) + "<font color=red>" + storage + "</font>" + mContext.getString(R.string.storange_text_middle) + "<font color=red>" + storagetime + "</font>" + mContext.getString(R.string.storage_text_after));
			storage_suggest.setText(storage_span);
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

			Button dialog_storage_button1 = (Button) view.findViewById(R.id.dialog_button_yes);
			dialog_storage_button1.setText(R.string.space_buy);
			dialog_storage_button1.setFocusable(true);
			dialog_storage_button1.requestFocus();
			dialog_storage_button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, HomeShareStoreActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					dialog.dismiss();
				}
			});
			Button dialog_storage_button2 = (Button) view.findViewById(R.id.dialog_button_no);
			dialog_storage_button2.setText(R.string.cancel);
			dialog_storage_button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			break;
		}
		}

		// show comes before setContentView because AlertDialog installs its own content when it is
		// first shown, which would replace a view set earlier.
		dialog.show();

		dialog.setContentView(view);
		// The connecting dialog is only dimmed and keeps its default size; all other types go
		// through setDimCount.
		if(type == CustomDialog.LIVE_CONNECTING_DIALOG){
			dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}else{
			setDimCount();
		}
	}

	/**
	 * msgcontent needs at least ten entries, because indexes 1, 2 and 9 are read here. Unlike the
	 * other overloads, this one leaves current_type unchanged.
	 */
	public void ShowDialogType(int type, String[] msgcontent) {
		msgs = msgcontent;
		View view = null;
		switch (type) {

		case LIVE_PROGRAM_SHARE_MSG_DIALOG: {
			view = layoutInflater.inflate(R.layout.dialog_program_share, null);
			titleTextView = (TextView) view.findViewById(R.id.dialog_title);
			titleTextView.setText(R.string.UGL_Prompt);
			
			ImageView share_photo = (ImageView) view.findViewById(R.id.dialog_type1_photo);
			// The default image is set first so it shows until the loader finishes.
			share_photo.setImageResource(R.drawable.default_user);
			
			String phoneNum = msgs[1];
			String URL = "file://" + MagpieApplication.NEW_FILE_PATH + File.separator + phoneNum + ".jpg";
			imageLoader.displayImage(URL, share_photo, options);
			
			TextView share_msg_textview = (TextView) view.findViewById(R.id.dialog_share_msg);
			TextView share_name = (TextView) view.findViewById(R.id.dialog_type1_username);
			share_name.setText(msgs[2]);
			
			String definition;
			// An entry 9 equal to "0" selects the SD wording; any other value selects HD.
			if (msgs[9].equals("0")) {
				definition = mContext.getString(R.string.dialog_program_share_SD);
			} else {
				definition = mContext.getString(R.string.dialog_program_share_HD);
			}
			String share_string = mContext.getString(R.string.dialog_program_share_middle0) + definition + mContext.getString(R.string.dialog_program_share_middle1);
			share_msg_textview.setText(share_string);
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			dialog.getWindow().getAttributes();
			Button dialog_share_button1 = (Button) view.findViewById(R.id.dialog_button_yes);
			dialog_share_button1.setText(R.string.dialog_yes);
			dialog_share_button1.setFocusable(true);
			dialog_share_button1.requestFocus();
			dialog_share_button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					/****  add umeng Analyze  ****/
					if(isAnalyze)
					{
						HashMap<String, String> map = new HashMap<String, String>();
						String file_type = "live";
						map.put("file_type", file_type);						
						// Records an open_file event with the value live through the Umeng agent.
						MobclickAgent.onEvent(mContext, "open_file", file_type);
					}
					
					Intent intent = new Intent();
					intent.setClass(mContext, LiveActivity.class);
					intent.putExtra("content", msgs);
					// NEW_TASK allows the start from a non-activity context; CLEAR_TOP reuses an
					// existing LiveActivity in the task and clears the activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);
					dialog.dismiss();
				}
			});
			Button dialog_share_button2 = (Button) view.findViewById(R.id.dialog_button_no);
			dialog_share_button2.setText(R.string.dialog_no);
			dialog_share_button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		}
		}
		dialog.show();
		dialog.setContentView(view);
		setDimCount();
	}

	/**
	 * Only DELETE_PACKAGE_WARNING is built here; set fills the warning line and docString the
	 * detail line.
	 */
	public void ShowDialogType(int type, String set, String docString) {
		current_type = type;
		View view = null;
		switch (type) {
		case DELETE_PACKAGE_WARNING: {
			view = layoutInflater.inflate(R.layout.dialog_delete_package_warning, null);
			titleTextView = (TextView) view.findViewById(R.id.dialog_title);
			titleTextView.setText(R.string.delete);
			TextView warningView = (TextView) view.findViewById(R.id.delete_warning);
			warningView.setText(set);
			TextView docTextView = (TextView) view.findViewById(R.id.delete_text);
			docTextView.setText(docString);
			Button bt_delete_package_positive = (Button) view.findViewById(R.id.dialog_button_yes);
			Button bt_delete_package_negative = (Button) view.findViewById(R.id.dialog_button_no);

			bt_delete_package_positive.setFocusable(true);
			bt_delete_package_positive.requestFocus();
			bt_delete_package_positive.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// As with file deletion, both buttons only report through the callback and
					// neither dismisses.
					customDialogCallback.onConfirm();
				}
			});

			bt_delete_package_negative.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					customDialogCallback.onCancel();
				}
			});

			break;
		}
		default:
			break;
		}
		dialog.show();
		dialog.setContentView(view);
		setDimCount();
	}

	/**
	 * Dismisses if present, then drops the dialog; later show calls on this instance would find no
	 * dialog, so a new CustomDialog is needed to show again.
	 */
	public void DialogCancle() {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = null;
	}

	public int getCurrentType() {

		return current_type;
	}

	/**
	 * Receives the yes and no taps of the callback-driven types; its methods run on the UI thread
	 * from the click listeners.
	 */
	public interface CustomDialogCallback {
		public abstract void onConfirm();

		public abstract void onCancel();
	}

	/**
	 * Null until setCustomDialogCallback runs; buttons that call it must not be tapped before
	 * then.
	 */
	private CustomDialogCallback customDialogCallback;

	public void setCustomDialogCallback(CustomDialogCallback customDialogCallback) {
		this.customDialogCallback = customDialogCallback;
	}

	/**
	 * Sizes the window to fixed fractions of the screen: on 1920 by 1080, 1920 × 0.324 = 622.08
	 * gives 622 wide and 1080 × 0.544 = 587.52 gives 587 high. It runs after show so the size
	 * applies to the created window, then dims what lies behind.
	 */
	private void setDimCount() {
		Window dialogWindow = dialog.getWindow();
		int dialogWidth = (int) (MagpieApplication.getScreenSize().x * 0.324);
		int dialogHeight = (int) (MagpieApplication.getScreenSize().y * 0.544);
		dialogWindow.setLayout(dialogWidth, dialogHeight);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
}
