/*
 * Runs APIServices' multiple download and multiple delete against the ICV server of a logged-in
 * Box, with listeners that collect what the callbacks report. Also checks NetworkUtil's GET,
 * MusicID3Retriever's failure path and ImageLoaderAsync's cache. Callbacks come from worker
 * threads, so results go into CopyOnWriteArrayLists, and each test waits with Box.await before
 * reading them.
 */
package com.lantaria.homeshare.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.lantaria.homeshare.box.FirstPagectivity;
import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.testing.Box;
import com.lantaria.icv.module.ResponseErrorCode;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** APIServices' file-cloud batches, driven as their callers do, and the small loaders in utils. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Rule
	public final Box box = Box.loggedIn();

	private String file(int id) {
		// The standIns' ICV address for file id. The tests use 1 and 2, which exist, and 99, which
		// does not.
		return box.standIns.icv.url() + "/icv/file/" + id + "?t=0";
	}

	/** A multiple-file download saves each file under its content name. */
	@Test
	public void multipleDownloadSavesUnderTheContentNames() throws Exception {
		List<Integer> counts = new CopyOnWriteArrayList<>();
		APIServices api = new APIServices();
		api.setAPIInterface(new APIInterfaceInstance() {
			@Override
			public void returnICVMutipleDownload(ResponseErrorCode code, String packageName, int downloadcount) {
				// The first report must count both files.
				counts.add(downloadcount);
			}
		});
		// Files land in a folder named after the package under NEW_FILE_PATH, and that same name
		// is passed as the last argument.
		File dir = new File(MagpieApplication.NEW_FILE_PATH, "春游");
		api.ICVDownloadMutipleFile(RuntimeEnvironment.getApplication(), FirstPagectivity.icvSession,
				new String[] { file(1), file(2) }, new String[] { "photo1.jpg", "photo2.png" }, dir.getPath(), "春游");
		Box.await(() -> !counts.isEmpty());
		assertEquals(2, (int) counts.get(0));
		// Compared byte for byte against the data file the server sends for id 1.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/icv/photo1.jpg").toPath()),
				Files.readAllBytes(new File(dir, "photo1.jpg").toPath()));
		assertTrue(new File(dir, "photo2.png").isFile());
	}

	/** A batch delete with one file gone reports once, at the end: the failure and the one deleted. */
	@Test
	public void multipleDeleteReportsOnceWithWhatWasDeleted() throws Exception {
		List<Object[]> calls = new CopyOnWriteArrayList<>();
		APIServices api = new APIServices();
		api.setAPIInterface(new APIInterfaceInstance() {
			@Override
			public void returnICVMutipleDelete(ResponseErrorCode code, String packageName, int deletecount) {
				// Only the error type and the count are kept, to be compared after the wait.
				calls.add(new Object[] { code.errorCode.type, deletecount });
			}
		});
		api.ICVDeleteMutipleFile(RuntimeEnvironment.getApplication(), FirstPagectivity.icvSession,
				new String[] { file(99), file(2) }, "春游");
		Box.await(() -> !calls.isEmpty());
		// Non-zero: the batch reports the failure for the missing file 99 even though file 2 was
		// deleted.
		assertTrue((int) calls.get(0)[0] != 0);
		assertEquals(1, calls.get(0)[1]);
		assertFalse(box.standIns.icv.hasFile(2));
		// Checked after the first report, so a second callback delivered by then would make this
		// fail.
		assertEquals(1, calls.size());
	}

	/** A GET through NetworkUtil reaches the server as a GET, its parameters in the query. */
	@Test
	public void getRequestIsSentAsGet() throws Exception {
		List<String> seen = new CopyOnWriteArrayList<>();
		// Loopback with port 0: the system picks a free port, which is read back through
		// getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			seen.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			// Status 200 with length -1 sends no body, so the stream sendRequest returns is empty
			// but not null.
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try (InputStream in = NetworkUtil.sendRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/vnet",
				"a=1", NetworkUtil.GET)) {
			assertNotNull(in);
		} finally {
			server.stop(0);
		}
		// The parameters are appended to the path as a query, not sent as a body.
		assertEquals(List.of("GET /vnet?a=1"), seen);
	}

	/** Music the retriever cannot open still reaches the listener, without cover art. */
	@Test
	public void unreadableMusicIsReportedWithoutCoverArt() throws Exception {
		String url = file(99);
		// What the device's retriever does with a file it cannot fetch or read.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url, new HashMap<String, String>()),
				new IllegalArgumentException("setDataSource failed"));
		List<String> heard = new CopyOnWriteArrayList<>();
		// The listener still gets the pre URL, with null cover art, after the retriever fails for
		// this URL.
		new MusicID3Retriever("pre", url, (preURL, view, coverArt) -> heard.add(preURL + " " + coverArt));
		Box.await(() -> !heard.isEmpty());
		assertEquals("pre null", heard.get(0));
	}

	/** An image whose cached bitmap the collector reclaimed is loaded again. */
	@Test
	@SuppressWarnings("unchecked")
	public void reclaimedImageIsLoadedAgain() throws Exception {
		String url = "http://" + box.standIns.magpie.hostPort() + "/UserPhotos/13800000001.jpg";
		List<String> loaded = new CopyOnWriteArrayList<>();
		ImageLoaderAsync loader = new ImageLoaderAsync(null);
		ImageLoaderAsync.ImageCallback callback = (bitmap, imageUrl) -> loaded.add(imageUrl);
		// null on a miss: the bitmap is fetched in the background, and the callback fires when it
		// is ready.
		assertNull(loader.loadImage(url, callback));
		Box.await(() -> loaded.size() == 1);
		// Now a hit: the bitmap comes back at once from the cache.
		assertNotNull(loader.loadImage(url, callback));

		// imageCache maps each URL to a SoftReference. Clearing the reference does what the
		// collector would do under memory pressure, leaving the key with no bitmap.
		Field cache = ImageLoaderAsync.class.getDeclaredField("imageCache");
		cache.setAccessible(true);
		((Map<String, SoftReference<Bitmap>>) cache.get(loader)).get(url).clear(); // memory pressure
		// A cleared reference counts as a miss, so the image is fetched again and the callback
		// fires a second time.
		assertNull(loader.loadImage(url, callback));
		Box.await(() -> loaded.size() == 2);
		assertNotNull(loader.loadImage(url, callback));
	}
}
