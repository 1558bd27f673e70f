/*
 * Shows the app's version name and the signed-in user's nickname, phone number, share name and
 * avatar, all read from the "Setting" preferences. Pressing version_upgrade reads this package's
 * versionCode and sends it to the server through getVersion. The reply arrives in
 * returnTVBoxGetVersion, which opens VersionUpgradeDialog only when the server says an update is
 * needed. compareVer is a separate static helper for dotted version strings.
 */
package com.lantaria.homeshare.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.box.VersionUpgradeDialog;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.magpie.module.ResponseGetVersion;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class Information extends BgActivity implements View.OnClickListener{
	
	private static String TAG = "Information";

	TextView version_nameTextView;
	TextView share_nameTextView;
	TextView creator_numTextView;
	private TextView creator_nameTextView;
	ImageView creator_photo;
	SharedPreferences sharedPreferences;
	Button version_upgrade;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * The same default_user image is shown while the avatar loads, for an empty URI, and when
	 * loading fails.
	 */
	private DisplayImageOptions options;
	private Boolean isAnalyze = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.information);

		options = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(10000))  //图片圆角
		.showImageForEmptyUri(R.drawable.default_user)  //空URL显示 默认图片
		.showImageOnFail(R.drawable.default_user)       //加载失败显示 默认图片
		.showStubImage(R.drawable.default_user)         //在ImageView加载过程中显示图片
		.build();
	
		factoryFlag = true;
		version_nameTextView = (TextView)findViewById(R.id.version_name);
		String version = getVerCode(Information.this);
		version_nameTextView.setText(version);
		
		share_nameTextView = (TextView)findViewById(R.id.share_name);
		creator_numTextView = (TextView)findViewById(R.id.creator_num);
		creator_nameTextView = (TextView)findViewById(R.id.creator_name);

		creator_photo = (ImageView)findViewById(R.id.creator_photo);
	
		sharedPreferences = getSharedPreferences("Setting", MODE_PRIVATE);
		// If phoneNum is missing, the text becomes " [null]", because string concatenation prints
		// null. The same key also names the avatar file.
		String nickname_num = " ["+sharedPreferences.getString("phoneNum",null)+"]";
		creator_nameTextView.setText(sharedPreferences.getString("nickName",null));
		creator_numTextView.setText(nickname_num);

		share_nameTextView.setText(sharedPreferences.getString("customShareName",null));
		
		// The avatar is a local file under NEW_FILE_PATH, named with the phone number plus ".jpg".
		// If the file does not load, default_user is shown.
		String fileString = "file://"+MagpieApplication.NEW_FILE_PATH+File.separator+sharedPreferences.getString("phoneNum",null)+".jpg";
		imageLoader.displayImage(fileString, creator_photo, options);
		
		version_upgrade = (Button)findViewById(R.id.version_upgrade);
		version_upgrade.setOnClickListener(this);
		
		
		super.onCreate(savedInstanceState);
	}

	

	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}
	
	
    /** 
     * 获取当前客户端版本信息 
     */  
    public String getVerCode(Context mContext) {  
        // Returns the versionName, not a code, or null when the package lookup fails; the version
        // text view then shows nothing.
        String verCode = null;  
        try {  
            verCode = mContext.getPackageManager().getPackageInfo(  
                    mContext.getPackageName(), 0).versionName;  
        } catch (PackageManager.NameNotFoundException e) {  
  
        }  
        return verCode;  
    }  
    
	/**
	 * Compares the dotted numbers part by part, a missing part counting as 0. Only a result of
	 * exactly 1 counts as newer, e.g. "1.10" against "1.9" gives 1 and returns true. A null on
	 * either side returns false.
	 */
	public static boolean compareVer(String ver_server, String ver_current) {
		boolean isNewer = true;
		
		if (ver_server == null || ver_current == null) {
			isNewer = false;
		}else{
			String[] server = ver_server.split("\\."), current = ver_current.split("\\.");
			int result = 0;
			// The loop stops at the first part that differs. Integer.compare gives -1, 0 or 1, so
			// a result of 1 means the server part is larger. A part that is not a plain integer
			// makes parseInt throw NumberFormatException.
			for (int i = 0; result == 0 && i < Math.max(server.length, current.length); i++) {
				result = Integer.compare(i < server.length ? Integer.parseInt(server[i]) : 0,
						i < current.length ? Integer.parseInt(current[i]) : 0);
			}
			HomeShareConfig.debug(TAG,"result-----------="+result);

			if (result == 1) {
				isNewer = true;
			} else if (result == 0) {
				isNewer = false;
			} else {
				isNewer = false;
			}
		}
		return isNewer;

	}
    
    
	private void getVersion() {
		PackageInfo packageInfo = null;
		PackageManager pmManager = getPackageManager();
		try {
			packageInfo = pmManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The server receives the numeric versionCode as a string, not the versionName shown on
		// screen.
		long currentVersionCode = packageInfo.versionCode;
		String currentVersion = String.valueOf(currentVersionCode);
		HomeShareConfig.debug(TAG,"currentVersion------"+currentVersion);

		apiServices.getVersion(currentVersion,1, 0);
	}

	@Override
    public void returnTVBoxGetVersion(ResponseGetVersion mResponseGetVersion) {
    
		HomeShareConfig.debug(TAG,"mResponseGetVersion.errorCode.subCode---------="+mResponseGetVersion.errorCode.subCode);
		// Only a reply with subCode 0 is acted on. The decision comes from the server's
		// needUpdate, not from compareVer.
		if(mResponseGetVersion.errorCode.subCode == 0 && mResponseGetVersion!=null){
			HomeShareConfig.debug(TAG,"mResponseGetVersion.needUpdate---------="+mResponseGetVersion.needUpdate);
			HomeShareConfig.debug(TAG,"mResponseGetVersion.version-------="+mResponseGetVersion.version);
			
			if (mResponseGetVersion.needUpdate) {
				Intent mIntent = new Intent();
				// The dialog is an activity started with FLAG_ACTIVITY_NEW_TASK, and the intent
				// carries no extras.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.setClass(this, VersionUpgradeDialog.class);
				startActivity(mIntent);
			}else{
		    	HomeShareConfig.debug(TAG,"undoUpdate --version-----------");
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Only version_upgrade is handled, and each press sends a new version request.
		switch (view.getId()) {
		case R.id.version_upgrade:
			getVersion();
			break;
		}	
	}

}
