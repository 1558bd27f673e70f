/*
 * Builds a pop-up menu from parallel arrays of label and icon resource ids, laid out in a grid
 * with the given number of columns. The constructor routes grid clicks to a listener that may be
 * set later with setOnMenuItemClickListener. It also forwards MENU key events to the opening
 * activity, so the key that opened the menu can also close it. The pop-up spans the full width,
 * wraps its height, and is focusable so the grid gets key events.
 */
package com.lantaria.homeshare.box;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import java.util.List;

/**
 * The bottom menu of the timeline and the slideshow: one row of cells (label and icon) in a
 * focusable pop-up, chosen with the arrow keys and OK. MENU is handed on to the activity that
 * opened it, which shows and dismisses the menu with that key.
 */
public class MyDefinedMenu extends PopupWindow {

	public interface OnMenuItemClickListener {
		/** view is the clicked cell, holding showtext and love_icon. */
		void onMenuItemClicked(View view, int position);
	}

	private Context context;
	private GridView bodyGrid;
	private BodyAdatper bodyAdapter;
	/**
	 * Read at click time, so it may be set after construction; clicks made while it is null are
	 * dropped.
	 */
	private OnMenuItemClickListener onMenuItemClickListener;

	public MyDefinedMenu(Context context, int[] itemNames, int[] itemImages, int columns) {
		super(context);
		this.context = context;
		View content = LayoutInflater.from(context).inflate(R.layout.menu, null);
		bodyGrid = (GridView) content.findViewById(R.id.myGrid);
		bodyGrid.setNumColumns(columns);
		bodyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (onMenuItemClickListener != null) {
					onMenuItemClickListener.onMenuItemClicked(view, position);
				}
			}
		});
		bodyGrid.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only MENU is forwarded, and only when the context is an Activity. Returning
				// false for every other key lets the grid handle arrows and OK itself.
				if (keyCode == KeyEvent.KEYCODE_MENU && MyDefinedMenu.this.context instanceof Activity) {
					return ((Activity) MyDefinedMenu.this.context).dispatchKeyEvent(event);
				}
				return false;
			}
		});
		// Must come after bodyGrid is found, because setBodyAdapter hands the adapter straight to
		// the grid.
		setBodyAdapter(new BodyAdatper(context, itemNames, itemImages));
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
	}

	public MyDefinedMenu(Context context, List<Integer> itemNames, List<Integer> itemImages, int columns) {
		this(context, toArray(itemNames), toArray(itemImages), columns);
	}

	/**
	 * Unboxes each element into a new array of the same length; a null element throws
	 * NullPointerException.
	 */
	private static int[] toArray(List<Integer> list) {
		int[] array = new int[list.size()];
		for (int i = 0; i < array.length; i++) {
			array[i] = list.get(i);
		}
		return array;
	}

	public BodyAdatper getBodyAdapter() {
		return bodyAdapter;
	}

	public void setBodyAdapter(BodyAdatper bodyAdapter) {
		this.bodyAdapter = bodyAdapter;
		bodyGrid.setAdapter(bodyAdapter);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}
}
