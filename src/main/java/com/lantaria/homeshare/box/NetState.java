/*
 * Handles each broadcast it receives and counts the device as connected when ethernet (if the
 * device has it) or Wi-Fi is connected.
 */
package com.lantaria.homeshare.box;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Warns when neither ethernet nor Wi-Fi is connected: it shows a toast and sends
 * MESSAGE_NETWORK_DISCONNECT to LiveActivity's handler.
 */
public class NetState extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo ethernetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
	    // Ethernet info can be null on devices without that interface, so it is checked before
	    // use; Wi-Fi info is used directly. When connected, nothing happens.
	    if((ethernetInfo != null && ethernetInfo.isConnected()) || wifiInfo.isConnected())
	    {
	    	
	    }
	    else
	    {
	    	Toast.makeText(context, R.string.netstate, Toast.LENGTH_LONG).show();
	    	// The handler is a static field that stays null until LiveActivity sets it; the toast
	    	// is shown either way.
	    	if(LiveActivity.mHandler2 != null){
	    		LiveActivity.mHandler2.obtainMessage(LiveActivity.MESSAGE_NETWORK_DISCONNECT).sendToTarget();
	    	}
	    }
	}

}
