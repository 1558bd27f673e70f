/*
 * Serves a fixed list of page views. instantiateItem adds the view at that position to the
 * container and returns the view itself as the page key, isViewFromObject compares by identity,
 * and destroyItem removes the view again. Each view is reused whenever its page comes back.
 */
package com.lantaria.homeshare.box;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The guide's pages: one ready-made view a page.
 */
public class GuidePageAdapter extends PagerAdapter {
	private List<View> pageViews;

	public GuidePageAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pageViews.get(position);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
