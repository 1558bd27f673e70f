/*
 * Binds one day's entries to pages of a flipper. Each entry is either a package, using the folder
 * half of the layout, or a group of loose contents, using the single half. getView shows one half
 * and hides the other. The flipper is kept only to report which position it is showing. The up
 * arrow is set once in the constructor from the count at that moment, so later changes to the
 * day's list don't update it.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lantaria.magpie.module.PackagesInDay;
import com.lantaria.magpie.module.ShareContentPackage;

/**
 * The packages of one day on the timeline, one a page of the day's flipper. A package shows its
 * thumbnail, name and content count; the day's loose contents show the first one's thumbnail and
 * their count. Unread and favourite marks follow isRead and isFavorite. The day's up arrow shows
 * when there is more than one page to flip through.
 */
public class SharePackgeAdapter extends BaseAdapter {
	private Context context;
	private PackagesInDay packagesInDay;
	private SharePackageAdapterViewFlipper flipper;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_thumbnail)
			.showImageForEmptyUri(R.drawable.default_thumbnail)
			.showImageOnFail(R.drawable.default_thumbnail)
			.cacheInMemory(true).cacheOnDisc(true)
			.build();

	/**
	 * The arrow check calls getCount, which reads packagesInDay, so that field must be assigned
	 * first. For example, 3 entries show the arrow and 1 hides it.
	 */
	public SharePackgeAdapter(Context context, PackagesInDay packagesInDay,
			SharePackageAdapterViewFlipper flipper, ImageView upArrow) {
		this.context = context;
		this.packagesInDay = packagesInDay;
		this.flipper = flipper;
		upArrow.setVisibility(getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * The index of the package the flipper shows.
	 */
	public int getItemPosition() {
		// Returns the flipper's displayed child index, which callers use as this adapter's item
		// position.
		return flipper.getDisplayedChild();
	}

	@Override
	public int getCount() {
		return packagesInDay.contentPackageList.size();
	}

	@Override
	public Object getItem(int position) {
		return packagesInDay.contentPackageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.everyday_content, parent, false);
		}
		ShareContentPackage contentPackage = packagesInDay.contentPackageList.get(position);
		boolean isPackage = contentPackage.isPackage;
		// Both halves are set on every bind because a recycled view may have shown the other kind
		// of entry.
		convertView.findViewById(R.id.folderdown).setVisibility(isPackage ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.singledown).setVisibility(isPackage ? View.GONE : View.VISIBLE);
		// Unread marks use GONE while the favourite mark uses INVISIBLE. A hidden favourite still
		// keeps its space, but hidden unread marks collapse.
		int unRead = contentPackage.isRead ? View.GONE : View.VISIBLE;
		int favorite = contentPackage.isFavorite ? View.VISIBLE : View.INVISIBLE;
		if (isPackage) {
			((TextView) convertView.findViewById(R.id.packagename)).setText(contentPackage.packageName);
			((TextView) convertView.findViewById(R.id.foldernum)).setText(String.valueOf(contentPackage.contentSize));
			imageLoader.displayImage(contentPackage.thumburl,
					(ImageView) convertView.findViewById(R.id.thumbnail), options);
			// The unread mark and the empty view always share one visibility.
			convertView.findViewById(R.id.unRead).setVisibility(unRead);
			convertView.findViewById(R.id.empty).setVisibility(unRead);
			convertView.findViewById(R.id.favorite).setVisibility(favorite);
		} else {
			// A null content list counts as 0. A null URI is then passed, and the loader shows the
			// default thumbnail through showImageForEmptyUri.
			int size = contentPackage.contentList == null ? 0 : contentPackage.contentList.size();
			((TextView) convertView.findViewById(R.id.singlenum)).setText(String.valueOf(size));
			imageLoader.displayImage(size > 0 ? contentPackage.contentList.get(0).thumbURL : null,
					(ImageView) convertView.findViewById(R.id.thumbnail_img), options);
			convertView.findViewById(R.id.mutiContentunRead).setVisibility(unRead);
			convertView.findViewById(R.id.mutiContentEmpty).setVisibility(unRead);
			convertView.findViewById(R.id.mutiContentFavorite).setVisibility(favorite);
		}
		return convertView;
	}
}
