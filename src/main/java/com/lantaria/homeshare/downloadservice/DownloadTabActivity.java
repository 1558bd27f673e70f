/*
 * Hosts two child activities in an ActivityGroup and shows their decor views as ViewPager pages,
 * then fills their lists from here. The first list is a filtered copy of DownloadService's static
 * queue, and the second is a cursor over the download DB. DownloadService reaches the screen
 * through the static updateHandler, which exists only between onCreate and onDestroy. Cancelling
 * only marks items STOP, and refresh later removes marked items from the service's queue. Every
 * user action goes through one CustomDialog, whose type decides what confirm and cancel do.
 */
package com.lantaria.homeshare.downloadservice;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantaria.homeshare.box.CustomDialog;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The download centre: two pages, DownloadingActivity (DownloadService's queue) and
 * DownloadedActivity (the rows of download_file.db), switched by the two tab buttons. The clear
 * button cancels every download on the first page and empties the list on the second; a row of
 * the first page cancels that download, or retries it when it failed.
 */
public class DownloadTabActivity extends ActivityGroup {

	private static final String TAG = "DownloadTabActivity";
	/** Set while the screen is shown. 0: the queue changed; 1: a download finished into the DB. */
	public static Handler updateHandler = null;

	private static final int PAGE_DOWNLOADING = 0;
	private static final int PAGE_DOWNLOADED = 1;

	private DownloadViewPager viewPager;
	private Button downloadingButton;
	private Button downloadedButton;
	private TextView clearText;
	private List<View> pages = new ArrayList<View>();
	private DownloadingAdapter downloadingAdapter;
	private DownloadedAdapter downloadedAdapter;
	private DownloadDBUtils downloadDBUtils;
	private CustomDialog customDialog;
	private LayoutInflater inflater;
	/**
	 * Never reassigned, so analytics session tracking runs on every resume and pause.
	 */
	private Boolean isAnalyze = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_download);
		inflater = getLayoutInflater();
		downloadDBUtils = new DownloadDBUtils(this);

		// Both child activities must be started before any list is looked up, because the lists
		// live inside their decor views.
		pages.add(getLocalActivityManager().startActivity("downloading",
				new Intent(this, DownloadingActivity.class)).getDecorView());
		pages.add(getLocalActivityManager().startActivity("downloaded",
				new Intent(this, DownloadedActivity.class)).getDecorView());

		downloadingAdapter = new DownloadingAdapter();
		ListView downloadingList = (ListView) pages.get(PAGE_DOWNLOADING).findViewById(R.id.list);
		// Each page's no_downloading view is shown while its list is empty.
		downloadingList.setEmptyView(pages.get(PAGE_DOWNLOADING).findViewById(R.id.no_downloading));
		downloadingList.setAdapter(downloadingAdapter);
		downloadingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the adapter's filtered copy, not the service's queue.
				DownloadItem item = downloadingAdapter.getItem(position);
				// A failed row offers a retry; every other row offers to cancel.
				if (item.getDownloadStatus() == DownloadItem.FAIL) {
					showDownloadDialog(CustomDialog.DOWNLOAD_FAIL, item);
				} else {
					showDownloadDialog(CustomDialog.CANCEL_SINGLE_DOWNLOAD, item);
				}
			}
		});

		// The adapter owns the cursor, and each later changeCursor closes the previous one.
		downloadedAdapter = new DownloadedAdapter(this, downloadDBUtils.getCursor());
		ListView downloadedList = (ListView) pages.get(PAGE_DOWNLOADED).findViewById(R.id.list);
		downloadedList.setEmptyView(pages.get(PAGE_DOWNLOADED).findViewById(R.id.no_downloading));
		downloadedList.setAdapter(downloadedAdapter);

		TextView title = (TextView) findViewById(R.id.download_title_name);
		title.setText(R.string.download_center);
		clearText = (TextView) findViewById(R.id.clear_text);
		findViewById(R.id.clear_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts on whichever page is currently shown.
				if (viewPager.getCurrentItem() == PAGE_DOWNLOADING) {
					showDownloadDialog(CustomDialog.CANCEL_ALL_DOWNLOAD, null);
				} else {
					showDownloadDialog(CustomDialog.CLEAR_DOWNLOADED_LIST, null);
				}
			}
		});
		downloadingButton = (Button) findViewById(R.id.button_downloading);
		downloadedButton = (Button) findViewById(R.id.button_downloaded);
		downloadingButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(PAGE_DOWNLOADING);
			}
		});
		downloadedButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(PAGE_DOWNLOADED);
			}
		});

		viewPager = (DownloadViewPager) findViewById(android.R.id.tabcontent);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		// Called directly because setting the adapter fires no onPageSelected for the first page.
		showPage(PAGE_DOWNLOADING);

		// DownloadService posts from its download threads.
		updateHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					downloadingAdapter.refresh();
					break;
				case 1:
					// A new cursor picks up the finished row; changeCursor closes the old one.
					downloadedAdapter.changeCursor(downloadDBUtils.getCursor());
					break;
				}
			}
		};
		// Filled once after the handler is set, so changes made before it existed are still shown.
		downloadingAdapter.refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isAnalyze) {
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze) {
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		HomeShareConfig.debug(TAG, "onDestroy");
		// Cleared so no later message reaches this destroyed screen through the static handler.
		updateHandler = null;
		if (customDialog != null) {
			customDialog.DialogCancle();
		}
		downloadDBUtils.closeDB();
		super.onDestroy();
	}

	private void showPage(int position) {
		downloadingButton.setBackgroundResource(position == PAGE_DOWNLOADING ? R.drawable.bg58 : R.drawable.bg57);
		downloadedButton.setBackgroundResource(position == PAGE_DOWNLOADED ? R.drawable.bg58 : R.drawable.bg57);
		clearText.setText(position == PAGE_DOWNLOADING ? R.string.cancel_all_download : R.string.clear_all);
	}

	private void showDownloadDialog(final int type, final DownloadItem item) {
		// Each call replaces the field, so onDestroy dismisses only the latest dialog.
		customDialog = new CustomDialog(this, null, null);
		customDialog.setCustomDialogCallback(new CustomDialog.CustomDialogCallback() {
			@Override
			public void onConfirm() {
				switch (type) {
				case CustomDialog.CANCEL_ALL_DOWNLOAD:
					// Iterates over a copy so changes to the service's queue during the loop don't
					// break it.
					for (DownloadItem each : new ArrayList<DownloadItem>(DownloadService.mDownloadList)) {
						cancelDownload(each);
					}
					break;
				case CustomDialog.CANCEL_SINGLE_DOWNLOAD:
					cancelDownload(item);
					break;
				case CustomDialog.DOWNLOAD_FAIL:
					retryDownload(item);
					break;
				case CustomDialog.CLEAR_DOWNLOADED_LIST:
					downloadDBUtils.deleteDownloadDB();
					downloadedAdapter.changeCursor(downloadDBUtils.getCursor());
					break;
				}
				// Refreshed after every choice so cancelled rows disappear at once.
				downloadingAdapter.refresh();
				customDialog.DialogCancle();
			}

			@Override
			public void onCancel() {
				// The failed-download prompt's second button gives the download up.
				if (type == CustomDialog.DOWNLOAD_FAIL) {
					cancelDownload(item);
					downloadingAdapter.refresh();
				}
				customDialog.DialogCancle();
			}
		});
		customDialog.ShowDialogType(type);
	}

	/**
	 * A running download is marked STOP, which DownloadService's ifStopDownload reads to stop it
	 * and drop it. Another one is marked STOP too, which the service's loop skips; it leaves the
	 * queue once no download runs, so the list indexes a running single file uses as its id do
	 * not shift under it.
	 */
	private void cancelDownload(DownloadItem item) {
		item.setDownloadStatus(DownloadItem.STOP);
	}

	/** A failed download goes back in the queue as RETRY and resumes from the size it reached. */
	private void retryDownload(DownloadItem item) {
		item.setDownloadStatus(DownloadItem.RETRY);
		// No message is sent while a download is running or the service's handler is null; the
		// item then only carries its new status.
		if (!DownloadService.isICVDownloadRunning && DownloadService.mgServiceHandler != null) {
			DownloadService.mgServiceHandler.sendEmptyMessage(DownloadService.DOWNLOADING);
		}
	}

	private PagerAdapter pagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its view itself.
			return view == object;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages stay in the list, so a removed page can be added back unchanged.
			container.removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}
	};

	/** DownloadService's queue, copied on each refresh; cancelled items are left out. */
	private class DownloadingAdapter extends BaseAdapter {

		private List<DownloadItem> items = new ArrayList<DownloadItem>();

		void refresh() {
			// STOP items are removed from the service's queue only while nothing is downloading.
			// Until then they are just filtered out below.
			if (!DownloadService.isICVDownloadRunning) {
				List<DownloadItem> stopped = new ArrayList<DownloadItem>();
				for (DownloadItem item : DownloadService.mDownloadList) {
					if (item.getDownloadStatus() == DownloadItem.STOP) {
						stopped.add(item);
					}
				}
				DownloadService.mDownloadList.removeAll(stopped);
			}
			items = new ArrayList<DownloadItem>();
			// A copy is iterated so changes to the service's queue during the loop don't throw.
			for (DownloadItem item : new ArrayList<DownloadItem>(DownloadService.mDownloadList)) {
				if (item.getDownloadStatus() != DownloadItem.STOP) {
					items.add(item);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public DownloadItem getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.downloading_row_item, parent, false);
			}
			DownloadItem item = items.get(position);
			ImageLoader.getInstance().displayImage(item.getThumbNameUrl(),
					(ImageView) convertView.findViewById(R.id.thumbnail_img));
			((TextView) convertView.findViewById(R.id.file_name)).setText(item.getItemName());
			((TextView) convertView.findViewById(R.id.share_user)).setText(
					getString(R.string.download_sharer) + item.getShareUser());
			((TextView) convertView.findViewById(R.id.download_size)).setText(
					Formatter.formatFileSize(DownloadTabActivity.this, item.getTotalSize()));
			((TextView) convertView.findViewById(R.id.download_path)).setText(
					item.getDownloadPath() == DownloadItem.PATH_UDISK ? R.string.download_to_udisk
							: R.string.download_to_sdcard);
			((ProgressBar) convertView.findViewById(R.id.download_prog_bar)).setProgress(
					item.getDownloadProgress());
			TextView status = (TextView) convertView.findViewById(R.id.download_status_text);
			switch (item.getDownloadStatus()) {
			case DownloadItem.START:
				// Only a started item shows its percentage. Any status other than the three listed
				// shows as waiting.
				status.setText(item.getDownloadProgress() + "%");
				break;
			case DownloadItem.FAIL:
				status.setText(R.string.download_center_error);
				break;
			case DownloadItem.FINISH:
				status.setText(R.string.download_center_finish);
				break;
			default:
				status.setText(R.string.download_center_wait);
				break;
			}
			return convertView;
		}
	}

	/** The rows of download_file.db for the current share code, newest first. */
	private class DownloadedAdapter extends CursorAdapter {

		DownloadedAdapter(Context context, Cursor cursor) {
			super(context, cursor, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return inflater.inflate(R.layout.downloaded_row_item, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Columns are looked up by name, so the cursor's column order doesn't matter.
			ImageLoader.getInstance().displayImage(
					column(cursor, DownlaodDB.DownloadTableColumns.ITEM_THUMBNAIL),
					(ImageView) view.findViewById(R.id.thumbnail_img));
			((TextView) view.findViewById(R.id.file_name)).setText(
					column(cursor, DownlaodDB.DownloadTableColumns.FILE_NAME));
			((TextView) view.findViewById(R.id.share_user)).setText(getString(R.string.download_sharer)
					+ column(cursor, DownlaodDB.DownloadTableColumns.SHARE_USER));
			((TextView) view.findViewById(R.id.download_size)).setText(Formatter.formatFileSize(context,
					cursor.getLong(cursor.getColumnIndex(DownlaodDB.DownloadTableColumns.FILE_SIZE))));
			((TextView) view.findViewById(R.id.save_path)).setText(
					column(cursor, DownlaodDB.DownloadTableColumns.SAVE_PATH));
		}

		private String column(Cursor cursor, String name) {
			return cursor.getString(cursor.getColumnIndex(name));
		}
	}
}
