/*
 * Binds a horizontal list of day rows, each showing a PackagesInDay's year and month-day above a
 * flipper of that day's packages, which a per-row SharePackgeAdapter drives. getView inflates or
 * recycles a row, gives it itemWidth and wires flipper callbacks. Those callbacks report the row
 * position, date, package index and package name to the click and selection listeners the host
 * registers. The same itemWidth places the selection highlight. Every row's focus listener shares
 * selectedPosition, so the list can return to the last row that was both focused and selected.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.evlalio.android.view.HorzListView;
import com.lantaria.homeshare.photoplay.PhotoAudioDBHelper;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.magpie.module.PackagesInDay;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {
	private static String TAG = "ListViewAdapter";
	private Context context;
	public List<PackagesInDay> packagesInDayList;
	private LayoutInflater layoutInflater;

	public ImageLoader imageLoader = ImageLoader.getInstance();

	public ImageView imageView01;
	public ImageView imageView02;
	public ImageView imageView03;

	// 用来存储列表中一个Item的控件
	class ViewHolder {
		private TextView yearTextView;
		private TextView dayTextView;
		private SharePackageAdapterViewFlipper packageFilpperView;
		private ImageView upArrow;
	}

	private ImageView upArrow;
	private ImageView selectHighLightView;

	/**
	 * Every load state (stub, empty URI, failure) shows the default thumbnail; images are cached
	 * in memory and on disk, scaled exactly and decoded as RGB_565 at two bytes per pixel.
	 */
	DisplayImageOptions options;

	/**
	 * The last row that had focus while also being the list's selected view; every row's focus
	 * listener reads and writes it, and it starts at 0.
	 */
	private int selectedPosition;

	/**
	 * The context must be a MemberHomePage, because screen width and density are read through a
	 * cast; any other context throws ClassCastException.
	 */
	public ListViewAdapter(Context context, HorzListView horzListView,
			List<PackagesInDay> packagesInDayList) {
		this.context = context;
		this.packagesInDayList = packagesInDayList;
		this.horzListView = horzListView;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.default_thumbnail)
				.showImageForEmptyUri(R.drawable.default_thumbnail)
				.showImageOnFail(R.drawable.default_thumbnail)
				.cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		screenWidth = ((MemberHomePage) context).screenWidth;
		density = ((MemberHomePage) context).density;
		// A 400-pixel design width on a 1920-wide screen is scaled to this screen, then cut to
		// 80%: 1920 wide gives 400 then 320, and 1280 wide gives 266 (from 266.67) then 212.
		itemWidth = ((int) (400.0f * (screenWidth / 1920.0f)));
		itemWidth = (int) (itemWidth * 0.8f);

	}

	private int screenWidth;
	private float density;
	private int itemWidth;

	public void setSelectHighLightView(ImageView selectHighLightView) {
		this.selectHighLightView = selectHighLightView;
	}

	/**
	 * setSelectHighLightView must be called first, and the highlight must sit in a RelativeLayout.
	 * Each step is itemWidth plus 2dp in pixels: with itemWidth 320 and density 1.5, position 3
	 * gives a left margin of 3 × 323 = 969.
	 */
	public void setSelectHighLightPosition(int position) {
		RelativeLayout.LayoutParams seletHightParams = ((RelativeLayout.LayoutParams) selectHighLightView
				.getLayoutParams());
		seletHightParams.width = itemWidth;
		seletHightParams.leftMargin = (int) (position * (itemWidth + density * 2));
		selectHighLightView.setLayoutParams(seletHightParams);
	}

	public void setOnPackageClickListener(
			onPackageClickListener onPackageClickListener) {
		packageClickListener = onPackageClickListener;
	}

	public void setOnPackageItemSelectedListener(
			onPackageItemSelecterListener selecterListener) {
		this.packageItemSelecterListener = selecterListener;

	}

	private onPackageClickListener packageClickListener;
	private onPackageItemSelecterListener packageItemSelecterListener;

	private HorzListView horzListView;

	public interface onPackageClickListener {
		void onPackageClicked(View view, int position, String date,
				int currentPackagePosition, String currentPackageName);
	}

	public interface onPackageItemSelecterListener {
		void onPackageItemSelected(View view, int position, String date,
				int currentPackagePosition, String currentPackageName);
	}

	@Override
	public int getCount() {
		if (packagesInDayList != null && packagesInDayList.size() > 0) {
			return packagesInDayList.size();
		} else {
			return 0;
		}
	}

	/**
	 * No item object is exposed; rows are read straight from packagesInDayList by position.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The holder kept in the tag saves the findViewById lookups when a recycled row is bound
		// again.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.everyday_content_zg,
					null);
			// Each row keeps its own arrow, so a recycled row hands its adapter its own arrow.
			viewHolder.upArrow = (ImageView) convertView.findViewById(R.id.upArrow);

			viewHolder.yearTextView = (TextView) convertView
					.findViewById(R.id.year);
			viewHolder.dayTextView = (TextView) convertView
					.findViewById(R.id.day);
			viewHolder.packageFilpperView = (SharePackageAdapterViewFlipper) convertView
					.findViewById(R.id.PackageInDayList);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = ((ViewHolder) convertView.getTag());
		}

		HorzListView.LayoutParams gridvewParams = new HorzListView.LayoutParams(
				itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		convertView.setLayoutParams(gridvewParams);

		// /--------------yearTextView
		final String date = packagesInDayList.get(position).date;
		// The date needs at least three dash-separated parts, or indexing timeList throws; for
		// A-B-C the year shows A and the day text shows B, the month label, C and the day label.
		final String[] timeList = date.split("-");
		viewHolder.yearTextView.setText(timeList[0]);

		// /--------------dayTextView
		viewHolder.dayTextView.setText(timeList[1]
				+ context.getString(R.string.month) + timeList[2]
				+ context.getString(R.string.day));

		final PackagesInDay packagesInDay = packagesInDayList.get(position);
		// A final copy lets the listeners below act on this row's flipper, even after the row
		// view is rebound.
		final SharePackageAdapterViewFlipper packageViewCopy = viewHolder.packageFilpperView;
		if (packagesInDayList != null && packagesInDayList.get(position) != null) {
			// A new adapter is built on every bind, so a recycled flipper shows the day now bound,
			// together with this row's arrow.
			SharePackgeAdapter sharePackgeAdapter = new SharePackgeAdapter(
					context, packagesInDay, viewHolder.packageFilpperView,
					viewHolder.upArrow);
			viewHolder.packageFilpperView.setAdapter(sharePackgeAdapter);
			viewHolder.packageFilpperView
					.setOnShowListener(new AdapterViewFlipperListener() {

						@Override
						public void onShowPrevious() {
						}

						@Override
						public void onShowNext() {
						}

						@Override
						public boolean checkIsShowPrevious() {
							return true;
						}

						@Override
						public boolean checkIsShowNext() {
							return true;
						}

						// Looks up the package name at the flipper's index in this day's list and
						// forwards it with the row and date; the selection listener is called
						// directly, so it must be registered before any selection fires.
						@Override
						public boolean onItemSelected(final int packageindex) {
							final String currentPackageName = packagesInDay.contentPackageList
									.get(packageindex).packageName;

							HomeShareConfig.debug(TAG,
									"listView Adaper on item selected index is : "
											+ packageindex);
							packageItemSelecterListener.onPackageItemSelected(
									packageViewCopy.getCurrentView(), position,
									date, packageindex, currentPackageName);
							return false;
						}

						@Override
						public boolean onItemClick(final int packageindex) {

							HomeShareConfig.debug(TAG,
									"listView Adaper on item click index is : "
											+ packageindex);
							final String currentPackageName = packagesInDay.contentPackageList
									.get(packageindex).packageName;

							// Clicks reach the host only when a click listener is registered;
							// otherwise they are just logged.
							if (packageClickListener != null) {
								packageClickListener.onPackageClicked(
										packageViewCopy.getCurrentView(),
										position, date, packageindex,
										currentPackageName);
							}
							return false;
						}
					});
		}
		// Keys on the row go to its package flipper, whose return value decides whether the key
		// counts as handled.
		convertView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				return v.findViewById(R.id.PackageInDayList).dispatchKeyEvent(
						event);
			}
		});

		convertView
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, final boolean hasFocus) {
						HomeShareConfig.debug(TAG,
								"OnFocusChangeListenerTask,hasFocus= "
										+ hasFocus);
						// When a row gains focus but is not the list's selected view, the list
						// jumps back to selectedPosition. The focused and selected row records
						// itself instead and asks its flipper to report its current package again.
						if (hasFocus) {
							if (horzListView.getFocusedChild() != horzListView
									.getSelectedView()) {
								HomeShareConfig.debug(TAG,
										"focus is not equals selection "
												+ position);
								horzListView.setSelection(selectedPosition);
							} else {
								HomeShareConfig.debug(TAG,
										"focus equals selection "
												+ position);
								selectedPosition = position;
								packageViewCopy.callOnItemSelected();
							}
						} else {
							// On focus loss the flipper stops taking focus and the shared
							// highlight is hidden.
							v.findViewById(R.id.PackageInDayList).setFocusable(
									false);
							selectHighLightView.setVisibility(View.INVISIBLE);
						}
					}
				});

		return convertView;
	}

	public static class GridItem {
		String month;
		String day;
		ArrayList<Bitmap> urls;

		public GridItem(String month, String day, ArrayList<Bitmap> arrayList) {
			this.month = month;
			this.day = day;
			this.urls = arrayList;
		}
	}

	/**
	 * Builds a lookup key from the URL and finds the matching photo_audio row. It returns a path
	 * under external storage named after that row's name column, or null when no row matches or
	 * the query throws.
	 */
	private String getAudioBookFilePath(String url) {

		String item = null;
		String audioBookName = null;
		Cursor cursor = null;
		PhotoAudioDBHelper helper = new PhotoAudioDBHelper(context);
		SQLiteDatabase database = helper.getWritableDatabase();

		// Lookup key: host without port + "+" + value of the first query parameter
		String tempUrl = url.split("\\://")[1].split("\\/")[0];
		tempUrl = tempUrl.split("\\:")[0] + "+" + url.split("\\=")[1].split("\\&")[0];

		String sql = "select * from photo_audio where url=?";
		try {
			cursor = database.rawQuery(sql, new String[] { tempUrl });
			if (cursor.moveToNext()) {
				audioBookName = cursor.getString(cursor.getColumnIndex("name"));

				item = Environment.getExternalStorageDirectory()
						+ "/magpie/play/" + audioBookName
						+ "/1.kyr";
			}
		} catch (Exception e) {
		} finally {
			cursor.close();
			database.close();
		}

		return item;
	}
}
