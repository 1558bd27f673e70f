/*
 * Shows a grid of navigation tiles, each a background image with a label, and opens a different
 * activity when one is tapped. Two parallel pairs of arrays describe the tiles: a five-entry set
 * used when FactoryModeData.Default_ODVLL_UGL equals "off", and a six-entry set with an extra
 * second tile used otherwise. The adapter and the click listener each read that flag on every
 * call, so the tiles drawn and the switch that handles a tap follow the same set. Analytics
 * session calls are paired in onResume and onPause while isAnalyze is set.
 */
package com.lantaria.homeshare.store;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantaria.homeshare.box.GlobalSettingActivity;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.box.UseSpace;
import com.lantaria.homeshare.downloadservice.DownloadTabActivity;
import com.lantaria.homeshare.factorymode.FactoryModeData;
import com.umeng.analytics.MobclickAgent;

public class OthersActivity extends BgActivity {
	protected GridView gridView;
	protected MyAdapter adapter;
	protected int width;
	protected TextView titleTX = null;
	
	/**
	 * Labels for the six-tile set, used when the flag is not "off"; index i pairs with myImage0[i]
	 * and with case i of myItemClick0.
	 */
	int[] myContent0={
			R.string.others_activity_store,
			R.string.others_activity_etime,
			R.string.others_activity_share_space,
			R.string.others_activity_information,
			R.string.others_activity_setting,
			R.string.others_activity_download_center
	};
	
	/**
	 * Backgrounds for the six-tile set; getView indexes this and myContent0 with the same
	 * position, so both must keep the same length and order.
	 */
	int[] myImage0={
			R.drawable.bg_store,
			R.drawable.bg_ehomeshare,
			R.drawable.bg_space,
			R.drawable.bg_info,
			R.drawable.bg_site,
			R.drawable.bg_download
	};
	
	/**
	 * Labels for the five-tile set, used when the flag equals "off"; it is myContent0 without its
	 * second entry, so every position from 1 on is shifted down by one relative to the six-tile
	 * set.
	 */
	int[] myContent={
			R.string.others_activity_store,
			R.string.others_activity_share_space,
			R.string.others_activity_information,
			R.string.others_activity_setting,
			R.string.others_activity_download_center
	};
	
	/**
	 * Backgrounds for the five-tile set, parallel to myContent and to the cases of myItemClick.
	 */
	int[] myImage={
			R.drawable.bg_store,
			R.drawable.bg_space,
			R.drawable.bg_info,
			R.drawable.bg_site,
			R.drawable.bg_download
	};
	
