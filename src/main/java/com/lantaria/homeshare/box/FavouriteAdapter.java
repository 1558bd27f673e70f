/*
 * Supplies the cells of a horizontal list of favourites, where each UnionContentPackage item is
 * either a package (sPackage) or a single content entry (sContent). The constructor reads the
 * display metrics from the hosting FirstPagectivity, converts dp values to pixels and sets the
 * HorzListView spacing. appendList installs a new list and triggers a redraw. getView then sizes
 * and styles each cell by item kind and passes the thumbnail URL to the shared ImageLoader, with
 * placeholder options from getOptions. Position 0 is a narrow invisible spacer whose item getView
 * does not read.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evlalio.android.view.HorzListView;
import com.lantaria.homeshare.utils.DensityUtil;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.magpie.module.UnionContentPackage;

import java.util.ArrayList;

public class FavouriteAdapter extends BaseAdapter {
	private static String TAG = "FavouriteAdapter";
	private Context mcontext;
	private ArrayList<UnionContentPackage> getviewUrlArrayList = new ArrayList<UnionContentPackage>();
	public ImageLoader imageLoader = ImageLoader.getInstance();
	String Tag = "FavouriteAdapter";
	int layout_width = 0;
	/**
	 * Cell size in dp before the extra 10. Cells are 184 + 10 = 194 dp high, and non-spacer cells
	 * are also 194 dp wide.
	 */
	int left_layout_height = 184;
	/**
	 * Converted to pixels once in the constructor and passed to HorzListView.setSpacing.
	 */
	int spacing_in_dp = -30;
	int spacing_in_px = 0;
	final LayoutInflater mInflater;
	int width = 0;
	int width_in_px = 0;

	/**
	 * The context must be a FirstPagectivity, because it is cast to that type to reach
	 * getWindowManager. A different Context throws ClassCastException here.
	 */
	public FavouriteAdapter(Context context, HorzListView horzListView) {
		HomeShareConfig.debug(Tag, "ImageAdapter--->Context");
		mcontext = context;
		this.horzListView = horzListView;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		DisplayMetrics dm = new DisplayMetrics();
		((FirstPagectivity) mcontext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The screen width is only stored and logged; getView sizes cells from dp values instead.
		width = dm.widthPixels;
		HomeShareConfig.debug(TAG, "width----------" + width);

		int width_in_dp = 20;

		// 20 dp becomes width_in_px, which is only logged in this class.
		width_in_px = DensityUtil.dip2px(mcontext, width_in_dp);
		spacing_in_px = DensityUtil.dip2px(mcontext, spacing_in_dp);
		HomeShareConfig.debug(TAG, "spacing_in_px----------" + spacing_in_px);
		HomeShareConfig.debug(TAG, "width_in_px----------" + width_in_px);
		this.horzListView.setSpacing(spacing_in_px);

	}
	
	/**
	 * Builds a fresh options object on each call, with memory and disc caching, exact scaling and
	 * RGB_565 bitmaps. Content types 5, 1 and 2 each get their own placeholder drawable for
	 * loading, empty URI and failure. Every other value, including the -1 that getView passes for
	 * packages, gets default_thumbnail. As a side effect, the result is also stored in the options
	 * field.
	 */
	public DisplayImageOptions getOptions(int content_type) {
		DisplayImageOptions.Builder displayImageBuilder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565);

		switch (content_type) {
		case 5:
			options = displayImageBuilder.showStubImage(R.drawable.audio_photo).showImageForEmptyUri(R.drawable.audio_photo).showImageOnFail(R.drawable.audio_photo).build();
			break;
		case 1:
			options = displayImageBuilder.showStubImage(R.drawable.movie_live).showImageForEmptyUri(R.drawable.movie_live).showImageOnFail(R.drawable.movie_live).build();
			break;
		case 2:
			options = displayImageBuilder.showStubImage(R.drawable.music_photoplay).showImageForEmptyUri(R.drawable.music_photoplay).showImageOnFail(R.drawable.music_photoplay).build();
			break;
		default:
			options = displayImageBuilder.showStubImage(R.drawable.default_thumbnail).showImageForEmptyUri(R.drawable.default_thumbnail).showImageOnFail(R.drawable.default_thumbnail).build();
			break;

		}
		return options;
	}

	@Override
	public int getCount() {
		// Guards against a null list; appendList never assigns null.
		return getviewUrlArrayList != null ? getviewUrlArrayList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getviewUrlArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the adapter's data with a new list holding the given items, so later changes to the
	 * caller's list are not seen. A null argument leaves the adapter empty. The notify call makes
	 * the list rebuild its cells through getView.
	 */
	public void appendList(ArrayList<UnionContentPackage> moreArrayList) {
		getviewUrlArrayList = new ArrayList<UnionContentPackage>();
		if (moreArrayList != null) {
			getviewUrlArrayList.addAll(moreArrayList);
		}
		notifyDataSetChanged();
	}

	/**
	 * Shared across getView calls and holds the holder of the cell most recently bound.
	 */
	FavouriteViewHolder viewHolder;
	TextView textView1;
	DisplayImageOptions options;

	private HorzListView horzListView;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new cell inflates its layout and caches its child views in a holder on the tag. A
		// recycled cell reuses that holder instead of calling findViewById again.
		if (convertView == null) {
			viewHolder = new FavouriteViewHolder();
			convertView = mInflater.inflate(R.layout.favourite_gallery_detail, parent, false);
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.favourite_gallery_image);
			viewHolder.mRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.favourite_relativelayout);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.filename);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FavouriteViewHolder) convertView.getTag();
		}

		// Reset on every bind, because a recycled cell may still carry FIT_XY from a package item.
		viewHolder.imageView.setScaleType(ScaleType.CENTER_CROP);
		// The first position becomes a spacer 30 dp wide and 194 dp high. INVISIBLE keeps its
		// space in the row without showing it.
		if (position == 0) {
			LayoutParams lp = viewHolder.mRelativeLayout.getLayoutParams();
			lp.width = DensityUtil.dip2px(mcontext, 30);
			lp.height = DensityUtil.dip2px(mcontext, left_layout_height + 10);
			viewHolder.mRelativeLayout.setLayoutParams(lp);
			viewHolder.mRelativeLayout.setVisibility(View.INVISIBLE);
		} else {

			LayoutParams lp = viewHolder.mRelativeLayout.getLayoutParams();
			lp.width = DensityUtil.dip2px(mcontext, left_layout_height + 10);
			lp.height = DensityUtil.dip2px(mcontext, left_layout_height + 10);
			viewHolder.mRelativeLayout.setLayoutParams(lp);
			viewHolder.mRelativeLayout.setVisibility(View.VISIBLE);

			// Content entries hide the name, use a 1 dp padding and the first frame selector.
			// Packages show their name, stretch the image with FIT_XY and pad it by 12 dp on the
			// sides and top and 35 dp at the bottom.
			if (getviewUrlArrayList.get(position).isPackageType == false) {
				viewHolder.textView.setVisibility(View.INVISIBLE);
				viewHolder.imageView.setScaleType(ScaleType.CENTER_CROP);
				viewHolder.mRelativeLayout.setBackgroundResource(R.drawable.laster_focus_selector);
				int paddingLength = DensityUtil.dip2px(mcontext, 1);
				viewHolder.imageView.setPadding(paddingLength, paddingLength, paddingLength, paddingLength);
			} else {
				viewHolder.textView.setVisibility(View.VISIBLE);
				viewHolder.mRelativeLayout.setBackgroundResource(R.drawable.laster_focus_selector2);
				viewHolder.imageView.setScaleType(ScaleType.FIT_XY);
				int paddingLength = DensityUtil.dip2px(mcontext, 12);
				int paddingLengthTop = DensityUtil.dip2px(mcontext, 12);
				int paddingLengthDown = DensityUtil.dip2px(mcontext, 35);
				viewHolder.imageView.setPadding(paddingLength, paddingLengthTop, paddingLength, paddingLengthDown);
			}
			
			viewHolder.textView.setEllipsize(TruncateAt.END);
			if (getviewUrlArrayList != null) {
				String content_thumburl = null;
				UnionContentPackage unionContentPackage = getviewUrlArrayList.get(position);
				// Stays -1 for packages, so getOptions falls through to its default placeholder.
				int contentType= -1;
				if (unionContentPackage.isPackageType) {
					content_thumburl = unionContentPackage.sPackage.thumburl;
					viewHolder.textView.setText(unionContentPackage.sPackage.packageName);
				} else {
					contentType = unionContentPackage.sContent.contentType;
					content_thumburl = unionContentPackage.sContent.thumbURL;
				}
                viewHolder.imageView.setBackgroundResource(R.drawable.alonebgcover01);
				// The chosen placeholder shows while loading, and also when the URL is null or
				// loading fails.
				imageLoader.displayImage(content_thumburl, viewHolder.imageView,getOptions(contentType));
				HomeShareConfig.debug(Tag, "-------------" + content_thumburl);
			}
		}
		return convertView;
	}

	/**
	 * Caches a cell's child views on its tag so recycled cells skip the view lookups.
	 */
	static class FavouriteViewHolder {
		ImageView imageView;
		TextView textView;
		ImageView imageView1;
		RelativeLayout mRelativeLayout;
	}
}
