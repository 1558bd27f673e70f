/*
 * On each network broadcast, starts the app's own service when Wi-Fi is connected, or when Wi-Fi
 * is down but ethernet is connected. Nothing is done while the shared preference "access" is still
 * true, or when either the Wi-Fi or the ethernet state cannot be read. A device without ethernet
 * therefore never starts the service from here.
 */
package com.lantaria.homeshare.box;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.lantaria.homeshare.utils.HomeShareConfig;

public class NetworkChangeReceiver extends BroadcastReceiver {

	private final static String TAG="NetworkChangeReceiver";
	@Override
	public void onReceive(final Context context, final Intent intent) {
		NetworkInfo.State wifiState = null;
		NetworkInfo.State wireState = null;
		
		Intent mIntent = new Intent("com.lantaria.homeshare.service");
		// Ties the action intent to this app's package, because recent Android releases reject
		// implicit intents passed to startService.
		mIntent.setPackage(context.getPackageName());
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			// 获取网络状态
			wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
			NetworkInfo mEthernetInfo = cm
					.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if (mEthernetInfo != null) {
				wireState = mEthernetInfo.getState();
			}
			
			if (wifiState != null && wireState != null) {
				SharedPreferences prefer = context.getSharedPreferences("com.lantaria.homeshare.box",
						Context.MODE_PRIVATE);
				// "access" defaults to true. Network changes are ignored until the home page stores
				// false.
				boolean isFirstEnter = prefer.getBoolean("access", true);
				if(isFirstEnter){ //第一次进入时不监听网络状态
					
				}else{
				// Examples: Wi-Fi DISCONNECTED with ethernet CONNECTED takes the first branch and
				// starts the service. Both DISCONNECTED only logs. Wi-Fi CONNECTED takes the third
				// branch whatever ethernet's state.
				if (wifiState != null && wireState != null
						&& State.CONNECTED != wifiState
						&& State.CONNECTED == wireState) {
					HomeShareConfig.debug(TAG,"network-------------->>>>>>有线连接");
					context.startService(mIntent);
				} else if (wifiState != null && wireState != null
						&& State.CONNECTED != wifiState
						&& State.CONNECTED != wireState) {
					HomeShareConfig.debug(TAG,"network-------------->>>>>>什么都，没有");
				} else if(wifiState != null
						&& State.CONNECTED == wifiState){
					HomeShareConfig.debug(TAG,"network-------------->>>>>>无线连接");
					context.startService(mIntent);
				}
				}
			}
		}
	}
}
