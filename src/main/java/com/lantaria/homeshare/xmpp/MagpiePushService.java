/*
 * Android service that owns the push connection. Each start with an intent drops any live
 * connection, saves the userId and passWord extras to the "xmpp_account" preferences, and then
 * connects, registers and logs in on a background thread. After that it registers one
 * ConnectivityReceiver, which repeats the sequence from the saved account whenever the network
 * comes back. onDestroy disconnects and unregisters that receiver, so both last only as long as
 * the service.
 */
package com.lantaria.homeshare.xmpp;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.lantaria.homeshare.utils.HomeShareConfig;

/**
 * Top-level Service object for Magpie Push process.
 */
public class MagpiePushService extends Service
{
	private static final String TAG = "MagpiePushService";
	XmppManager xmppManager;
	public static final String USERID = "userId";
	public static final String PASSWORD = "passWord";
	String userId;
	String passWord;
	private static final String XMPP_ACCOUNT = "xmpp_account";
	SharedPreferences xmppPreferences;
	
	/**
     * The receiver of the network's connectivity change.
     */
    private BroadcastReceiver connectivityReceiver = null;

    /**
     * Returning null means clients can start this service but cannot bind to it.
     */
    public IBinder onBind(Intent intent)
    {
		return null;
    }

	
    /**
     * Call on every time starting service.
     */
    public void onStart(Intent intent, int startId)
    {
    	super.onStart(intent, startId);
    	xmppManager = XmppManager.getInstance(this);
		// A null intent skips the account handling but still registers the receiver below.
		if (intent != null) {
			// xmppConnect reuses any live connection and xmppLogin skips an authenticated one.
			// Disconnecting first forces a fresh connection for the new account.
			xmppManager.disConnect();
			userId = intent.getStringExtra(USERID);
			passWord = intent.getStringExtra(PASSWORD);
			xmppPreferences = getSharedPreferences(XMPP_ACCOUNT,Context.MODE_PRIVATE);
			// The keys "username" and "passwod" must match the ones ConnectivityReceiver and
			// ReconnectionThread read.
			SharedPreferences.Editor editor = xmppPreferences.edit();// 获取编辑器
			editor.putString("username", userId);
			editor.putString("passwod", passWord);
			// commit writes synchronously, so the receiver can find the account as soon as it is
			// registered below.
			editor.commit();
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (xmppManager.xmppConnect()) {
						if (xmppManager.xmppRegister(userId, passWord)) {
							xmppManager.xmppLogin(userId, passWord);
						}
					}
				}
			}).start();
		}
        registerConnectivityReceiver();
    }

	/**
	 * Call When closing Server.
	 */
	public void onDestroy()
	{
		super.onDestroy();

		if (xmppManager != null)
		{
			HomeShareConfig.i("XmppManager", "disconnect xmpp and cancel Listener");
			xmppManager.disConnect();
		}

		unregisterConnectivityReceiver();
	}

	/**
	 * registerConnectivityReceiver.
	 */
	private void registerConnectivityReceiver()
	{
    	HomeShareConfig.debug(TAG, "registerConnectivityReceiver()...");
        // The null check stops repeated onStart calls from registering a second receiver.
        if (connectivityReceiver == null)
        {
            // create the IntentFilter with the
            // android.net.conn.CONNECTIVITY_CHANGE action
        	connectivityReceiver = new ConnectivityReceiver(xmppManager);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            // register the receiver
            this.registerReceiver(connectivityReceiver, filter);
        }
    }

	
	/**
	 * unregisterConnectivityReceiver.
	 */
    private void unregisterConnectivityReceiver()
    {
    	HomeShareConfig.debug(TAG, "unregisterConnectivityReceiver()...");
        // unregister the ConnectivityReceiver
        if (connectivityReceiver != null)
        {
            this.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }
}
