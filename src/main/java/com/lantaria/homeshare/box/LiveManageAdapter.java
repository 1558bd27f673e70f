/*
 * Fills a list of live entries, where each row shows the entry's name and a picture loaded from a
 * local JPEG named after its mobile field. appendList replaces the data and refreshes the view.
 * getView recycles rows through a holder and keeps the first row zoomed in.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.magpie.module.HomeUGL;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LiveManageAdapter extends BaseAdapter {

	private static String TAG = "LiveManageAdapter";
	private LayoutInflater inflater;
	private Context mContext;
	private List<HomeUGL> homeUGLList;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The default user picture shows while loading, for an empty URI and on failure.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.default_user)
	.showImageOnFail(R.drawable.default_user)
	.showStubImage(R.drawable.default_user)
	.build();
	
	public LiveManageAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}
	

	/**
	 * Returns 0 until appendList has supplied a list.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if(homeUGLList == null){
			count = 0;
		}else{
			HomeShareConfig.debug(TAG, "homeUGLList.size()------------=" + homeUGLList.size());
			count = homeUGLList.size();
		}
		return count;
	}
	
	/**
	 * Replaces the current data rather than adding to it, using a new list with moreList's entries
	 * (empty when moreList is null), so later changes to moreList stay out of the adapter.
	 */
	public void appendList(List<HomeUGL> moreList){	
		homeUGLList = new ArrayList<HomeUGL>();			
		if(moreList != null){
			homeUGLList.addAll(moreList);
		}
		notifyDataSetChanged();
	}

	/**
	 * Valid only after appendList has set the list.
	 */
	@Override
	public HomeUGL getItem(int position) {

		return homeUGLList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder = null;
		if (convertView == null) {
			inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.living_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.live_phone);
			holder.textView = (TextView) convertView.findViewById(R.id.titleText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The picture file is NEW_FILE_PATH, a separator, the entry's mobile value and .jpg.
		String URL = "file://" + MagpieApplication.NEW_FILE_PATH + File.separator 
						+ homeUGLList.get(position).mobile +".jpg";
		imageLoader.displayImage(URL, holder.imageView, options);
		holder.textView.setText(homeUGLList.get(position).uglName);
		// Row 0 grows to 110% about its centre over 500 ms and keeps that size through
		// setFillAfter. Other rows clear their animation, so a recycled view that was row 0 does
		// not stay enlarged.
		if(position == 0){
			AnimationSet animationSet = new AnimationSet(true);
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);	
			scaleAnimation.setDuration(500);
			animationSet.addAnimation(scaleAnimation);
			animationSet.setFillAfter(true);
			convertView.startAnimation(animationSet);
		}else{
			convertView.clearAnimation();
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		TextView textView;
	}

}
