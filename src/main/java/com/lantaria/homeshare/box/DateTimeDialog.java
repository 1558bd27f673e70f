/*
 * A dialog with three horizontal wheels for year, month and day that hands the chosen date to a
 * callback on confirm. Index 0 of the year wheel is startYear, and the month wheel is 0-based like
 * Calendar.MONTH, so indices become values by adding startYear, 1 and 1. Whenever the year or
 * month wheel moves, the day wheel's adapter is rebuilt for that month's length and its selection
 * is clamped. The constructor runs initView, then initAdapter, then initEvent, since each one uses
 * fields set by the one before.
 */
package com.lantaria.homeshare.box;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantaria.homeshare.spinnerwheel.AbstractWheel;
import com.lantaria.homeshare.spinnerwheel.OnWheelChangedListener;
import com.lantaria.homeshare.spinnerwheel.WheelHorizontalView;
import com.lantaria.homeshare.spinnerwheel.adapters.NumericWheelAdapter;
import com.lantaria.homeshare.spinnerwheel.adapters.WheelViewAdapter;

import java.util.Calendar;
import java.util.Date;

public class DateTimeDialog extends Dialog {
	private View view;
	private TextView titleTextView;
	private WheelHorizontalView yearView;
	private WheelHorizontalView monthView;
	private WheelHorizontalView dateView;
	private LinearLayout lin_year;
	private LinearLayout lin_month;
	private LinearLayout lin_day;
	private TextView myear;
	private TextView month;
	private TextView mday;
	private ImageView btnYearLeft;
	private ImageView btnYearRight;
	private ImageView btnMonthLeft;
	private ImageView btnMonthRight;
	private ImageView btnDateLeft;
	private ImageView btnDateRight;
	
	private TextView confirmButton;
	private TextView cancelButton;
	private NumericWheelAdapter dateAdapter;
	
	/**
	 * Inclusive year bounds: the year wheel has endYear - startYear + 1 = 101 items, and index i
	 * shows year startYear + i.
	 */
	private int startYear = 2000;
	private int endYear = 2100;
	/**
	 * Written only when confirm is pressed, from the wheel indices at that moment.
	 */
	private int curr_year ;
	private int curr_month ;
	private int curr_day;
	
	private Context context;
	
	public interface OnDateTimeSetListener {
		public void onDateTimeSet(int year, int month, int day);
	}
	
	/**
	 * May be null; confirm then just closes the dialog.
	 */
	private OnDateTimeSetListener mCallBack;
	
	public DateTimeDialog(Context context, OnDateTimeSetListener callBack) {
		super(context, R.style.fmdialog);
		
		mCallBack = callBack;
		
		this.context = context;
		
		view = View.inflate(context, R.layout.dialog_date_time, null);
		
		titleTextView = (TextView) view.findViewById(R.id.dialog_title);
		titleTextView.setText(R.string.date_file_title);
		
		setContentView(view);
		// Tapping outside dismisses the dialog without invoking the callback, the same as cancel.
		setCanceledOnTouchOutside(true);
		
		initView(view);
		initAdapter(context);
		initEvent();
	}

	/**
	 * 初始化控件
	 * @param view
	 */
	private void initView(View view) {
		yearView  = (WheelHorizontalView) view.findViewById(R.id.year_horizontal);
		monthView = (WheelHorizontalView) view.findViewById(R.id.month_horizontal);
		dateView  = (WheelHorizontalView) view.findViewById(R.id.date_horizontal);
		
		lin_year = (LinearLayout) view.findViewById(R.id.lin_year);
		lin_month = (LinearLayout) view.findViewById(R.id.lin_month);
		lin_day = (LinearLayout) view.findViewById(R.id.lin_day);
		
		myear = (TextView) view.findViewById(R.id.tv_year);
		month = (TextView) view.findViewById(R.id.tv_month);
		mday = (TextView) view.findViewById(R.id.tv_day);
		
		btnYearLeft  = (ImageView) view.findViewById(R.id.btn_year_left);
		btnYearRight = (ImageView) view.findViewById(R.id.btn_year_right);
		btnMonthLeft  = (ImageView) view.findViewById(R.id.btn_month_left);
		btnMonthRight = (ImageView) view.findViewById(R.id.btn_month_right);
		btnDateLeft  = (ImageView) view.findViewById(R.id.btn_date_left);
		btnDateRight = (ImageView) view.findViewById(R.id.btn_date_right);
		
		confirmButton = (TextView) view.findViewById(R.id.dialog_button_yes);
		confirmButton.setText(R.string.dialog_jonin_confirm);
		cancelButton = (TextView) view.findViewById(R.id.dialog_button_no);
		cancelButton.setText(R.string.cancel);
	}
	
