/*
 * Reconnects to the XMPP server with the account saved in the "xmpp_account" preferences whenever
 * a broadcast arrives. It acts only while the active network is connected and both "username" and
 * "passwod" are stored. It then runs XmppManager's connect, register and login on a background
 * thread, each step only after the previous one returned true. MagpiePushService writes those
 * preferences and registers this receiver.
 */
package com.lantaria.homeshare.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lantaria.homeshare.utils.HomeShareConfig;

/**
 * 
 * Class ConnectionReceiver <br>
 * <br>
 * A listener such that if network connected, 
 * it will connect to the xmpp server, register 
 * and log in with the stored account.
 * <br>
 *
 */
public class ConnectivityReceiver extends BroadcastReceiver
{
    private static final String TAG = "ConnectivityReceiver";
    XmppManager xmppManager;
	private static final String XMPP_ACCOUNT = "xmpp_account";
	SharedPreferences xmppPreferences;

    /**
     * MagpiePushService passes the XmppManager singleton, so this receiver drives the same
     * connection as the service.
     */
    public ConnectivityReceiver(XmppManager xmppManager)
    {
        this.xmppManager = xmppManager;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	HomeShareConfig.debug(TAG, "ConnectivityReceiver.onReceive()...");

        // The action is only logged, so any broadcast that reaches this receiver triggers the
        // network check.
        String action = intent.getAction();
        HomeShareConfig.debug(TAG, "action=" + action);
        ConnectivityManager connectivityManager = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null result means there is no active network, and the else branch only logs it.
        if (networkInfo != null)
        {
            HomeShareConfig.debug(TAG, "Network Type  = " + networkInfo.getTypeName());
            HomeShareConfig.debug(TAG, "Network State = " + networkInfo.getState());
            if (networkInfo.isConnected())
            {
            	HomeShareConfig.i("XmppManager", "Network connected");
            	xmppPreferences = context.getSharedPreferences(XMPP_ACCOUNT, Context.MODE_PRIVATE);
    			final String userId = xmppPreferences
    					.getString("username", null);
    			final String passWord = xmppPreferences.getString("passwod", null);
    			    			
    			// If either value is missing nothing is attempted, so an account must have been
    			// saved by the service first.
    			if (userId != null && passWord != null) {
    				
    				// The network calls block, so they run off the broadcast thread. xmppRegister
    				// also returns true for an existing account (conflict 409), so a known user
    				// still reaches login.
    				new Thread(new Runnable() {
    					@Override
						public void run()
						{
    						if(xmppManager.xmppConnect()){
    							if(xmppManager.xmppRegister(userId, passWord)) {
    								xmppManager.xmppLogin(userId, passWord);
    							}
    						}
						}
    				}).start();
    				
    			}
    			
            }
        }
        else
        {
            HomeShareConfig.e(TAG, "Network unavailable");
        }
    }
}
