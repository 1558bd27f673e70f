/*
 * A ViewPager subclass with only the layout-inflation constructor and no added behaviour.
 */
package com.lantaria.homeshare.store;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyOrderViewPager extends ViewPager {

	public MyOrderViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

}
