/*
 * A base activity that watches key presses for a six-key sequence once a subclass sets
 * factoryFlag. Keys go into a list that a background thread empties after a pause. Six keys
 * matching menu, menu, up, up, down, down open a DialogFactoryMode, whose confirm stops the push
 * service and the home share service. onKeyDown and the thread share the list and the counter
 * under this activity's monitor.
 */
package com.lantaria.homeshare.box;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lantaria.homeshare.factorymode.DialogFactoryMode;
import com.lantaria.homeshare.factorymode.FactoryModeListener;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.homeshare.xmpp.MagpiePushService;

import java.util.ArrayList;

/**
 * 
 * @Title: FactoryBaseActivity.java
 * @Description: 
 * FactoryBaseActivity 集成这个类就能有工厂模式的功能
 * 用法：监听按键前将 {@link FactoryBaseActivity#factoryFlag} 设置为 true
 * 
 */

public class FactoryBaseActivity extends Activity implements FactoryModeListener{

	private static final String TAG = "FactoryBaseActivity";
	private static final String factorymode = "factorymode";
	private int[] factoryKeys = {KeyEvent.KEYCODE_MENU,KeyEvent.KEYCODE_MENU,KeyEvent.KEYCODE_DPAD_UP,KeyEvent.KEYCODE_DPAD_UP,KeyEvent.KEYCODE_DPAD_DOWN,KeyEvent.KEYCODE_DPAD_DOWN};   
	/**
	 * Seconds since the last key press; onKeyDown resets it and the clearing thread raises it.
	 */
	private int timeToclearKeys;
	private ArrayList<Integer> factoryKeyList = new ArrayList<Integer>();
	protected volatile boolean factoryFlag = false; 
	
	/**
	 * Started on the first key press with factoryFlag set, and runs until the flag turns false.
	 */
	private Thread clearKeys = null;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	/**
	 *  这个记得销毁!!! 
	 */
	@Override
	protected void onDestroy(){
		factoryFlag = false;     //这个记得销毁!!!
		super.onDestroy();
	}	

	/**
	 * 监听按键
	 * 进入工程模式 菜单，菜单，上，上，下，下按键
	 */
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event){
		boolean onKeyFlag = false;
		
		if ( factoryFlag == false){
			onKeyFlag = super.onKeyDown(keyCode, event);
		}else{
			factoryKeyList.add(keyCode);
			timeToclearKeys = 0;
			if (clearKeys == null) {
				clearKeys = new Thread(new Runnable() {
					
					@Override
					public void run() {
						while (factoryFlag) {
							try {
								Thread.sleep(1000);
								synchronized (FactoryBaseActivity.this) {
									timeToclearKeys ++;
									// Each key zeroes the counter, so the list survives the first
									// tick and is cleared on the second, one to two seconds after
									// the last press.
									if (timeToclearKeys > 1) {
										factoryKeyList.clear();
									}
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
				clearKeys.start();
			}
			// Checked only when exactly six keys have gathered; the list is emptied whether or not
			// they match, so each attempt starts fresh.
			if (factoryKeyList.size() == factoryKeys.length) {
				if (judgeFactoryKeys(factoryKeyList, factoryKeys)) {
					DialogFactoryMode dialogFactoryMode = new DialogFactoryMode(this, R.style.fmdialog);
					dialogFactoryMode.setFactoryModeListener(this);
					dialogFactoryMode.show();
				}
				factoryKeyList.clear();
			}
			// Keys still reach the default handling, so watching for the sequence never swallows
			// normal input.
			onKeyFlag = super.onKeyDown(keyCode, event);
		}
		
		return onKeyFlag;
	}
	/**
	 * Compares position by position; the caller has already made both lengths six.
	 */
	private boolean judgeFactoryKeys(ArrayList<Integer> pressedKeys,int[] expectedKeys) {
		boolean keysFlag = true;
		for (int i = 0; i < pressedKeys.size(); i ++) {
			if (!(pressedKeys.get(i).intValue() == expectedKeys[i])) {
				keysFlag = false;
				break;
			}
		}
		return keysFlag;
	}

	@Override
	public void confirm() {
		stoptPushService();
		stopHomeShareService();
	}

	@Override
	public void cancel() {
		
	}
	
	protected void stoptPushService() {
		HomeShareConfig.debug(TAG, "stoptPushService");
		Intent pushMessageIntent = new Intent();
		pushMessageIntent.setClass(this, MagpiePushService.class);
		stopService(pushMessageIntent);
	}
	
	protected void stopHomeShareService() {
		HomeShareConfig.debug(TAG, "stopHomeShareService");
		// Addressed by action name within this package, while the push service above is stopped by
		// class.
		Intent intent = new Intent("com.lantaria.homeshare.service");
		intent.setPackage(getPackageName());
		stopService(intent);
	}
}