    /**
     * 初始化设配器
     * @param context
     */
	private void initAdapter(Context context) {
		NumericWheelAdapter yearAdapter=new NumericWheelAdapter(context, startYear, endYear,"%04d");
		btnYearLeft.requestFocus();
		yearAdapter.setItemResource(R.layout.wheel_text_centered);
		yearAdapter.setItemTextResource(R.id.text);
        
		// Items 1 to 12 sit at indices 0 to 11, matching Calendar.MONTH, which lets getMaxDate
		// take the month index unchanged.
		NumericWheelAdapter monthAdapter=new NumericWheelAdapter(context, 1, 12,"%02d");
		monthAdapter.setItemResource(R.layout.wheel_text_centered);
		monthAdapter.setItemTextResource(R.id.text);
		
		// Starts with the days of the current month, where the wheels start. The range is rebuilt
		// when the year or month wheel changes.
		dateAdapter=new NumericWheelAdapter(context, 1, Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH),"%02d");
		dateAdapter.setItemResource(R.layout.wheel_text_centered);
		dateAdapter.setItemTextResource(R.id.text);
		
        yearView.setViewAdapter(yearAdapter); 
        monthView.setViewAdapter(monthAdapter); 
        dateView.setViewAdapter(dateAdapter); 
            
        // Runs before initEvent registers the changing listeners, so the initial selection does not
        // rebuild the day range; it was built for the current month above.
        chooiceCurrentTime();
	}
	
	/**
	 * 选择为当前时间
	 */
	private void chooiceCurrentTime() {
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		
        // Each Calendar field becomes a wheel index: the year minus startYear, the 0-based month
        // as is, and the day minus 1. A YEAR of 2030, MONTH of 2 and DAY_OF_MONTH of 15 give
        // indices 30, 2 and 14.
        yearView.setCurrentItem(cal.get(Calendar.YEAR) - startYear);
        monthView.setCurrentItem(cal.get(Calendar.MONTH));
        dateView.setCurrentItem(cal.get(Calendar.DAY_OF_MONTH) - 1);
	}
	
	
	private void initEvent() {
		// D-pad left and right on the year row step the year wheel by one and stop at the first
		// and last item. Both keys are consumed even at an end, so focus stays on the row, while
		// other keys and all key-up events fall through.
		lin_year.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean onKeyFlag = false; 
				if ((keyCode==KeyEvent.KEYCODE_DPAD_LEFT)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
					WheelViewAdapter wvAdapter = yearView.getViewAdapter(); 					
			        if(wvAdapter != null) {
			            int currentItem = yearView.getCurrentItem();
			            if (currentItem > 0) {
				            yearView.setCurrentItem(currentItem-1);
			            }
			        }			            
			        onKeyFlag = true; 
				} else if ((keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
					WheelViewAdapter wvAdapter = yearView.getViewAdapter(); 					
			        if(wvAdapter != null) {
			            int currentItem = yearView.getCurrentItem();
			            if (currentItem < (wvAdapter.getItemsCount() - 1)) {
			            	yearView.setCurrentItem(currentItem+1);
			            }
			        }			            
			        onKeyFlag = true; 
				}
				return onKeyFlag;
			}			
		});
		
		// Same stepping as the year row, applied to the month wheel; each step fires the month
		// changing listener and so rebuilds the day range.
		lin_month.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean onKeyFlag = false; 
				if ((keyCode==KeyEvent.KEYCODE_DPAD_LEFT)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
					WheelViewAdapter wvAdapter = monthView.getViewAdapter(); 					
					if(wvAdapter != null) {
						int currentItem = monthView.getCurrentItem();
						if (currentItem > 0) {
							monthView.setCurrentItem(currentItem-1);
						}
					}			            
					onKeyFlag = true; 
				} else if ((keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
					WheelViewAdapter wvAdapter = monthView.getViewAdapter(); 					
					if(wvAdapter != null) {
						int currentItem = monthView.getCurrentItem();
						if (currentItem < (wvAdapter.getItemsCount() - 1)) {
							monthView.setCurrentItem(currentItem+1);
						}
					}			            
					onKeyFlag = true; 
				}
				return onKeyFlag;
			}
		});
		
		// Same stepping for the day wheel, bounded by the current adapter's item count, which
		// follows the chosen month's length.
		lin_day.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean onKeyFlag = false; 
				if ((keyCode==KeyEvent.KEYCODE_DPAD_LEFT)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
					WheelViewAdapter wvAdapter = dateView.getViewAdapter(); 					
					if(wvAdapter != null) {
						int currentItem = dateView.getCurrentItem();
						if (currentItem > 0) {
							dateView.setCurrentItem(currentItem-1);
						}
					}			            
					onKeyFlag = true; 
				} else if ((keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)&&(event.getAction() == KeyEvent.ACTION_DOWN)){
					WheelViewAdapter wvAdapter = dateView.getViewAdapter(); 					
					if(wvAdapter != null) {
						int currentItem = dateView.getCurrentItem();
						if (currentItem < (wvAdapter.getItemsCount() - 1)) {
							dateView.setCurrentItem(currentItem+1);
						}
					}			            
					onKeyFlag = true;
				}
					return onKeyFlag;
			}			
		});
			
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Converts indices back to values; year index 30, month index 1 and day index 27
				// are reported as 2030, 2 and 28.
				curr_year = yearView.getCurrentItem()+startYear;
				curr_month = monthView.getCurrentItem()+1;
				curr_day = dateView.getCurrentItem()+1;
				
				if (mCallBack != null) {
					mCallBack.onDateTimeSet(curr_year,curr_month,curr_day);
				}
				
				dismiss();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});	
		
		// These fire on every selection change, including those made by the d-pad handlers above,
		// which keeps the day range in step with the year and month.
		yearView.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				checkDateByYear(newValue);
			}
		});
		
		monthView.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				checkDateByMonth(newValue);
			}
		});
		
		dateView.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				
			}
		});
		
	}
	
	/**
	 * 根据所选择的年Model的值来设置、校正日的选择范围
	 * @param newYear
	 */
	private void checkDateByYear(int newYear) {
		// The month index stays 0-based because getMaxDate passes it straight to Calendar.set.
		int year = newYear + startYear;
		int month = monthView.getCurrentItem();
		// Read before the adapter is swapped so the same day can be reselected or clamped
		// afterwards.
		int date = dateView.getCurrentItem()+1;
		
		// With month index 1, switching the year from 2028 to 2029 takes the maximum from 29 down
		// to 28.
		int maxDate = getMaxDate(year, month);
		
		//重置天数
		dateAdapter=new NumericWheelAdapter(context, 1, maxDate,"%02d");
		dateAdapter.setItemResource(R.layout.wheel_text_centered);
		dateAdapter.setItemTextResource(R.id.text);			
		dateView.setViewAdapter(dateAdapter);
		
		// Clamps a day past the new month's end to its last day; day 31 moved into a 30-day month
		// selects index 29, which is day 30.
		if (date > maxDate) {
			 dateView.setCurrentItem(maxDate-1);
		} else {
			 dateView.setCurrentItem(date-1);
		}
	}
	
	/**
	 * 根据所选择的月Model的值来设置、校正日的选择范围
	 * @param newMonth
	 */
	private void checkDateByMonth(int newMonth) {
		// Same rebuild as checkDateByYear, except that the month comes from the listener's new
		// index and the year from the year wheel.
		int year = yearView.getCurrentItem() + startYear;
		int month = newMonth;
		int date = dateView.getCurrentItem()+1;
		
		int maxDate = getMaxDate(year, month);
		
		//重置天数
		dateAdapter=new NumericWheelAdapter(context, 1, maxDate,"%02d");
		dateAdapter.setItemResource(R.layout.wheel_text_centered);
		dateAdapter.setItemTextResource(R.id.text);			
		dateView.setViewAdapter(dateAdapter);
		
		if (date > maxDate) {
			 dateView.setCurrentItem(maxDate-1);
		} else {
			 dateView.setCurrentItem(date-1);
		}
	}	
	
	/**
	 * 根据所选择的年与月Model的值来设置、校正该年月具备的最大天数
	 * @param year
	 * @param month
	 * @return
	 */
	private int getMaxDate(int year, int month) {
		Calendar cal = Calendar.getInstance();
		// Day 1 is set explicitly so that a current day such as 31 cannot roll the calendar into
		// the next month before the maximum is read; month 1 in 2029 yields 28.
		cal.set(year, month, 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
}
