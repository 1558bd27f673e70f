package com.lantaria.homeshare.downloadservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantaria.homeshare.box.FirstPagectivity;
import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.testing.Box;
import com.lantaria.homeshare.testing.HostedPages;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadTabActivityTest {

	@Rule
	public final Box box = Box.loggedIn();
	/**
	 * Kept so a test can destroy this first service instance and start another.
	 */
	private ServiceController<DownloadService> started;
	private DownloadService service;
	private ActivityController<DownloadTabActivity> centre;
	private DownloadTabActivity tab;

	@Before
	public void setUp() throws Exception {
		// Cleared first so items left by an earlier test cannot show up in this centre or be run
		// by this service.
		DownloadService.mDownloadList.clear();
		// Called before the centre is built, because the centre hosts its two pages as child
		// activities.
		HostedPages.allowHostedActivities();
		// As the app does it: FirstPagectivity starts DownloadService before the download centre opens.
		started = Robolectric.buildService(DownloadService.class).create();
		service = box.running(started);
		centre = Robolectric.buildActivity(DownloadTabActivity.class).setup();
		tab = centre.get();
	}

	@After
	public void tearDown() {
		centre.pause().stop().destroy();
		DownloadService.mDownloadList.clear();
	}

	private DownloadItem item(int fileId, String name) {
		// The target folder is created before the item. mkdirs returns false when the folder
		// already exists, and that result is ignored.
		File dir = new File(MagpieApplication.NEW_FILE_PATH);
		dir.mkdirs();
		DownloadItem item = new DownloadItem(new DownloadFileInfo(FirstPagectivity.icvSession, box.standIns.icv.url() + "/icv/file/" + fileId + "?t=0", name, dir.getPath()));
		item.setItemName(name);
		item.setShareCode("HS1001");
		item.setShareUser("妈妈");
		return item;
	}

	private ListView list(int page) {
		// Page 0 is the queue. Any other number means the downloaded page.
		return (ListView) tab.getLocalActivityManager().getActivity(page == 0 ? "downloading" : "downloaded").findViewById(R.id.list);
	}

	private String row(ListView list, int position, int id) {
		// A null convertView makes the adapter build a new row, so the text can be read even when
		// the ListView has not laid that row out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A download run by DownloadService moves from the queue to the downloaded rows; clearing empties them. */
	@Test
	public void finishedDownloadIsListedAndClearingEmptiesTheList() throws Exception {
		DownloadItem failed = item(99, "gone.jpg");
		failed.setDownloadStatus(DownloadItem.FAIL);
		// The failed item sits in the queue ahead of the real task. It must stay there as a failed
		// row while the next task still runs.
		DownloadService.mDownloadList.add(failed);
		service.addDownloadTask(item(1, "photo1.jpg"));
		// Waits until the finished photo reaches the downloaded page. The count checks that follow
		// show it got there exactly once.
		Box.awaitStill(() -> list(1).getAdapter().getCount() > 0);
		assertEquals(1, list(1).getAdapter().getCount());
		assertEquals("photo1.jpg", row(list(1), 0, R.id.file_name));
		assertEquals("分享者：妈妈", row(list(1), 0, R.id.share_user));
		assertEquals(1, list(0).getAdapter().getCount());
		assertEquals("下载失败", row(list(0), 0, R.id.download_status_text));

		// Switching to the downloaded page first makes the clear act on that page's list.
		tab.findViewById(R.id.button_downloaded).performClick();
		tab.findViewById(R.id.clear_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_button_yes).performClick();
		// Runs the main-thread work posted by the dialog's yes button before the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list(1).getAdapter().getCount());
		assertTrue(!dialog.isShowing());
	}

	/** DownloadService started again while the download centre is open still stores what it finishes. */
	@Test
	public void serviceStartedAgainStoresItsDownloads() throws Exception {
		// The first instance is destroyed before a second is created. Downloads finished by the
		// new instance must still land in the centre that is already open.
		started.destroy();
		service = box.running(Robolectric.buildService(DownloadService.class).create());
		service.addDownloadTask(item(1, "photo1.jpg"));
		Box.awaitStill(() -> list(1).getAdapter().getCount() > 0);
		assertEquals("photo1.jpg", row(list(1), 0, R.id.file_name));
	}

	/** A package whose listing the backend refuses (an expired session) fails, and the queue goes on. */
	@Test
	public void refusedPackageListingFailsAndTheQueueGoesOn() throws Exception {
		DownloadItem pack = new DownloadItem(new DownloadPackageInfo("expired", "HS1001", null, "p1", 0, 0, 0, 0, 100, 0,
				null, FirstPagectivity.icvSession, MagpieApplication.NEW_FILE_PATH));
		pack.setItemName("春游");
		DownloadService.mDownloadList.add(pack);
		service.addDownloadTask(item(1, "photo1.jpg"));
		Box.awaitStill(() -> list(1).getAdapter().getCount() > 0);
		// The refused package is the only row left in the queue, marked failed, while the photo
		// queued behind it finished.
		assertEquals(1, list(0).getAdapter().getCount());
		assertEquals("下载失败", row(list(0), 0, R.id.download_status_text));
	}

	/** Cancelling a queued download takes it off the queue when no download runs. */
	@Test
	public void cancellingAQueuedDownloadDropsIt() {
		DownloadService.mDownloadList.add(item(1, "photo1.jpg"));
		DownloadService.mDownloadList.add(item(2, "photo2.png"));
		// No download is running here. The empty message makes the centre refresh its rows from
		// the queue on the main looper, and the idle runs that refresh.
		DownloadTabActivity.updateHandler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("等待下载", row(list(0), 1, R.id.download_status_text));

		// Clicking row 1, the second queued photo, asks for confirmation. Yes removes it from both
		// the visible list and the static queue.
		list(0).performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list(0).getAdapter().getCount());
		assertEquals("photo1.jpg", row(list(0), 0, R.id.file_name));
		assertEquals(1, DownloadService.mDownloadList.size());
	}

	/** While DownloadService runs a download, the file cloud's progress callbacks show in its row. */
	@Test
	public void runningDownloadShowsItsProgress() {
		DownloadService.mDownloadList.add(item(1, "photo1.jpg"));
		// Marks queue index 0 as the item being run, which the listener callbacks below refer to
		// by index.
		DownloadService.currentDownloadItemIndex = 0;
		// What libICV calls on the service's download thread during a transfer of list index 0.
		service.mOnSingleFileDownloadStatusChangeListener.onDownloadStart(0, 633);
		// The row shows the last argument, 40, both as the percentage text and as the bar's
		// progress. The idle lets the update posted to the main thread reach the list.
		service.mOnSingleFileDownloadStatusChangeListener.onDownloadProgressUpdate(0, 253, 40);
		shadowOf(Looper.getMainLooper()).idle();

		View row = list(0).getAdapter().getView(0, null, list(0));
		assertEquals("40%", ((TextView) row.findViewById(R.id.download_status_text)).getText().toString());
		assertEquals(40, ((ProgressBar) row.findViewById(R.id.download_prog_bar)).getProgress());
	}
}
