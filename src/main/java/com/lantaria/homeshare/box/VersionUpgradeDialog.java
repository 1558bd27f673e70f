/*
 * Activity that exists only to show a CustomDialog of the version-upgrade type. Confirming asks
 * the system to view the update download address, and cancelling does nothing. Analytics sessions
 * are opened in onResume and closed in onPause.
 */
package com.lantaria.homeshare.box;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class VersionUpgradeDialog extends Activity{
    private Boolean isAnalyze = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.versionupgradedialog);
        CustomDialog customDialog = new CustomDialog(this, null, null);
        customDialog.ShowDialogType(CustomDialog.VERSION_UPGRADE_DIALOG);
        customDialog.setCustomDialogCallback(new CustomDialog.CustomDialogCallback() {

            @Override
            public void onConfirm() {
                try{
                    // An ACTION_VIEW intent on an http address normally opens a browser. If no app
                    // can handle it, startActivity throws, and the catch shows a short toast
                    // instead of crashing.
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri.parse("http://update.example:7050/app_tv.apk");
                    intent.setData(content_url);
                    startActivity(intent); 
                    }catch(Exception e){
                    Toast.makeText(getApplicationContext(), getApplication().getString(R.string.can_not_open_url), Toast.LENGTH_SHORT).show();
                    }
            }

            @Override
            public void onCancel() {
                
            }
            
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        if(isAnalyze){
      		MobclickAgent.onResume(this);
      	}
    }
    @Override
    protected void onPause() {
        super.onPause();
        if(isAnalyze){
     		MobclickAgent.onPause(this);
     	}
    }
}
