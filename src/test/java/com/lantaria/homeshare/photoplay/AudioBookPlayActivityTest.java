package com.lantaria.homeshare.photoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.lantaria.homeshare.box.FirstPagectivity;
import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.box.SliderShow;
import com.lantaria.homeshare.testing.Box;
import com.lantaria.homeshare.testing.HostedPages;
import com.lantaria.icv.module.libICV;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** An audio-photo (.pha) page of SliderShow, against the file-cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AudioBookPlayActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	@Rule
	public final Box box = Box.loggedIn();
	@Rule
	public final HostedPages pages = new HostedPages();
	private ActivityController<SliderShow> controller;

	@Before
	public void setUp() throws Exception {
		// The box's storage is mounted and holds the app's folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new File(MagpieApplication.NEW_FILE_PATH).mkdirs();
		// ShadowMediaPlayer needs media info for every data source before it can prepare. Each
		// source here reports 3000 ms of length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	/** As a push or the favourite row opens one audio-photo (content 1005, file 5). */
	private AudioBookPlayActivity open() throws InterruptedException {
		// One test opens the album twice. The earlier SliderShow is destroyed first so that only
		// one player is alive.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		Intent intent = new Intent(app, SliderShow.class).putExtra("display_mode", 0).putExtra("contentType", 5)
				.putExtra("title", "生日歌.pha").putExtra("url", box.standIns.icv.url() + "/icv/file/5?id=5&t=5").putExtra("ID", "1005");
		controller = Robolectric.buildActivity(SliderShow.class, intent).setup();
		// SliderShow creates its page asynchronously under the id "0", so the helper waits for it
		// before casting.
		Box.await(() -> controller.get().getLocalActivityManager().getActivity("0") != null);
		return (AudioBookPlayActivity) controller.get().getLocalActivityManager().getActivity("0");
	}

	private static MediaPlayer player(Activity page) {
		// The field is private and stays null until the page has set up its player. The callers
		// therefore check for null before isPlaying.
		return ReflectionHelpers.getField(page, "player");
	}

	@Test
	public void aNewAlbumDownloadsUnzipsGetsItsRowAndPlaysThenPlaysFromItsRow() throws Exception {
		AudioBookPlayActivity page = open();
		ImageView picture = page.findViewById(R.id.audio_img);
		Box.await(() -> player(page) != null && player(page).isPlaying());
		assertTrue(picture.getDrawable() instanceof BitmapDrawable);

		SQLiteDatabase db = new PhotoAudioDBHelper(app).getReadableDatabase();
		// The row is looked up by the url key the page stores for this album.
		Cursor row = db.rawQuery("select name from photo_audio where url=?", new String[] { "127.0.0.1+5" });
		assertTrue(row.moveToNext());
		String name = row.getString(0);
		row.close();
		db.close();
		// The folder name is the title without ".pha" followed by 14 digits. Passing the name as
		// the message shows it if the match fails.
		assertTrue(name, name.matches("生日歌\\d{14}"));
		String album = MagpieApplication.NEW_FILE_PATH + "/play/" + name;
		assertTrue(new File(album, "1.kyr").isFile());
		assertEquals(DataSource.toDataSource(album + "/1.mp3"), shadowOf(player(page)).getDataSource());

		// Opened again, it plays what its row names, without a download.
		long served = box.standIns.icv.bytesServed();
		AudioBookPlayActivity again = open();
		Box.await(() -> player(again) != null && player(again).isPlaying());
		assertEquals(DataSource.toDataSource(album + "/1.mp3"), shadowOf(player(again)).getDataSource());
		assertEquals(served, box.standIns.icv.bytesServed());
	}

	@Test
	public void openedOnItsOwnItPlaysOnAfterAPause() throws Exception {
		// Opened without SliderShow. Pausing must stop the sound and resuming must restart it.
		Intent intent = new Intent(app, AudioBookPlayActivity.class).putExtra("title", "生日歌.pha")
				.putExtra("url", box.standIns.icv.url() + "/icv/file/5?id=5&t=5");
		ActivityController<AudioBookPlayActivity> alone = Robolectric.buildActivity(AudioBookPlayActivity.class, intent).setup();
		Box.await(() -> player(alone.get()) != null && player(alone.get()).isPlaying());
		alone.pause();
		assertFalse(player(alone.get()).isPlaying());
		alone.resume();
		assertTrue(player(alone.get()).isPlaying());
		alone.pause().stop().destroy();
	}

	@Test
	public void anAlbumGoneFromTheCloudSaysTheFileDoesNotExist() throws Exception {
		libICV.DeleteFile(FirstPagectivity.icvSession, 5);
		AudioBookPlayActivity page = open();
		Box.await(page::isFinishing);
		assertEquals(app.getString(R.string.file_not_exist), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutMountedStorageNothingDownloads() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		open();
		// Advancing the main looper by 100 ms lets the page post its toast. No bytes served shows
		// that nothing was downloaded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(app.getString(R.string.losesdcarde), ShadowToast.getTextOfLatestToast());
		assertEquals(0, box.standIns.icv.bytesServed());
	}
}
