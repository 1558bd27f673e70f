/*
 * Builds a settings screen with a notification toggle, two spinners for display interval and
 * transition style, and a four-cell wallpaper grid. onCreate inflates a title bar and a body
 * layout into the base screen before initView looks up views, since findViewById can only find
 * views already in the hierarchy. initView restores each control from the "Setting" preferences
 * and creates the single editor that onClick and onItemSelected write through, so those callbacks
 * depend on it having run. The wallpaper grid saves its choice through SetBackgroundImage and
 * reads the choice back from the "background" key of the "bg" preferences. Key and focus listeners
 * move highlight backgrounds between the row layouts and show or hide the buttons that mirror
 * spinner values as the D-pad moves.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lantaria.homeshare.store.BgActivity;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 设置界面
 *
 */
public class GlobalSettingActivity extends BgActivity implements AdapterView.OnItemSelectedListener,
														View.OnClickListener{
	
	private final String TAG = "GlobalSettingActivity";

	ImageView arrowsup;					//上向箭头
	ImageView arrowsdown;				//下向箭头
	
	private Button tongzhiButton;		//通知
	private GridView backgroundSelector;

	private backgroundAdapter backgroundAdapter;
	private Spinner showstyleButton;		//切换效果
	private Spinner showtimesButton;	//间隔时间
	SharedPreferences.Editor editor;
	SharedPreferences sharedPreferences;
	SharedPreferences sharedPreferencesAnim;
	/**
	 * Mirrors the stored DisturbMode value; onClick flips it and writes it back.
	 */
	private boolean disturb_flag;
	/**
	 * Loaded in initView. The first space-separated word of the chosen entry is what gets stored
	 * in preferences.
	 */
	String[] times;
	String[] animalist;
	private LinearLayout setting01Layout;
	private LinearLayout setting03Layout;
	private LinearLayout setting04Layout;
	private  LinearLayout rlayout;
	/**
	 * Indexed by grid position 0 to 3, matching the adapter's fixed count of 4 and the keys bg1 to
	 * bg4.
	 */
	private int[] backgroundlist = {R.drawable.wallpaper1a,
		R.drawable.wallpaper2a,R.drawable.wallpaper3a,
		R.drawable.wallpaper4a};
	/**判断是否选中背景**/
	private String bg;
	Button showtimes_textview;
	Button showstyle_textview;
	ImageView choose_icon;
	 /**
	  * Reassigned on every backgroundAdapter.getView call.
	  */
	 private LayoutInflater layoutInflater;
	 private ArrayList<Integer> factoryKeyList=new ArrayList<Integer>();
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Gates the Umeng calls in onResume and onPause.
	 */
	private Boolean isAnalyze = true;

	/**
	 * Registered only on tongzhiButton, so every click toggles the flag. A true flag shows the
	 * open string and a false flag shows the close string, as in initView. commit writes the
	 * change before the method returns.
	 */
	@Override
	public void onClick(View v) {
		if (disturb_flag) {
			HomeShareConfig.debug(TAG, "click------>>Don't bother setting is opened");
			tongzhiButton.setText(getString(R.string.close));
			disturb_flag = false;
			editor.putBoolean("DisturbMode", disturb_flag);

		} else {
			HomeShareConfig.debug(TAG, "click------>>Don't bother setting is closed");
			tongzhiButton.setText(getString(R.string.open));
			disturb_flag = true;
			editor.putBoolean("DisturbMode", disturb_flag);
		}

		editor.commit();
	}

	/**
	 * Stores only the first word of the chosen entry. For example, an entry "5 s" is stored as
	 * "5", which initView maps back to spinner index 1. For intervalAnim, the stored word must
	 * equal one of the anim_* strings, or the selection falls back to index 1 on the next visit.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.showtimesbutton:
			editor.putString("interval", "" + times[position].split(" ")[0]);
			editor.commit();
			break;

		case R.id.showstylebutton:
			editor.putString("intervalAnim", "" + animalist[position].split(" ")[0]);
			editor.commit();
			break;

		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}


	/**
	 * Inflates the title bar and body layouts first, then calls initView, which needs those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bg_background);
		super.onCreate(savedInstanceState);
	
		title_view = inflater.inflate(R.layout.global_setting_titlebar, null);
		bg_title_bar.addView(title_view);
		
		alterable_view = inflater.inflate(R.layout.global_setting_alterableview, null);
		alterable_box.addView(alterable_view);

		// Rounded display with radius 120 and the default_user drawable for every placeholder
		// case.
		options = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(120))
				.showImageForEmptyUri(R.drawable.default_user).showImageOnFail(R.drawable.default_user)
				.showStubImage(R.drawable.default_user).build();
		
		initView();
		
	    /*页面首次进入时判断背景状态*/
		SharedPreferences sp = getSharedPreferences("bg", MODE_PRIVATE);
		// The grid cells are built at layout time, after this read, so they see this value. A null
		// value makes the grid mark position 2.
		bg = sp.getString("background", null);

		super.onCreate(savedInstanceState);
	
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isAnalyze)
			MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isAnalyze)
			MobclickAgent.onPause(this);
	}
	
	/**
	 * Returns the app's versionName, or null if the package manager cannot find this package.
	 */
	public String getVerCode(Context mContext) {
		String verCode = null;
		try {
			verCode = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return verCode;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Wires every control and restores its saved state. It also creates the editor, so onClick
		// and onItemSelected must not fire before this runs.
		times = getResources().getStringArray(R.array.times);
		animalist = getResources().getStringArray(R.array.animlist);
		tongzhiButton =  (Button)findViewById(R.id.tongzhibutton);
		showtimesButton = (Spinner)findViewById(R.id.showtimesbutton);
		showstyleButton = (Spinner)findViewById(R.id.showstylebutton);
		setting01Layout = (LinearLayout)findViewById(R.id.setting01);
		setting03Layout = (LinearLayout)findViewById(R.id.setting03);
		setting04Layout = (LinearLayout)findViewById(R.id.setting04);
		backgroundSelector = (GridView)findViewById(R.id.backgroundSelector);
		rlayout=(LinearLayout)findViewById(R.id.rlayout);
		choose_icon=(ImageView)findViewById(R.id.choose_icon);

		backgroundAdapter = new backgroundAdapter();
		backgroundSelector.setAdapter(backgroundAdapter);
		
		sharedPreferences = getSharedPreferences("Setting",Context.MODE_PRIVATE);
		showtimes_textview=(Button)findViewById(R.id.showtimes_textview);
		showstyle_textview=(Button)findViewById(R.id.showstyle_textview);
		// Maps the stored interval to a spinner index: "3" gives 0, "5" gives 1, "10" gives 2. Any
		// other value keeps 0.
		String interval = sharedPreferences.getString("interval", "3");
		int selec=0;
		if (interval.equals("3")) {
			selec=0;
		} else if (interval.equals("5")) {
			selec=1;
		} else if (interval.equals("10")) {
			selec=2;
		}
		
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,R.drawable.spinner,times);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		showtimesButton.setAdapter(arrayAdapter);
		showtimesButton.setOnItemSelectedListener(this);
		showtimesButton.setSelection(selec);
		// The text button mirrors the spinner's label so the value stays visible when the key
		// listeners hide or show it.
		showtimes_textview.setText(times[selec]);
		
		
		sharedPreferencesAnim = getSharedPreferences("Setting",Context.MODE_PRIVATE);
		// The default anim_danru maps to index 1. An unrecognised stored value also keeps index 1.
		String intervalAnim = sharedPreferencesAnim.getString("intervalAnim", getString(R.string.anim_danru));
		int selecAnim=1;
		if (intervalAnim.equals(getString(R.string.anim_wu))) {
			selecAnim=0;
		} else if (intervalAnim.equals(getString(R.string.anim_danru))) {
			selecAnim=1;
		} else if (intervalAnim.equals(getString(R.string.anim_huadong))) {
			selecAnim=2;
		} else if (intervalAnim.equals(getString(R.string.anim_xuanzhuan))) {
			selecAnim=3;
		}
		
		
		ArrayAdapter<String> arrayAdapterAnim = new ArrayAdapter<String>(this,R.drawable.spinner,animalist);
		arrayAdapterAnim.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		showstyleButton.setAdapter(arrayAdapterAnim);
		showstyleButton.setOnItemSelectedListener(this);
		showstyleButton.setSelection(selecAnim);
		showstyle_textview.setText(animalist[selecAnim]);

		// sharedPreferencesAnim opens the same "Setting" file, so commits through this editor are
		// visible to both readers.
		editor = sharedPreferences.edit();
		disturb_flag = sharedPreferences.getBoolean("DisturbMode",false);
		if (disturb_flag) {
			tongzhiButton.setText(getString(R.string.open));
		} else {
			tongzhiButton.setText(getString(R.string.close));
		}
		// DPAD_DOWN hides the interval text button but returns false, so focus still moves down.
		// DPAD_RIGHT is consumed, which keeps focus on the toggle.
		tongzhiButton.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN&&event.getAction()==KeyEvent.ACTION_DOWN){

					HomeShareConfig.debug(TAG, "setonkeyListener----------1" + keyCode);
					showtimes_textview.setVisibility(View.INVISIBLE);
				}
				else
				if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT&&event.getAction()==KeyEvent.ACTION_DOWN){
				
					return true;
				}
				return false;
			}
		});
		
		tongzhiButton.setOnClickListener(this);
		// Gaining focus highlights the first row. Losing it clears that row and always highlights
		// setting03Layout, wherever focus goes next.
		tongzhiButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
			     setting01Layout.setBackgroundResource(R.drawable.bg31);
				}else {
					setting01Layout.setBackgroundResource(0);
					setting03Layout.setBackgroundResource(R.drawable.bg31);
				}
			}
		});
		showtimesButton.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				HomeShareConfig.debug(TAG, "setonkeyListener----------2" + keyCode);
				// Re-read on every key event, so the mirrored text reflects the latest committed
				// choice rather than the value loaded in initView.
				String interval = sharedPreferences.getString("interval", "3");
				int selec=0;
				if (interval.equals("3")) {
					selec=0;
				} else if (interval.equals("5")) {
					selec=1;
				} else if (interval.equals("10")) {
					selec=2;
				}
				// UP shows the interval text and clears the interval row highlight. DOWN shows it
				// and hides the style text. RIGHT is consumed; other keys fall through.
				if(keyCode==KeyEvent.KEYCODE_DPAD_UP&&event.getAction()==KeyEvent.ACTION_DOWN){
					showtimes_textview.setText(times[selec]);
					showtimes_textview.setVisibility(View.VISIBLE);
					setting03Layout.setBackgroundResource(0);
				}else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN&&event.getAction()==KeyEvent.ACTION_DOWN){
					showtimes_textview.setText(times[selec]);
					showtimes_textview.setVisibility(View.VISIBLE);
					showstyle_textview.setVisibility(View.INVISIBLE);
				}   else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT&&event.getAction()==KeyEvent.ACTION_DOWN){

					return true;
				}
				return false;
			}
		});
		showstyleButton.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				HomeShareConfig.debug(TAG, "setonkeyListener----------2" + keyCode);
				// Same mapping as in initView, repeated for each key event so the latest committed
				// value is used.
				String intervalAnim = sharedPreferencesAnim.getString("intervalAnim", getString(R.string.anim_danru));
				int selecAnim=1;
				if (intervalAnim.equals(getString(R.string.anim_wu))) {
					selecAnim=0;
				} else if (intervalAnim.equals(getString(R.string.anim_danru))) {
					selecAnim=1;
				} else if (intervalAnim.equals(getString(R.string.anim_huadong))) {
					selecAnim=2;
				} else if (intervalAnim.equals(getString(R.string.anim_xuanzhuan))) {
					selecAnim=3;
				}
				// DOWN moves the highlight from the interval row to the style row. UP hides the
				// interval text and shows the style text. RIGHT is consumed.
				if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN&&event.getAction()==KeyEvent.ACTION_DOWN){
				showstyle_textview.setText(animalist[selecAnim]);
				showstyle_textview.setVisibility(View.VISIBLE);
				setting03Layout.setBackgroundResource(0);
				setting04Layout.setBackgroundResource(R.drawable.bg31);
			}else if(keyCode==KeyEvent.KEYCODE_DPAD_UP&&event.getAction()==KeyEvent.ACTION_DOWN){
				showtimes_textview.setVisibility(View.INVISIBLE);
				showstyle_textview.setText(animalist[selecAnim]);
				showstyle_textview.setVisibility(View.VISIBLE);
			}  else if(keyCode==KeyEvent.KEYCODE_DPAD_RIGHT&&event.getAction()==KeyEvent.ACTION_DOWN){

				return true;
			}
			return false;

	}
});
	}
	
	    /**
	     * Shows the four wallpapers from backgroundlist and marks the saved one with choose_icon.
	     * Each call inflates a new view, and convertView is not reused.
	     */
	    class backgroundAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			int pos = 0;
			layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.background_detail, parent, false);
			
			ImageView imageView = (ImageView)view.findViewById(R.id.backgroundPicture);
			
			imageView.setImageResource(backgroundlist[position]);
			
			ImageView choose_icon01= (ImageView) view.findViewById(R.id.choose_icon);
			choose_icon01.setVisibility(View.VISIBLE);
			
			// Maps bg1 to bg4 onto positions 0 to 3. Null gives position 2, and any other non-null
			// value leaves position 0.
			if (bg != null) {
				if("bg1".equals(bg)){
					pos = 0;
				}
				if("bg2".equals(bg)){
					pos = 1;
				}
				if("bg3".equals(bg)){
					pos = 2;
				}
				if("bg4".equals(bg)){
					pos = 3;
				}
			}else{
				pos = 2;

			}

			if(position==pos){
				choose_icon01.setVisibility(View.VISIBLE);

			}else{
				choose_icon01.setVisibility(View.INVISIBLE);

			}
			// Saves the key for the tapped position and applies it to rlayout. It then re-reads
			// the stored choice and redraws the grid so the check icon moves to the new cell.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (position) {
					case 0: 
						SetBackgroundImage.saveBackground(GlobalSettingActivity.this, "bg1");
						SetBackgroundImage.setBackGround(GlobalSettingActivity.this, rlayout);
						break;
					case 1: 
						SetBackgroundImage.saveBackground(GlobalSettingActivity.this, "bg2");
						SetBackgroundImage.setBackGround(GlobalSettingActivity.this, rlayout);
						break;
					case 2: 
						SetBackgroundImage.saveBackground(GlobalSettingActivity.this, "bg3");
						SetBackgroundImage.setBackGround(GlobalSettingActivity.this, rlayout);
						break;
					case 3: 
						SetBackgroundImage.saveBackground(GlobalSettingActivity.this, "bg4");
						SetBackgroundImage.setBackGround(GlobalSettingActivity.this, rlayout);
						break;

					default:
						break;
					}
					SharedPreferences sp = getSharedPreferences("bg", MODE_PRIVATE);
					bg = sp.getString("background", null);
					notifyDataSetChanged();
				}
			});
			// DPAD_UP moves the highlight from the style row back to the interval row and hides
			// the style text. Returning false lets focus move normally.
			view.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_DPAD_UP&&event.getAction()==KeyEvent.ACTION_DOWN){
						showstyle_textview.setVisibility(View.INVISIBLE);
						setting03Layout.setBackgroundResource(R.drawable.bg31);
						setting04Layout.setBackgroundResource(0);
					}
					return false;
				}
			});
			return view;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
}

}
