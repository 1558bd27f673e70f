/*
 * Builds one menuview cell per position, with the label and the picture each given as a resource
 * id from its own array. getCount follows itemNames alone, so itemImages needs at least as many
 * entries. A passed convertView is reused, and only its text and image are set again.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The cells of MyDefinedMenu: a label (showtext) and an icon (love_icon) a cell. The arrays are
 * the adapter's own, so a caller may change a cell in them and call notifyDataSetChanged().
 */
public class BodyAdatper extends BaseAdapter {
	private Context context;
	private int[] itemNames;
	private int[] itemImages;

	public BodyAdatper(Context context, int[] itemNames, int[] itemImages) {
		this.context = context;
		this.itemNames = itemNames;
		this.itemImages = itemImages;
	}

	public int[] getItemNames() {
		return itemNames;
	}

	public int[] getItemImages() {
		return itemImages;
	}

	@Override
	public int getCount() {
		return itemNames.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the label's resource id, boxed, not its text.
		return itemNames[position];
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so an item's id follows its place in the arrays.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.menuview, parent, false);
		}
		((TextView) convertView.findViewById(R.id.showtext)).setText(itemNames[position]);
		((ImageView) convertView.findViewById(R.id.love_icon)).setImageResource(itemImages[position]);
		return convertView;
	}
}
