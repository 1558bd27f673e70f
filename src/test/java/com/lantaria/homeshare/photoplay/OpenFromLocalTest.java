package com.lantaria.homeshare.photoplay;

import static org.junit.Assert.assertEquals;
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
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J34: another app hands the box a local audio-photo file. */
@RunWith(RobolectricTestRunner.class)
public class OpenFromLocalTest {

	@Test
	public void aViewIntentWithALocalAlbumUnpacksAndPlaysIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// Frames come with the clock, as on the screen (the blinking "playing" mark animates forever).
		ShadowChoreographer.setPaused(true);
		File album = new File(Environment.getExternalStorageDirectory(), "Download/生日歌.pha");
		album.getParentFile().mkdirs();
		Files.copy(new File("stubs/data/icv/story.pha").toPath(), album.toPath());

		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(album));
		assertEquals(OpenFromLocal.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		OpenFromLocal player = Robolectric.buildActivity(OpenFromLocal.class, view).setup().get();
		ImageView picture = player.findViewById(R.id.audio_img);
		Box.await(() -> picture.getDrawable() instanceof BitmapDrawable);
		MediaPlayer sound = ReflectionHelpers.getField(player, "player");
		assertTrue(sound.isPlaying());
		String unpacked = Environment.getExternalStorageDirectory().getAbsolutePath() + "/iSharing/play/生日歌";
		assertEquals(DataSource.toDataSource(unpacked + "/1.mp3"), shadowOf(sound).getDataSource());
	}
}
