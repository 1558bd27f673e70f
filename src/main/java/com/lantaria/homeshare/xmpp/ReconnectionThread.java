/*
 * Retry loop that keeps trying to connect and log in with the account saved in the "xmpp_account"
 * preferences, waiting longer as failures accumulate. It ends when login succeeds, when the saved
 * account is missing, or when the sleep is interrupted. It never calls xmppRegister.
 */
package com.lantaria.homeshare.xmpp;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantaria.homeshare.utils.HomeShareConfig;

public class ReconnectionThread extends Thread
{
    /**
     * Number of failed attempts so far, which waiting() turns into a delay.
     */
    private int waiting;
    private final XmppManager xmppManager;
	private Context context;
	SharedPreferences xmppPreferences;
	private static final String XMPP_ACCOUNT = "xmpp_account";

    ReconnectionThread(XmppManager xmppManager, Context context)
    {
        this.xmppManager = xmppManager;
        this.waiting = 0;
        this.context = context;
    }

    public void run()
    {
        try
        {
            while (true)
            {
                // The delay comes before every attempt, including the first, which therefore waits
                // 10 seconds.
                Thread.sleep(waiting() * 1000L);
                // The credentials are reread each round, so removing them stops the loop at its
                // next wake-up.
                xmppPreferences = context.getSharedPreferences(XMPP_ACCOUNT, Context.MODE_PRIVATE);
            	final String userId = xmppPreferences
            			.getString("username", null);
        		final String passWord = xmppPreferences.getString("passwod", null);
        		if (userId == null || passWord == null) {
        			break;
        		}
                HomeShareConfig.i("XmppManager", "xmpp is in reStart,please wait");
                if (xmppManager.xmppConnect())
                {
                    if (xmppManager.xmppLogin(userId, passWord))
                    {
                        break;
                    }
                }
                this.waiting = this.waiting + 1;
            }
        }
        catch (InterruptedException ex)
        {
        }
    }

    /**
     * Returns a delay in seconds: a count of 0 to 7 gives 10, 8 to 13 gives 60, 14 to 20 gives
     * 300, and above 20 gives 600. So attempts nine to fourteen each wait one minute.
     */
    private int waiting()
    {
        if (waiting > 20)
        {
            return 10 * 60;
        }
        else
        {
            if (waiting > 13)
            {
                return 5 * 60;
            }
            else
            {
                if (waiting > 7)
                {
                    return 60;
                }
                else
                {
                    return 10;
                }
            }
        }
    }
}
