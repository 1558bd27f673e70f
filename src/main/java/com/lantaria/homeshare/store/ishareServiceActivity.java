/*
 * Shows the user's remaining service minutes and two swipeable lists, one of usage records and one
 * of recharge records. initUI fires three requests through the inherited apiServices. The
 * returnGetODVLLInfo, returnListOdvllLog and returnMyExtendOdvllServiceRecord callbacks store
 * their results in fields and post a message to mHandler. handleMessage then feeds the matching
 * adapter or the remaining-time TextView. The two adapters are created in
 * pagerAdapter.instantiateItem, so handleMessage needs both pages built before the record messages
 * are handled.
 */
package com.lantaria.homeshare.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.magpie.module.ExtendOdvllServiceRecord;
import com.lantaria.magpie.module.ResponseGetMyExtendOdvllServiceRecord;
import com.lantaria.magpie.module.ResponseGetODVLLInfo;
import com.lantaria.magpie.module.ResponseListUseOdvllLog;
import com.lantaria.magpie.module.UseOdvllLog;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ishareServiceActivity  extends BgActivity {
	
	/**
	 * Message codes for mHandler. Only UPDATEAVAILABLETIME carries a payload, a boxed Long in obj;
	 * the other two carry nothing, and handleMessage reads the list fields instead.
	 */
	public static final int UPDATEAVAILABLETIME = 1; // 更新剩余时间
	public static final int UPDATEUSINGRECORDS = 2; // 使用服务记录已获取
	public static final int UPDATERECHARGINGRECORDS = 3; // 充值服务记录已获取
	

	TextView using_records_button;
	TextView recharging_records_button;
	/**
	 * Set by returnListOdvllLog just before it posts UPDATEUSINGRECORDS; handleMessage passes it
	 * to usingRecordsAdapter.
	 */
	private List<UseOdvllLog> useodvlllog;
	private List<ExtendOdvllServiceRecord> extendOdvllServiceRecord;
	/**
	 * Index 0 is the usage list and index 1 the recharge list; instantiateItem and onPageSelected
	 * both branch on this order.
	 */
	ArrayList<View> viewsList = new ArrayList<View>();
	ViewPager isharingViewPager;
	/**
	 * 剩余分钟
	 */
	private TextView ishare_timeTextView;
	private TextView puchase_TX;
	ListView time_servicelistView;
	private MyAdapter1 usingRecordsAdapter;
	private MyAdapter2 rechargingRecordsAdapter;
	private static String TAG = "ishareServiceActivity";
	/**
	 * Gates the MobclickAgent session calls in onResume and onPause so they stay paired.
	 */
	private Boolean isAnalyze = true; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ishare_service);
		initUI();
	}
	
	
	private void initUI() {
		
		ishare_timeTextView = (TextView)findViewById(R.id.ishare_time);
		puchase_TX = (TextView)findViewById(R.id.buy_service);
		using_records_button = (TextView) findViewById(R.id.button_using_records);
		recharging_records_button = (TextView) findViewById(R.id.button_recharging_records);
		using_records_button.setBackgroundResource(R.drawable.bg58);
		recharging_records_button.setBackgroundResource(R.drawable.bg57);
		
		isharingViewPager = (ViewPager)findViewById(R.id.isharing_pager);
		// Both pages inflate the same layout; they differ only in the adapter and key listener
		// that instantiateItem attaches.
		View usingRecordsView = inflater.inflate(R.layout.isharing_list, null);
		View rechargingRecordsView = inflater.inflate(R.layout.isharing_list, null);

		/**
		 * 获取剩余时间和使用服务记录
		 */
		apiServices.getODVLLInfo();
		// The usage log comes back through returnListOdvllLog.
		apiServices.tvBoxListUseOdvllLog(MagpieApplication.getSessionID(), 1, "", "", 0, 100);
		
		/**
		 * 获取充值服务记录（从 1970-01-01 到今天）
		 */
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate =  new Date(System.currentTimeMillis());
		String today = formatter.format(curDate);
		apiServices.tVBoxGetMyExtendOdvllServiceRecord(MagpieApplication.getSessionID(), "1970-01-01", today, 0, 100);
		viewsList.add(usingRecordsView);
		viewsList.add(rechargingRecordsView);
		// With two pages and a limit of 1, both pages get instantiated, so both adapters exist
		// whichever page is showing.
		isharingViewPager.setOffscreenPageLimit(1);
		isharingViewPager.setOnPageChangeListener(new MyPageChangeListener());
		isharingViewPager.setAdapter(pagerAdapter);
		isharingViewPager.setCurrentItem(0);
		// On the last page a DPAD_RIGHT press is consumed so nothing reacts to it past that page;
		// every other key returns false and is handled normally.
		isharingViewPager.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if ((isharingViewPager.getCurrentItem() == 1)
						&& (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					HomeShareConfig.debug(TAG, "onkey-----right");
					return true;
				}
				return false;
			}

		});

		puchase_TX.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ishareServiceActivity.this,HomeShareStoreActivity.class);
				ishareServiceActivity.this.startActivity(intent);	
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze)
			MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze)
			MobclickAgent.onPause(this);
	}
	
	/**
	 * 按上键时让购买按钮可获得焦点
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The up key only makes the purchase button focusable and does not request focus; every
		// key still goes on to super.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			if (puchase_TX.isFocusable() == false) {
				puchase_TX.setFocusable(true);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	

	
	/**
	 * instantiateItem adds the prebuilt view from viewsList and returns that same view as the page
	 * key, which is why isViewFromObject compares by identity. destroyItem only detaches the view,
	 * so a later instantiateItem re-adds it and replaces the field with a new, empty adapter.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return viewsList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewsList.get(position));
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewsList.get(position));
			ListView isharinglistView= (ListView)viewsList.get(position).findViewById(R.id.listview_service);
			// usingRecordsAdapter and rechargingRecordsAdapter exist only after the pager builds
			// pages 0 and 1; handleMessage uses these fields.
			if (position == 0) {
				usingRecordsAdapter = new MyAdapter1(ishareServiceActivity.this);
				isharinglistView.setAdapter(usingRecordsAdapter);
			} else {
				rechargingRecordsAdapter = new MyAdapter2(ishareServiceActivity.this);
				isharinglistView.setAdapter(rechargingRecordsAdapter);
				isharinglistView.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {

						if ((isharingViewPager.getCurrentItem() == 1)
								&& (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
								&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
							HomeShareConfig.debug(TAG, "onkey-----right");
							return true;
						}
						return false;
					}
				});
			}
			return viewsList.get(position);
		}
	};

	/**
	 * onPageSelected gives the selected tab background bg58 and the other tab bg57; position 0
	 * selects the usage tab and any other position selects the recharge tab.
	 */
	class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				using_records_button.setBackgroundResource(R.drawable.bg58);
				recharging_records_button.setBackgroundResource(R.drawable.bg57);
				break;
			default:
				using_records_button.setBackgroundResource(R.drawable.bg57);
				recharging_records_button.setBackgroundResource(R.drawable.bg58);
				break;
			}
		}
	}

	
	class MyAdapter1 extends BaseAdapter { // 使用服务
		private List<UseOdvllLog> myuseodvlllog = new ArrayList<UseOdvllLog>();
		private LayoutInflater mInflater;

		public MyAdapter1(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the rows rather than adding to them: a non-null list is copied into a fresh
		 * list, a null list keeps the old rows, and the view is refreshed in either case.
		 */
		public void appendList(final List<UseOdvllLog> moreList) {
			if (moreList != null) {
				myuseodvlllog = new ArrayList<UseOdvllLog>();
				myuseodvlllog.addAll(moreList);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return myuseodvlllog.size();
		}

		/**
		 * getItem and getItemId return fixed values; rows are built only from myuseodvlllog inside
		 * getView.
		 */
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

			ViewHolder holder;

			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.ishare_service_list, null);
				holder.time 		 =  (TextView) convertView.findViewById(R.id.time);
				holder.time_space 	 =  (TextView) convertView.findViewById(R.id.time_space);
				holder.use_time		 =	(TextView) convertView.findViewById(R.id.use_time);
				holder.action		 = 	(TextView) convertView.findViewById(R.id.action);
				holder.left_time 	 = 	(TextView) convertView.findViewById(R.id.left_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// startTime and endTime are parsed as yyyy-MM-dd HH:mm:ss. The row shows the date as
			// yyyy/MM/dd, the span as HH:mm-HH:mm, and the length in minutes from dateDiff.
			holder.time.setText(changeToMyDateTime(myuseodvlllog.get(position).startTime));
			holder.time_space.setText(changeToMyTime(myuseodvlllog.get(position).startTime) + "-" +
					changeToMyTime(myuseodvlllog.get(position).endTime));
			holder.use_time.setText(String.valueOf(dateDiff(myuseodvlllog.get(position).startTime, myuseodvlllog.get(position).endTime)) + getString(R.string.minute));
			// Actions 0 and 1 set the same string; any other value leaves whatever text the
			// recycled row already had.
			switch (myuseodvlllog.get(position).action) {
			case 0:
				holder.action.setText(R.string.ishare_ugl);
				break;
			case 1:
				holder.action.setText(R.string.ishare_ugl);
				break;
			default:break;
			}
			// The value is a long, so dividing by 60 drops partial minutes: 119 shows as 1.
			holder.left_time.setText(String.valueOf(myuseodvlllog.get(position).avliableTime/60)+getString(R.string.minute));
			return convertView;
		}
	}
	class MyAdapter2 extends BaseAdapter { // 充值服务
		private List<ExtendOdvllServiceRecord> myExtendOdvllServiceRecord = new ArrayList<ExtendOdvllServiceRecord>();
		private LayoutInflater mInflater;

		public MyAdapter2(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Same replace-not-append rule as MyAdapter1.appendList.
		 */
		public void appendList(final List<ExtendOdvllServiceRecord> moreList) {
			if (moreList != null) {
				myExtendOdvllServiceRecord = new ArrayList<ExtendOdvllServiceRecord>();
				myExtendOdvllServiceRecord.addAll(moreList);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return myExtendOdvllServiceRecord.size();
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

			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.ishare_recharge_list, null);
				holder.recharge_date	 =  (TextView) convertView.findViewById(R.id.recharge_date);
				holder.recharge_time 	 =  (TextView) convertView.findViewById(R.id.recharge_time);
				holder.recharge_content =  (TextView) convertView.findViewById(R.id.recharge_content);
				holder.recharge_from	 =	(TextView) convertView.findViewById(R.id.recharge_from);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.recharge_date.setText(changeToMyDateTime(myExtendOdvllServiceRecord.get(position).orderTime));
			holder.recharge_time.setText(changeToMyTime(myExtendOdvllServiceRecord.get(position).orderTime));
			// The amount is divided by 60 and followed by the minute string; the purchaser text is
			// followed by the buy_service string.
			holder.recharge_content.setText(getString(R.string.recharge) + myExtendOdvllServiceRecord.get(position).addServiceTime/60 + getString(R.string.minute));
			holder.recharge_from.setText(myExtendOdvllServiceRecord.get(position).purchaser+ getString(R.string.buy_service));
			return convertView;
		}
	}
	/**
	 * Shared by both adapters: MyAdapter1 fills only the first five fields and MyAdapter2 only the
	 * last four, so the other group stays null in any one holder.
	 */
	public final class ViewHolder {
		public TextView time;
		public TextView time_space; 
		public TextView use_time;
		public TextView action;
		public TextView left_time;
		
		public TextView recharge_date;
		public TextView recharge_time;
		public TextView recharge_content;
		public TextView recharge_from;
	}
	
	/**
	 * 计算时长（分钟），不足一分钟按一分钟计
	 */
	private Long dateDiff(String startTime, String endTime) {   
	    // If a parse fails, that date keeps the time it was created, and the difference uses that
	    // value.
	    SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
	    Date startDate = new Date();   
	    Date endDate = new Date();   
	    try {   
	        startDate = simple.parse(startTime);   
	        endDate = simple.parse(endTime);   
	    } catch (ParseException e) {   
	        e.printStackTrace();   
	    }  
	    // Gives the difference in minutes as a float. For example, a 20-second span gives 0.333
	    // and a 150-second span gives 2.5.
	    float x = (float)((endDate.getTime() - startDate.getTime()) / 1000.0 / 60.0);   
	    long y;
	    // A span strictly between 0 and 1 minute counts as 1, so 0.333 becomes 1. Exactly 0 goes
	    // to the else branch and stays 0.
	    if (x<1 && x>0)
	    	y = 1;
	    else 
	    {
	    	// HALF_UP rounds 2.5 to 3 and 2.4 to 2; a negative span such as -2.5 rounds away from
	    	// zero to -3.
	    	float rounded = new BigDecimal(x).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
	    	y = (long) rounded;
	    	HomeShareConfig.debug(TAG, "odvll duration time is x : " + x + " y is: " + rounded);
	    }
	    
	    return y;   
	} 
	
	/**
	 * 日期格式转换为 yyyy/MM/dd
	 */  
	private String changeToMyDateTime(String date) {
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		Date d = new Date();   
		simple.format(d);   
		try {   
			// If parsing fails, d stays at the current time, so the row shows today's date.
			d = simple.parse(date);
		} catch (ParseException e) {   
			e.printStackTrace();   
		} 
		
		// Turns a yyyy-MM-dd HH:mm:ss string into its date part with slashes.
		SimpleDateFormat s=new SimpleDateFormat("yyyy/MM/dd"); 
		return s.format(d); 
	}
	/**
	 * 时间格式转换为 HH:mm
	 */  
	private String changeToMyTime(String date) {
		SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		Date d = new Date();   
		simple.format(d);   
		try {   
			d = simple.parse(date);
		} catch (ParseException e) {   
			e.printStackTrace();   
		} 

		// HH is the 24-hour clock, so an afternoon time shows as 15:30 and not 3:30.
		SimpleDateFormat s=new SimpleDateFormat("HH:mm"); 
		return s.format(d);
	}
	

	@Override
	public void returnGetODVLLInfo(ResponseGetODVLLInfo mResponseGetODVLLInfo) {

		long available = 0;
		// A subCode of 0 means success; any other value posts 0, so the label then shows 0
		// minutes.
		if (mResponseGetODVLLInfo.errorCode.subCode == 0) {
			available = mResponseGetODVLLInfo.availableTime;
		}
		// The long is boxed into a Long here, and handleMessage casts obj back to Long, so the two
		// must keep the same type.
		mHandler.obtainMessage(UPDATEAVAILABLETIME, available).sendToTarget();

	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case UPDATEUSINGRECORDS:
			usingRecordsAdapter.appendList(useodvlllog);
			break;
			case UPDATERECHARGINGRECORDS:
				rechargingRecordsAdapter.appendList(extendOdvllServiceRecord);
			break;
			case UPDATEAVAILABLETIME:
				long availabletime;
				String	iSharingTime;
				// Integer division by 60, so 3599 gives 59.
				availabletime = (Long)msg.obj/60;
				iSharingTime = getString(R.string.ishare_time);
				// The ishare_time resource is a format string with one placeholder, which receives
				// the whole minutes.
				ishare_timeTextView.setText(String.format(iSharingTime, availabletime));
			break;
		}
		// Every message, handled here or not, is also passed to the superclass, and its result is
		// returned.
		return super.handleMessage(msg);
	}
	@Override
	public void returnListOdvllLog(
			ResponseListUseOdvllLog mResponseListUseOdvllLog) {
		// Only a successful response is stored and posted; on failure the list keeps its earlier
		// rows.
		if (mResponseListUseOdvllLog.errorCode.subCode == 0) {
			useodvlllog = mResponseListUseOdvllLog.useOdvllLogList;
			mHandler.sendEmptyMessage(UPDATEUSINGRECORDS);
		}
			}
	
	@Override
	public void returnMyExtendOdvllServiceRecord(
			ResponseGetMyExtendOdvllServiceRecord mResponseGetMyExtendOdvllServiceRecord) {
		// Only a successful response is stored and posted, as in returnListOdvllLog.
		if (mResponseGetMyExtendOdvllServiceRecord.errorCode.subCode == 0) {
			extendOdvllServiceRecord = mResponseGetMyExtendOdvllServiceRecord.extendOdvllServiceRecordList;
			mHandler.sendEmptyMessage(UPDATERECHARGINGRECORDS);
		}
			}

}
