package com.lantaria.icv.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.lantaria.homeshare.testing.Box;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.IcvServer;

@RunWith(RobolectricTestRunner.class)
public class libICVTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private IcvServer icv;
	private Session session;

	/** Records the callbacks as DownloadService's listeners see them. */
	static class Recorder implements OnDownloadStatusChangeListener {
		final List<String> events = new ArrayList<>();
		public void onDownloadStart(int selfID, long fileSize) { events.add("start " + selfID + " " + fileSize); }
		public void onDownloadProgressUpdate(int selfID, long downloadedSize, int progress) { events.add("progress " + selfID + " " + downloadedSize + " " + progress); }
		public void onDownloadStopped(int selfID, long downloadedSize) { events.add("stopped " + selfID); }
		public void onDownloadFailed(int selfID, long downloadedSize, ResponseErrorCode errorResponse) { events.add("failed " + selfID + " " + errorResponse.errorCode.type + "/" + errorResponse.errorCode.subCode); }
		public void onDownloadComplete(int selfID) { events.add("complete " + selfID); }
		public void onDownloaded(int selfID) { events.add("downloaded " + selfID); }
		public boolean ifStopDownload(int selfID) { return false; }
	}

	@Before
	public void logIn() throws Exception {
		icv = IcvServer.start(new File("stubs/data"));
		// As HomeShareService.initICV and APIServices.IcvLogin do it.
		libICV.Init("127.0.0.1", "" + icv.port(), Box.BOUND + "id", RuntimeEnvironment.getApplication(), "ICVDebug");
		session = libICV.Login("hs1001", "pass1001").session;
	}

	@After
	public void stop() {
		icv.stop();
	}

	@Test
	public void downloadWritesTheFileAndResumesFromAnOffset() throws Exception {
		String url = icv.url() + "/icv/file/5?id=5&t=5";
		byte[] pha = Files.readAllBytes(new File("stubs/data/icv/story.pha").toPath());
		File whole = new File(tmp.getRoot(), "story.pha");
		Recorder fresh = new Recorder();
		libICV.Download(session, 0, url, whole.getPath(), fresh);
		assertArrayEquals(pha, Files.readAllBytes(whole.toPath()));
		assertEquals(Arrays.asList("start 0 " + pha.length, "progress 0 " + pha.length + " 100", "complete 0"), fresh.events);

		File partial = new File(tmp.getRoot(), "resumed.pha");
		Files.write(partial.toPath(), Arrays.copyOf(pha, 300));
		Recorder resumed = new Recorder();
		long served = icv.bytesServed();
		libICV.Download(session, 3, url, 300, partial.getPath(), resumed);
		assertArrayEquals(pha, Files.readAllBytes(partial.toPath()));
		assertEquals(pha.length - 300, icv.bytesServed() - served);
		assertEquals(Arrays.asList("start 3 " + pha.length, "progress 3 " + pha.length + " 100", "complete 3"), resumed.events);
	}

	@Test
	public void deleteRemovesTheFileAndItsDownloadThenFails() throws Exception {
		String url = icv.url() + "/icv/file/1?id=1&t=0";
		assertEquals(0, libICV.DeleteFile(session, libICV.ParserFileIDFromDownloadURL(url)).errorCode.type);
		assertFalse(icv.hasFile(1));

		Recorder gone = new Recorder();
		libICV.Download(session, 0, url, tmp.newFile().getPath(), gone);
		assertEquals(Arrays.asList("failed 0 2/" + IcvServer.FILE_DELETED), gone.events);
	}

	@Test
	public void wrongPasswordIsRefused() {
		ResponseLogin login = libICV.Login("hs1001", "pass1002");
		assertEquals(2, login.errorCode.type);
		assertEquals(IcvServer.WRONG_PASSWORD, login.errorCode.subCode);
		assertNull(login.session);
	}
}
