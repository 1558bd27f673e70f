/*
 * An activity that only hosts a CustomDialog of the delete-sharing-circle type, built with the
 * stored nickname. Confirming, or pressing back while the dialog shows, dismisses it and
 * relaunches SplashActivity as the root of a fresh task. A static handler lets other code close
 * the activity by posting any message; it is published at the end of onCreate and cleared in
 * onDestroy.
 */
package com.lantaria.homeshare.box;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;

public class DeleteHomeshareDialog extends Activity {
	
	public static final int MESSAGE_CLOSE_ACTIVITY = 1;
	/**
	 * Null whenever no instance has finished onCreate or the last one has been destroyed, so
	 * posting to it needs a null check.
	 */
	public static Handler mgHandler = null;
		
	private CustomDialog customDialog;
	private Boolean isAnalyze = true;
	

	private Handler handler = new Handler(){
		// Ignores the message's what field, so MESSAGE_CLOSE_ACTIVITY or any other value finishes
		// the activity.
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.versionupgradedialog);
		
		SharedPreferences sPreferences = getSharedPreferences("Setting",Context.MODE_PRIVATE);
		String nickname =  sPreferences.getString("nickName", null);
		
		customDialog = new CustomDialog(this, nickname, "");
		customDialog.ShowDialogType(CustomDialog.DELETE_SHARING_CIRCLE);
		customDialog.setCustomDialogCallback(new CustomDialog.CustomDialogCallback(){
			@Override
			public void onConfirm() {
				customDialog.dialog.dismiss();
				
				Intent intent = new Intent();
				intent.setClass(DeleteHomeshareDialog.this, SplashActivity.class);
				// CLEAR_TASK takes effect only with NEW_TASK; together they drop the existing task
				// so that the back stack starts at SplashActivity.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				
			}

			@Override
			public void onCancel() {
				
			}
		});
		
		customDialog.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean onKeyFlag = false; 
				// Only a back key-down is handled here; any other key returns false and goes on to
				// the dialog's default handling.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
					customDialog.dialog.dismiss();
					
					Intent intent = new Intent();
					intent.setClass(DeleteHomeshareDialog.this, SplashActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
					
					onKeyFlag = true;
				}
				return onKeyFlag;
			}
			
		});
		
		mgHandler = handler;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isAnalyze)
			MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze)
			MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		mgHandler = null;
		super.onDestroy();
	}
}
