/*
 * A Smack ConnectionListener that logs every connection event but acts on only one. A close caused
 * by an error hands control to XmppManager.startReconnectionThread. An ordinary close is only
 * logged, so it does not trigger a restart. Smack's own reconnect callbacks are also only logged.
 */
package com.lantaria.homeshare.xmpp;

import org.jivesoftware.smack.ConnectionListener;

import com.lantaria.homeshare.utils.HomeShareConfig;

/**
 * Restarts the push connection when it closes on an error.
 */
public class PersistentConnectionListener implements ConnectionListener
{
	private static final String TAG = "PersistentConnectionListener";
	/**
	 * The manager whose reconnection thread an error close starts; it is fixed at construction.
	 */
	private final XmppManager xmppManager;

	public PersistentConnectionListener(XmppManager xmppManager)
	{
		this.xmppManager = xmppManager;
	}

	@Override
	public void connectionClosed()
	{
		HomeShareConfig.i(TAG, "connectionClosed()...");
	}

	@Override
	public void connectionClosedOnError(Exception e)
	{
		HomeShareConfig.i(TAG, "connectionClosedOnError()...");
		xmppManager.startReconnectionThread();
	}

	@Override
	public void reconnectingIn(int seconds)
	{
		HomeShareConfig.i(TAG, "reconnectingIn()...");
	}

	@Override
	public void reconnectionFailed(Exception e)
	{
		HomeShareConfig.i(TAG, "reconnectionFailed()...");
	}

	@Override
	public void reconnectionSuccessful()
	{
		HomeShareConfig.i(TAG, "reconnectionSuccessful()...");
	}
}