	/**
	 * Gates the MobclickAgent calls in onResume and onPause; it starts true and nothing in this
	 * class changes it.
	 */
	private Boolean isAnalyze = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.others_activity);
		
		// Screen width in pixels, read from the application context's display metrics and kept in
		// the protected width field.
		DisplayMetrics dm = OthersActivity.this.getApplicationContext().getResources().getDisplayMetrics(); 
		width = dm.widthPixels;
		
		titleTX =(TextView) this.findViewById(R.id.store_title_name);
		titleTX.setText(R.string.others);
		
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new MyAdapter();
		gridView.setAdapter(adapter);
		// A tap is routed by the same flag the adapter reads, so position i opens the tile drawn
		// at i: position 1 opens UseSpace in the five-tile set but ishareServiceActivity in the
		// six-tile set.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                		// equals is called on the flag field itself, so the field must be non-null
                		// whenever a tile is tapped.
                		if(FactoryModeData.Default_ODVLL_UGL.equals("off")) {
             		   		myItemClick(position);
             			} else {
             				myItemClick0(position); 
             			}
                }
        });
		
		
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; the matching MobclickAgent.onPause call
        // below ends it.
        if(isAnalyze) {
            MobclickAgent.onResume(this);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if(isAnalyze) {
            MobclickAgent.onPause(this);
        }
    }
	
	/**
	 * Maps a position in the five-tile set to its activity; the case order must match myContent
	 * and myImage, and a position outside 0 to 4 reaches default and opens nothing.
	 */
	private void myItemClick(int item) {
        switch (item) {
        	case 0:
        		Intent intent0 = new Intent(this,HomeShareStoreActivity.class);
                startActivity(intent0);
        		break;
        	case 1:
        		Intent intent1 = new Intent(this,UseSpace.class);
                startActivity(intent1);
        		break;
        	case 2:
        		Intent intent2 = new Intent(this,Information.class);
                startActivity(intent2);
        		break;
        	case 3:
        		Intent intent3 = new Intent(this,GlobalSettingActivity.class);
                startActivity(intent3);
                break; 
        	case 4:
        		Intent intent4 = new Intent(this,DownloadTabActivity.class);
        		startActivity(intent4);
        		break;
        	default:
        		break;		
        }
    }
	
	/**
	 * Six-tile counterpart: case 1 is the extra entry, and cases 2 to 5 open the same activities
	 * as cases 1 to 4 of myItemClick.
	 */
	private void myItemClick0(int item) {
        switch (item) {
        	case 0:
        		Intent intent0 = new Intent(this,HomeShareStoreActivity.class);
                startActivity(intent0);
        		break;
        	case 1:
        		Intent intent1 = new Intent(this,ishareServiceActivity.class);
                startActivity(intent1);
        		break;
        	case 2:
        		Intent intent2 = new Intent(this,UseSpace.class);
                startActivity(intent2);
        		break;
        	case 3:
        		Intent intent3 = new Intent(this,Information.class);
                startActivity(intent3);
        		break;
        	case 4:
        		Intent intent4 = new Intent(this,GlobalSettingActivity.class);
                startActivity(intent4);
                break; 
        	case 5:
        		Intent intent5 = new Intent(this,DownloadTabActivity.class);
        		startActivity(intent5);
        		break;
        	default:
        		break;		
        }
    }
	
	/**
	 * Holds the child views found in one inflated row so that a recycled row skips findViewById;
	 * getView only writes textView.
	 */
	class ViewHolder{
		RelativeLayout relativeLayout;
		TextView textView;
	}
	
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count follows the active set, 5 when the flag is "off" and 6 otherwise,
			// which keeps getView's array indexes in range.
			int num = 0;
			if(FactoryModeData.Default_ODVLL_UGL.equals("off")) {
				num = myContent.length;
			} else {
				num = myContent0.length;
			}
			return num;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId carry no data; click handling relies on the position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder = new ViewHolder();
				// The row is inflated with a null parent, so the layout attributes on the row's
				// root element are not applied.
				convertView = LayoutInflater.from(OthersActivity.this).inflate(R.layout.others_childitem, null);
				viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativelayout);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The background and text are set on every call, so a recycled row shows the tile for
			// its new position.
			if(FactoryModeData.Default_ODVLL_UGL.equals("off")) {
				viewHolder.textView.setBackgroundResource(myImage[position]);
				viewHolder.textView.setText(myContent[position]);
			} else {
				viewHolder.textView.setBackgroundResource(myImage0[position]);
				viewHolder.textView.setText(myContent0[position]);
			}
			return convertView;
		}
		
		//set the text size and style of the string
	    private SpannableStringBuilder handlrContent(int position) {
	    		int myIndex;
	    		String mysString;
	    		
	    		// The resource string is fetched twice, once to find the first "magpie_zg" and
	    		// once to strip every occurrence of it; the first index is still a valid offset
	    		// into the stripped text.
	    		if(FactoryModeData.Default_ODVLL_UGL.equals("off")) {
	    			myIndex = getResources().getString(myContent[position]).indexOf("magpie_zg");
	        	
		        	mysString = getResources().getString(myContent[position]).replace("magpie_zg", "");
	    		} else {
	    			myIndex = getResources().getString(myContent0[position]).indexOf("magpie_zg");
		        	
		        	mysString = getResources().getString(myContent0[position]).replace("magpie_zg", "");
	    		}
	        	SpannableStringBuilder sb = new SpannableStringBuilder(mysString);
	        	
	        	// An index above 0 splits the label: "Abmagpie_zgcd" gives index 2 and text
	        	// "Abcd", so "Ab" is bold at 28px and "cd" is 20px. An index of -1 (no marker) or
	        	// 0 (marker first) takes the else branch, where the whole text is bold at 28px.
	        	if(myIndex > 0){
		        	 StyleSpan myStyleSpan = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
		             // The single-argument AbsoluteSizeSpan constructor takes pixels, not
		             // density-independent units, so the drawn size varies with screen density.
		             AbsoluteSizeSpan sizeSpan0 = new AbsoluteSizeSpan(28); // size 28px
		             AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(20); // size 20px
		             
	            	 sb.setSpan(sizeSpan0, 0, myIndex,
	                         Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	            	 sb.setSpan(myStyleSpan, 0, myIndex,
	                         Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		             sb.setSpan(sizeSpan1, myIndex, mysString.length(),
		                     Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		             
	        	}else{
	        		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(28); // size 28px
	        		StyleSpan myStyleSpan = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
	        		sb.setSpan(sizeSpan, 0, mysString.length(),
	                         Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	        		sb.setSpan(myStyleSpan, 0, mysString.length(),
	                         Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	        	}
	        	return sb;
	    }
		
	 }
	
}
