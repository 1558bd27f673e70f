/*
 * Tests OpenFromLocal, the activity that handles a VIEW intent for a local audio-photo (.pha)
 * file. The first test checks that the manifest routes such an intent to it, and that it unpacks
 * the file under external storage's iSharing/play folder, shows the picture and plays 1.mp3. The
 * next two check that leaving the activity ends its progress thread, and an unpacking still in
 * progress, without uncaught exceptions. The last checks that an intent without a local file
 * finishes the activity in onCreate. Background threads are found by their runtime class name and
 * joined with a timeout.
 */
package com.lantaria.homeshare.photoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.testing.Box;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Another app hands the box a local audio-photo file. */
@RunWith(RobolectricTestRunner.class)
public class OpenFromLocalTest {

	@Test
	public void aViewIntentWithALocalAlbumUnpacksAndPlaysIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// As in the cloud tests, every data source gets 3000 ms of media and no preparation delay,
		// so the player can prepare.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Frames come with the clock, as on the screen (the blinking "playing" mark animates forever).
		ShadowChoreographer.setPaused(true);
		File album = new File(Environment.getExternalStorageDirectory(), "Download/生日歌.pha");
		album.getParentFile().mkdirs();
		// The fixture album is copied from the project's stubs folder into the Download folder of
		// the emulated storage.
		Files.copy(new File("stubs/data/icv/story.pha").toPath(), album.toPath());

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(album));
		// Resolving the intent through the package manager checks the manifest's intent filter,
		// not just the class.
		assertEquals(OpenFromLocal.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		ActivityController<OpenFromLocal> controller = Robolectric.buildActivity(OpenFromLocal.class, view).setup();
		OpenFromLocal player = controller.get();
		ImageView picture = player.findViewById(R.id.audio_img);
		// Unpacking runs off the main thread. The picture turning into a bitmap marks it as done.
		Box.await(() -> picture.getDrawable() instanceof BitmapDrawable);
		MediaPlayer sound = ReflectionHelpers.getField(player, "player");
		assertTrue(sound.isPlaying());
		// The folder is named after the file without its ".pha" extension.
		String unpacked = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iSharing/play/生日歌";
		assertEquals(DataSource.toDataSource(unpacked + "/1.mp3"), shadowOf(sound).getDataSource());

		// Leaving the player ends its progress updates.
		List<Thread> progress = threads(OpenFromLocal.DelayThread.class.getName());
		// A non-empty snapshot is needed because assertEnd would pass without checking anything on
		// an empty list.
		assertFalse(progress.isEmpty());
		controller.pause().stop().destroy();
		assertEnd(progress);
	}

	@Test
	public void leavingBeforeTheAlbumIsUnpackedEndsTheUnpackingQuietly() throws Exception {
		File album = new File(Environment.getExternalStorageDirectory(), "Download/slow.pha");
		album.getParentFile().mkdirs();
		// A pipe: the unpacking waits for the album's bytes until the test sends them.
		assertEquals(0, new ProcessBuilder("mkfifo", album.getPath()).start().waitFor());
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions thrown on background threads that would otherwise go unseen. The
		// finally block puts the previous handler back.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			ActivityController<OpenFromLocal> controller = Robolectric
					.buildActivity(OpenFromLocal.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(album))).setup();
			// Thread classes whose name starts with this prefix are the activity's unpacking
			// threads.
			List<Thread> unpacking = threads(OpenFromLocal.class.getName() + "$photoplay$");
			assertFalse(unpacking.isEmpty());
			// Destroy comes before any bytes are written, so the unpacking is blocked on the pipe
			// when the activity goes away. Writing the album then releases it.
			controller.pause().stop().destroy();
			try (FileOutputStream bytes = new FileOutputStream(album)) {
				Files.copy(new File("stubs/data/icv/story.pha").toPath(), bytes);
			}
			assertEnd(unpacking);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(crash);
		}
		// Compared with an empty list, so any collected exception shows up in the failure message.
		assertEquals(List.of(), crashes);
	}

	@Test
	public void anIntentWithoutALocalFileClosesThePlayer() {
		Application app = RuntimeEnvironment.getApplication();
		// Neither a missing uri nor a content: uri gives a file path the activity can open.
		for (Uri data : new Uri[] { null, Uri.parse("content://downloads/all_downloads/7") }) {
			Intent view = new Intent(Intent.ACTION_VIEW, data).setClass(app, OpenFromLocal.class);
			// As on a device, an activity finished in onCreate is not started but destroyed.
			ActivityController<OpenFromLocal> controller = Robolectric.buildActivity(OpenFromLocal.class, view).create();
			assertTrue(controller.get().isFinishing());
			controller.destroy();
		}
	}

	/** The running threads whose class name starts so. */
	private static List<Thread> threads(String className) {
		// getAllStackTraces lists the live threads. Filtering on the runtime class means only
		// subclasses of Thread with that name are found.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().startsWith(className)).toList();
	}

	private static void assertEnd(List<Thread> threads) throws InterruptedException {
		for (Thread thread : threads) {
			// Waits up to 5 seconds for each thread. A thread still alive after that fails the
			// test.
			thread.join(5000);
			assertFalse(thread.isAlive());
		}
	}
}
