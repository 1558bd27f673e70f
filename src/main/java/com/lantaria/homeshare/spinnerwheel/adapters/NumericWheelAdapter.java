/*
 * Wheel adapter over a consecutive range of integers that writes each value into a text view
 * inside a reusable item view. getItem and getEmptyItem get their views the same way: an offered
 * view is reused as it is, otherwise a new one is inflated from the item resource. The text view
 * inside is found by its id, or is taken to be the item itself. setItemResource is needed before
 * the first view is built, because inflation uses that id.
 */
package com.lantaria.homeshare.spinnerwheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The numbers minValue to maxValue, each written with format, in views inflated from the item
 * resource with the text in its item text view.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private final Context context;
	private final int minValue;
	private final int maxValue;
	private final String format;
	private int itemResourceId;
	private int itemTextResourceId;
	private final DataSetObservable observers = new DataSetObservable();

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so 0 to 59 gives 60 items; a maxValue below minValue gives zero
		// or a negative count.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index outside the range returns null instead of a view.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = itemView(convertView, parent);
		// Index 0 shows minValue: with minValue 1 and format "%02d", index 4 shows "05".
		textView(view).setText(String.format(format, minValue + index));
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		View view = itemView(convertView, parent);
		textView(view).setText("");
		return view;
	}

	private View itemView(View convertView, ViewGroup parent) {
		if (convertView != null) {
			return convertView;
		}
		return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
	}

	private TextView textView(View view) {
		// An id of 0 means the item layout itself is the TextView.
		return itemTextResourceId == 0 ? (TextView) view : (TextView) view.findViewById(itemTextResourceId);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The range is fixed at construction, so nothing in this adapter calls the registered
		// observers.
		observers.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}
}
