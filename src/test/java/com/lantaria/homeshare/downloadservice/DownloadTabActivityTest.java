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

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.icv.module.Session;
import com.lantaria.icv.module.libICV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import standin.IcvServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTabActivityTest {

	private IcvServer icv;
	private Session session;
	private DownloadService service;
	private DownloadTabActivity tab;

	@Before
	public void setUp() throws Exception {
		icv = IcvServer.start(new File("stubs/data"));
		libICV.Init("127.0.0.1", "" + icv.port(), "00:11:22:33:44:55" + "id", RuntimeEnvironment.getApplication(), "ICVDebug");
		session = libICV.Login("hs1001", "pass1001").session;
		MagpieApplication.setShareCode("HS1001");
		DownloadService.mDownloadList.clear();
		// Robolectric's ActivityThread cannot answer the SDK-sandbox check that launching an
		// ActivityGroup's hosted activities makes on API 35; with the flag off the check is skipped.
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		Field featureFlags = Flags.class.getDeclaredField("FEATURE_FLAGS");
		featureFlags.setAccessible(true);
		featureFlags.set(null, flags);
		// As the app does it: FirstPagectivity starts DownloadService before the download centre opens.
		service = Robolectric.buildService(DownloadService.class).create().get();
		tab = Robolectric.buildActivity(DownloadTabActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		icv.stop();
		DownloadService.mDownloadList.clear();
	}

	private DownloadItem item(int fileId, String name) {
		File dir = new File(MagpieApplication.NEW_FILE_PATH);
		dir.mkdirs();
		DownloadItem item = new DownloadItem(new DownloadFileInfo(session, icv.url() + "/icv/file/" + fileId + "?t=0", name, dir.getPath()));
		item.setItemName(name);
		item.setShareCode("HS1001");
		item.setShareUser("妈妈");
		return item;
	}

	private ListView list(int page) {
		return (ListView) tab.getLocalActivityManager().getActivity(page == 0 ? "downloading" : "downloaded").findViewById(R.id.list);
	}

	private String row(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A download run by DownloadService moves from the queue to the downloaded rows; clearing empties them. */
	@Test
	public void finishedDownloadIsListedAndClearingEmptiesTheList() throws Exception {
		DownloadItem failed = item(99, "gone.jpg");
		failed.setDownloadStatus(DownloadItem.FAIL);
		DownloadService.mDownloadList.add(failed);
		service.addDownloadTask(item(1, "photo1.jpg"));
		for (int i = 0; i < 100 && list(1).getAdapter().getCount() == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list(1).getAdapter().getCount());
		assertEquals("photo1.jpg", row(list(1), 0, R.id.file_name));
		assertEquals("分享者：妈妈", row(list(1), 0, R.id.share_user));
		assertEquals(1, list(0).getAdapter().getCount());
		assertEquals("下载失败", row(list(0), 0, R.id.download_status_text));

		tab.findViewById(R.id.button_downloaded).performClick();
		tab.findViewById(R.id.clear_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_button_yes).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list(1).getAdapter().getCount());
		assertTrue(!dialog.isShowing());
	}

	/** Cancelling a queued download takes it off the queue when no download runs. */
	@Test
	public void cancellingAQueuedDownloadDropsIt() {
		DownloadService.mDownloadList.add(item(1, "photo1.jpg"));
		DownloadService.mDownloadList.add(item(2, "photo2.png"));
		DownloadTabActivity.updateHandler.sendEmptyMessage(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("等待下载", row(list(0), 1, R.id.download_status_text));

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
		DownloadService.currentDownloadItemIndex = 0;
		// What libICV calls on the service's download thread during a transfer of list index 0.
		service.mOnSingleFileDownloadStatusChangeListener.onDownloadStart(0, 633);
		service.mOnSingleFileDownloadStatusChangeListener.onDownloadProgressUpdate(0, 253, 40);
		shadowOf(Looper.getMainLooper()).idle();

		View row = list(0).getAdapter().getView(0, null, list(0));
		assertEquals("40%", ((TextView) row.findViewById(R.id.download_status_text)).getText().toString());
		assertEquals(40, ((ProgressBar) row.findViewById(R.id.download_prog_bar)).getProgress());
	}
}
