/*
 * Activity that shows the same download_list layout as the downloaded screen, reporting resume and
 * pause to MobclickAgent while isAnalyze is true, and logging when it is destroyed.
 */
package com.lantaria.homeshare.downloadservice;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.umeng.analytics.MobclickAgent;

public class DownloadingActivity extends Activity{
	String TAG = "DownloadingActivity";
	
	/**
	 * Nothing here sets this to false, so the analytics calls in onResume and onPause always run.
	 */
	private Boolean isAnalyze = true;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_list);
		
	}
	
	protected void onResume() {
		super.onResume();
		if (isAnalyze == true) {
			MobclickAgent.onResume(this);
		}
	}
	
	protected void onPause() {
		super.onPause();
		if (isAnalyze == true) {
			MobclickAgent.onPause(this);
		}
	}
	
    protected void onDestroy() 
    {
        HomeShareConfig.debug(TAG, "onDestroy");
        super.onDestroy();
    }

	/**
	 * Reports count items, zero until the field is assigned, and uses the position as both the
	 * item and its id.
	 */
	public class SampleAdapter extends BaseAdapter {
        int count;
        
        public int getCount() {
            return count;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
        	
            return null;
        }
    }
}
