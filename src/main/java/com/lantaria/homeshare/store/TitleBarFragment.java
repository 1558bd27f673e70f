/*
 * Fragment that keeps a title TextView and offers setTitle overloads for a string resource or
 * plain text. onCreateView looks up titleTX inside convertView, which must be assigned before that
 * call, and then returns whatever the Fragment superclass returns. setTitle works only after
 * onCreateView has run.
 */
package com.lantaria.homeshare.store;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantaria.homeshare.box.R;

public class TitleBarFragment extends Fragment{
	protected View convertView = null;
	protected TextView titleTX = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		titleTX =(TextView) convertView.findViewById(R.id.store_title_name);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	protected void setTitle(int titleRes){
		titleTX.setText(titleRes);
	}
	
	protected void setTitle(String titleName){
		titleTX.setText(titleName);
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
    }
}
