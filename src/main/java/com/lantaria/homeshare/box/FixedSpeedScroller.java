/*
 * Both startScroll overloads pass mDuration and ignore any duration argument, so every scroll this
 * Scroller starts takes the same time. setmDuration changes that time for scrolls started
 * afterwards.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all last mDuration ms, whatever duration the caller asks for. Set into
 * a ViewPager's mScroller it fixes the page-change time; 0 changes pages at once.
 */
public class FixedSpeedScroller extends Scroller {
	private int mDuration = 250;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setmDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
