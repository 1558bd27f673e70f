/*
 * Turns numeric server error codes into short toasts through one lazily created shared instance;
 * setContext is called first, since showToastFromError reads the stored context.
 */
package com.lantaria.homeshare.utils;

import android.content.Context;
import android.widget.Toast;

import com.lantaria.homeshare.box.R;

public class MagpieErrorToast {

	private static MagpieErrorToast magpieErrorToast = null;
	private Context context = null;
	
	private MagpieErrorToast(){
		
	}
	
	public MagpieErrorToast setContext(Context context){
		// Keeping the application context rather than the given one stops the long-lived shared
		// instance from holding on to an Activity.
		this.context = context.getApplicationContext();
		return this;
	}
	
	public static synchronized MagpieErrorToast getInstance(){
		if(magpieErrorToast == null)
			magpieErrorToast = new MagpieErrorToast();
		return magpieErrorToast;
	}
	
	public synchronized void showToastFromError(int errorCode){
		
		switch(errorCode){
		case 1:
		case 2:
			break;
		case 27: //사용자 ID에서 사용자 MAC이 매칭된 상태
			Toast.makeText(context, R.string.ERROR_MACADDRESS_REGISTERED_MESSAGE, Toast.LENGTH_SHORT).show();
			break;

		default:
			Toast.makeText(context, R.string.SERVER_ERROR_DEFAULT, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
