package com.lantaria.homeshare.box;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Warns when neither ethernet nor Wi-Fi is connected: it shows a toast and sends message 9 to
 * LiveActivity's handler.
 */
public class NetState extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Context con = context;
		ConnectivityManager connectivityManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    NetworkInfo activeNetInfo1 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo activeNetInfo2 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
	    // Only ethernet or Wi-Fi count as online. A mobile connection alone still triggers the
	    // warning.
	    if((activeNetInfo2 != null && activeNetInfo2.isConnected()) || activeNetInfo1.isConnected())
	    {
	    	
	    }
	    else
	    {
	    	Toast.makeText(con, R.string.netstate, Toast.LENGTH_LONG).show();
	    	// The message is sent only once LiveActivity has set its handler.
	    	if(LiveActivity.mHandler2 != null){
	    		LiveActivity.mHandler2.obtainMessage(9).sendToTarget();
	    	}
	    }
	}

}
