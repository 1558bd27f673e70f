/*
 * A GridView with no added behaviour, inflated from XML through the two-argument constructor.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of the all-contents pop-up (allcontentpop).
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
