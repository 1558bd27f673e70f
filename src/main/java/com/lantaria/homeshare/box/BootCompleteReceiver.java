/*
 * When the broadcast arrives, this receiver starts the app's service by action name, unless the
 * "access" preference is missing or true. Because that flag defaults to true, nothing is started
 * here until false has been saved.
 */
package com.lantaria.homeshare.box;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lantaria.homeshare.utils.HomeShareConfig;

public class BootCompleteReceiver extends BroadcastReceiver{
	private final String TAG = "BootCompleteReceiver";
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences xmlSetting = context.getSharedPreferences("com.lantaria.homeshare.box",Context.MODE_PRIVATE);
		HomeShareConfig.debug(TAG, "---------->>>>>kaiji");
		boolean first_access = xmlSetting.getBoolean("access", true);
		
		if(!first_access)
		{
			SplashActivity.LOGIN_MODE = SplashActivity.LOGIN_MODE_NORMAL_NOT_LOGIN;
			Intent mIntent = new Intent("com.lantaria.homeshare.service");
			// Restricting the intent to this package makes it explicit, which newer Android
			// versions require for startService.
			mIntent.setPackage(context.getPackageName());
			context.startService(mIntent);
		}
	}
	

}
