/*
 * Renders each choice string as a row. The menu preferences are read on every bind, so rows
 * reflect the latest stored selection and dimming without being told of changes.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The timeline's order choices (by date, by category). The stored choice time_item_selection is
 * shown yellow; by category (row 1) is dimmed while only packages are shown, where it does not
 * apply.
 */
public class ShowTimeAdapter extends DisplayAdapter {
	private LayoutInflater mInflater;
	private SharedPreferences menuSharedPreferences;

	public ShowTimeAdapter(Context context, List<String> list) {
		super(context, list);
		mInflater = LayoutInflater.from(context);
		menuSharedPreferences = context.getSharedPreferences("menu_sharedPrefence", Context.MODE_PRIVATE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated every time and convertView is ignored, so no colour or alpha
		// from an old row carries over.
		convertView = mInflater.inflate(R.layout.display_item, null);
		TextView text = (TextView) convertView.findViewById(R.id.displaytext);
		text.setText(getItem(position).toString());
		// The default of 0 marks the first row as selected when nothing is stored.
		int timeSelection = menuSharedPreferences.getInt("time_item_selection", 0);
		text.setTextColor(timeSelection == position ? Color.YELLOW : Color.WHITE);
		boolean onlyPackage = menuSharedPreferences.getBoolean("is_only_package", false);
		// Only alpha changes here; this adapter does not disable the row.
		convertView.setAlpha(onlyPackage && position == 1 ? 0.3f : 1.0f);
		return convertView;
	}
}
