/*
 * Supplies one text row per string and styles each row from two values in the
 * "menu_sharedPrefence" preferences. The row whose index equals "menu_item_selection" is yellow
 * and the rest are white, and row 1 is dimmed when "time_item_selection" is 1. Both values are
 * read again on each getView, so a saved change shows on the next redraw.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class DisplayAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<String> mList;
    private Context displayContext;
    private SharedPreferences menuSharedPreferences;
    
    public DisplayAdapter(Context context,List<String> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;   
        displayContext = context;
        menuSharedPreferences =  displayContext.getSharedPreferences("menu_sharedPrefence",Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused.
        convertView = mInflater.inflate(R.layout.display_item,null);
        // Defaults to 0, so the first row is highlighted when nothing has been saved.
        int item_selection =  menuSharedPreferences.getInt("menu_item_selection", 0);
        int time_selection = menuSharedPreferences.getInt("time_item_selection", 0);
        
        TextView mText = (TextView)(convertView.findViewById(R.id.displaytext));
        mText.setText(mList.get(position).toString());
        if(item_selection == position)
        {
        	mText.setTextColor(Color.YELLOW);
        }
        else
        	mText.setTextColor(Color.WHITE);
        
        // When time_item_selection is 1, row 1 is drawn at 30% opacity; any other value leaves
        // every row opaque.
        if((time_selection == 1) && (position == 1))
        {
        	convertView.setAlpha(0.3f);
        }
        else
        	convertView.setAlpha(1.0f);
        
        return convertView;
    }

}
