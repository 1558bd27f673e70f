/*
 * Shows how the home-share storage is used. On create it asks apiServices for the space statistics
 * and for the user's storage products. The two callbacks store their results in fields and signal
 * mHandler with what 0 or 1. handleMessage then fills the overall and per-type usage bars and size
 * labels, sorts the per-member list and binds it to the member grid, or it feeds the product list.
 * Both adapters read activity fields (layoutInflater, memberContentSortList, itemHeight, options)
 * directly, so these must be set before any row is drawn.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lantaria.homeshare.store.BgActivity;
import com.lantaria.homeshare.store.HomeShareStoreActivity;
import com.lantaria.homeshare.utils.DensityUtil;
import com.lantaria.homeshare.utils.MagpieErrorToast;
import com.lantaria.magpie.module.JoinedMember;
import com.lantaria.magpie.module.MemberContentStatistic;
import com.lantaria.magpie.module.ResponseGetContentStatistic;
import com.lantaria.magpie.module.ResponseGetMyProductInstancs;
import com.lantaria.magpie.module.StorageInfo;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UseSpace extends BgActivity implements View.OnClickListener {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private RelativeLayout buy_spaceLayout;
	private ImageView blankImage, photoImg, musicImg, movieImg, audioPhotoImg;
	private TextView totalSpace, usedSpace, laveSpace, picture_total,
			music_total, video_total, audiophoto_total;

	private MagpieErrorToast errorToast = MagpieErrorToast.getInstance();
	/**
	 * Byte divisors used by changeData. The switch to GB happens at 1000 MB, not at a full 1024
	 * MB.
	 */
	private double MBDATA = 1024 * 1024;
	private double GBDATA = 1024 * 1024 * 1024;
	private double FLAGGB = 1000 * 1024 * 1024;
	/**
	 * Quota and per-type sizes in bytes, copied from the statistics response. They all stay 0
	 * until a successful response arrives.
	 */
	private long storageQuota = 0L;
	private long availableQuota = 0L;
	private long photoTotalSize = 0L;
	private long musicTotalSize = 0L;
	private long packageTotalSize = 0L;
	private long movieTotalSize = 0L;
	private long audioPhotoTotalSize = 0L;
	

	private ListView myspaceListView;
	private GridView memberUserSpace;
	private LayoutInflater layoutInflater;

	private List<StorageInfo> myStorageInfos;
	private List<MemberContentStatistic> memberContentList = null;
	/**
	 * After sorting, this is the same list object as memberContentList. MemUseAdapter reads its
	 * rows from it.
	 */
	private List<MemberContentStatistic> memberContentSortList;
	private MySpaceAdapter mySpaceAdapter;
	private Long memberTotalSize;
	private ImageView allMemUseImage, allMemUseBlankImage;
	private DecimalFormat format;
	/**
	 * Pixel height of each member grid cell, also used as the avatar corner radius.
	 */
	private int itemHeight;
	private DisplayImageOptions options;
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate. The inflater, title bar and alterable
		// area used below are inherited from BgActivity, not declared here.
		setContentView(R.layout.bg_background);
		super.onCreate(savedInstanceState);

		title_view = inflater.inflate(R.layout.use_space_titlebar, null);
		bg_title_bar.addView(title_view);
		alterable_view = inflater
				.inflate(R.layout.use_space_alterableview, null);
		alterable_box.addView(alterable_view);

		format = new DecimalFormat("####0.00");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		/**
		 * 这里280是xml中所有padding和margin加起来的dp值
		 */
		int t = DensityUtil.dip2px(this, 280);
		// For example, with a 1920 px wide screen and t = 420 px: (1920 - 420) * 2 / 25 = 120 in
		// integer arithmetic, plus 0.5 gives 120.5, and the cast gives 120.
		itemHeight = (int) ((dm.widthPixels - t) * 2 / 25 + 0.5f);

		// Avatars show default_user while loading, for empty URIs and on failure, and are drawn
		// with corners rounded by itemHeight.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_user)
				.showImageForEmptyUri(R.drawable.default_user)
				.showImageOnFail(R.drawable.default_user)
				.displayer(new RoundedBitmapDisplayer(itemHeight)).build();

		// This pattern replaces the one set above and is the one changeData uses: two decimals, at
		// least one integer digit.
		format = new DecimalFormat("#####0.00");
		photoImg = (ImageView) findViewById(R.id.imageView2);
		musicImg = (ImageView) findViewById(R.id.imageView3);
		movieImg = (ImageView) findViewById(R.id.imageView4);
		audioPhotoImg = (ImageView) findViewById(R.id.imageView5);
		
		blankImage = (ImageView) findViewById(R.id.imageViewBlank);
		totalSpace = (TextView) findViewById(R.id.totalSpace);
		usedSpace = (TextView) findViewById(R.id.usedSpace);
		laveSpace = (TextView) findViewById(R.id.laveSpace);
		picture_total = (TextView) findViewById(R.id.picture_total);
		music_total = (TextView) findViewById(R.id.music_total);
		video_total = (TextView) findViewById(R.id.video_total);
		audiophoto_total = (TextView) findViewById(R.id.audiophoto_total);
		allMemUseImage = (ImageView) findViewById(R.id.allMemUse);
		allMemUseBlankImage = (ImageView) findViewById(R.id.allMemUseBlank);

		memberUserSpace = (GridView) findViewById(R.id.memberUserSpace);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The member grid stays empty until the statistics arrive and handleMessage gives it a
		// MemUseAdapter.
		memberUserSpace.setAdapter(null);

		// 产品ListView设置
		myspaceListView = (ListView) findViewById(R.id.space_list);
		mySpaceAdapter = new MySpaceAdapter();
		myspaceListView.setAdapter(mySpaceAdapter);

		// 到商城界面的按钮设置
		buy_spaceLayout = (RelativeLayout )findViewById(R.id.buy_space);
		buy_spaceLayout.setOnClickListener(this);
		
		// Starts both requests. Results come back through returnListSpaceData and
		// ReturnTVBoxGetMyProducts.
		getSpaceInfo(MagpieApplication.getSessionID());

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause. isAnalyze is always true in
		// this class.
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
	/**
	 * Each bar image gets zero width and a layout weight equal to its byte count, so the bars
	 * split the row in proportion. For example, 2 GB of photos, 6 GB free and nothing else gives
	 * the photo bar a quarter of the row. Used space is always storageQuota minus availableQuota,
	 * not the sum of the types.
	 */
	private void initUIData() {
		 //全局图表数据设置
        photoImg.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.FILL_PARENT, photoTotalSize));
        musicImg.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.FILL_PARENT, musicTotalSize));
        movieImg.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.FILL_PARENT, movieTotalSize));
        audioPhotoImg.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.FILL_PARENT, audioPhotoTotalSize));
        blankImage.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.FILL_PARENT, availableQuota));
        picture_total.setText(changeData(photoTotalSize));
        music_total.setText(changeData(musicTotalSize));
        video_total.setText(changeData(movieTotalSize));
        audiophoto_total.setText(changeData(audioPhotoTotalSize));
        
        totalSpace.setText(changeData(storageQuota));
        usedSpace.setText(changeData(storageQuota-availableQuota));
        laveSpace.setText(changeData(availableQuota));
        
        // The second bar compares used space with free space for the whole quota.
        allMemUseImage.setLayoutParams(new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.FILL_PARENT, storageQuota-availableQuota));
        allMemUseBlankImage.setLayoutParams(new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.FILL_PARENT, availableQuota));

	}
	/**
	 * Below 1000 MB the size is rounded to whole MB, for example 524,288,000 bytes gives "500MB".
	 * From 1000 MB up it is shown in GB with two decimals, so 1,048,576,000 bytes gives 0.9765625,
	 * shown as "0.98GB".
	 */
	private String changeData(long datasize) {
		String mytemp;
		if (datasize / MBDATA >= 1000) {
			mytemp = format.format(datasize / GBDATA) + "GB";
		} else {
			mytemp = Math.round(datasize / MBDATA) + "MB";

		}
		return mytemp;
	}
	
    /**
     * Sorts in place: for each i, any later entry larger than entry i is swapped into i. Sizes
     * [3,5,4] become [5,3,4] at i=0 and then [5,4,3] at i=1. A null list is left alone.
     */
    private void sortMemberContentList(){
        memberContentSortList = memberContentList; 
        if(memberContentSortList!=null){
          //按totalSize从大到小排序
          for(int i=0;i<memberContentSortList.size();i++){
            for(int j=i+1;j<memberContentSortList.size();j++){
              long iSize = memberContentSortList.get(i).totalSize;
              if(memberContentSortList.get(j).totalSize>iSize){
                Collections.swap(memberContentSortList, j,i);
              }
            }
          }
        }
      }
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Both requests go out at once with the same session ID. Each reply is handled on its own, so
	 * either may arrive first.
	 */
	private void getSpaceInfo(String sessionID) {
		this.apiServices.listSpaceData(sessionID,
				MagpieApplication.getShareCode());
		this.apiServices.TVBoxGetMyProducts(sessionID, 0, 0, 10);
	}

	@Override
	public void returnListSpaceData(ResponseGetContentStatistic reListSpaceData) {
		// The sub code is read before the type check so it can be passed to the error toast. Type
		// 0 is treated as success.
		int errorcode = reListSpaceData.errorCode.subCode;
		if (reListSpaceData.errorCode.type == 0) {
			storageQuota = reListSpaceData.storageQuota;
			availableQuota = reListSpaceData.availableQuota;
			photoTotalSize = reListSpaceData.photoTotalSize;
			movieTotalSize = reListSpaceData.movieTotalSize;
			musicTotalSize = reListSpaceData.musicTotalSize;
			memberContentList = reListSpaceData.memberList;
			audioPhotoTotalSize = reListSpaceData.audioPhotoTotalSize;
			// Only a successful response signals the handler. On error the screen keeps its
			// previous values.
			mHandler.sendEmptyMessage(0);
		} else {
			handleMagpieErrorMSG(errorToast, errorcode);
		}
		
	}

	@Override
	public void ReturnTVBoxGetMyProducts(
			ResponseGetMyProductInstancs reponseGetMyProduct) {
		// A failed product request is dropped without a message, so the product list keeps
		// whatever rows it had.
		if (reponseGetMyProduct.errorCode.type == 0) {
			myStorageInfos = reponseGetMyProduct.storagesList;
			mHandler.sendEmptyMessage(1);
		}
	}

	public void handleMagpieErrorMSG(final MagpieErrorToast errorToast,
			final int errorCode) {
		// The toast is posted to the UI thread because this runs from the response callback.
		runOnUiThread(new Runnable() {
			public void run() {
				errorToast.showToastFromError(errorCode);
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// Sorting must happen before the new MemUseAdapter is built so cells come out largest
		// first. The joined members are read from FirstPagectivity's static field at this moment.
		case 0: {
			initUIData();
            sortMemberContentList();
			memberUserSpace.setAdapter(new MemUseAdapter(FirstPagectivity.joinedMemberList));
			break;
		}
		case 1: {
			mySpaceAdapter.appendList(myStorageInfos);
		}

		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the store so more space can be bought.
		case R.id.buy_space:
			Intent intent = new Intent(UseSpace.this, HomeShareStoreActivity.class);
			startActivity(intent);
			break;
		}
		
	}

	/**
	 * Lists the storage products, preceded by one row for the free space.
	 */
	class MySpaceAdapter extends BaseAdapter {
		private List<StorageInfo> storageInfos = new ArrayList<StorageInfo>();

		@Override
		public int getCount() {
			return storageInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		/**
		 * Replaces rather than appends: the list is cleared, then filled from m. A null or empty m
		 * still leaves the single free-space row.
		 */
		public void appendList(List<StorageInfo> m) {
			storageInfos.clear();
			if (m != null) {
				if (m.size() != 0) {
					storageInfos.addAll(m);
				}
			}
			// 第0项是免费空间
			storageInfos.add(0, null);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated for every row. convertView is not reused.
			View view = layoutInflater.inflate(R.layout.user_space_product,
					null);
			TextView spaceProductTextView = (TextView) view
					.findViewById(R.id.space_product);
			if (position == 0) {
				spaceProductTextView.setText(R.string.space_freeproduct);
			} else {
				StorageInfo storageInfo = storageInfos.get(position);
				String spaceProductFormat = getResources().getString(
						R.string.space_product);
				// Fills the space_product string with the product quota, its end date cut to
				// yyyy-MM-dd, and the constant 55.
				String stringResult = String.format(spaceProductFormat,
						storageInfo.quota,
						changeToMyDateTime(storageInfo.endDate),
						55);
				spaceProductTextView.setText(stringResult);
			}

			return view;
		}

		/**
		 * Parses a "yyyy-MM-dd HH:mm:ss" timestamp and returns only its date part. If parsing
		 * fails, d still holds the current time, so today's date is shown.
		 */
		private String changeToMyDateTime(String dt) {
			SimpleDateFormat simple = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date d = new Date();
			simple.format(d);
			try {
				d = simple.parse(dt);// change to date
			} catch (ParseException e) {
				e.printStackTrace();
			}
			SimpleDateFormat simple2 = new SimpleDateFormat("yyyy-MM-dd");
			return simple2.format(d);
		}
	}

	/**
	 * Grid of per-member usage with one cell per entry of memberContentSortList. The avatar comes
	 * from the joined member list, matched by name.
	 */
	class MemUseAdapter extends BaseAdapter {
		private List<JoinedMember> joinedMemberList;
		public MemUseAdapter(List<JoinedMember> joinedMemberList){
		 this.joinedMemberList = joinedMemberList;
		}
		@Override
		public int getCount() {
			// Shows no cells unless both the joined members and the sorted statistics are present.
			return joinedMemberList != null && memberContentSortList != null ? memberContentSortList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = layoutInflater
					.inflate(R.layout.use_space_detail, null);
			// Each cell is fixed to itemHeight so it matches the avatar rounding computed in
			// onCreate.
			view.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));

			ImageView usersImage = (ImageView) view.findViewById(R.id.userphoto);
            if(joinedMemberList!=null && memberContentSortList!=null){
            	for(int i=0;i<joinedMemberList.size()-1;i++){
            		// A statistics entry's name is compared with each joined member's nickName.
            		// The literal string "null" as a URL shows default_user instead of loading. If
            		// no member matches, the image keeps its layout default.
            		if(memberContentSortList.get(position).name.equals(joinedMemberList.get(i).nickName)){
            			if(!joinedMemberList.get(i).imageURL.equals("null")){
                			imageLoader.displayImage(joinedMemberList.get(i).imageURL, usersImage,options);
                		}else{
                			usersImage.setImageResource(R.drawable.default_user);
                		}
            		}
            	}
    			
    			TextView userNameTextView = (TextView) view
    					.findViewById(R.id.userName);
    			userNameTextView.setText(memberContentSortList.get(position).name);
    			TextView userSpaceTextView = (TextView) view
    					.findViewById(R.id.useSpace);
    			// memberTotalSize is overwritten for every cell and only feeds this label.
    			memberTotalSize = memberContentSortList.get(position).totalSize;
    			userSpaceTextView.setText(changeData(memberTotalSize));
            }
			return view;
		}

	}

	public class Onclicklistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			v.getId();
		}

	}
}
