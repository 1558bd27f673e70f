package com.lantaria.homeshare.photoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.lantaria.homeshare.box.MagpieApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoplayTest {

	/** A downloaded album unpacks under its dated name, gets its row, and announces itself. */
	@Test
	public void unpacksUnderTheDatedNameAndRecordsTheAlbum() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		new File(MagpieApplication.NEW_FILE_PATH).mkdirs();
		String zip = MagpieApplication.NEW_FILE_PATH + "/story20140421101010.pha";
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("story/"));
		out.putNextEntry(new ZipEntry("story/1.kyr"));
		out.write(new byte[] { 1, 2, 3 });
		out.putNextEntry(new ZipEntry("story/1.rin"));
		out.write(new byte[] { 4, 5 });
		out.close();

		final Intent[] unzipped = new Intent[1];
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				unzipped[0] = intent;
			}
		}, new IntentFilter("com.lantaria.homeshare.unzip"));

		String url = "http://127.0.0.1:8080/icv/file?id=42&t=5";
		new Photoplay(zip, "story20140421101010", "127.0.0.1+42", url, context, false, "story");
		for (int i = 0; i < 100 && unzipped[0] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		String folder = MagpieApplication.NEW_FILE_PATH + "/play/story20140421101010";
		assertEquals(folder + "/1.kyr", unzipped[0].getStringExtra("imagepath"));
		assertEquals(url, unzipped[0].getStringExtra("downlaodUrl"));
		assertEquals(3, new File(folder, "1.kyr").length());
		assertEquals(2, new File(folder, "1.rin").length());
		assertTrue(!new File(MagpieApplication.NEW_FILE_PATH + "/play/story").exists());

		SQLiteDatabase db = new PhotoAudioDBHelper(context).getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from photo_audio where url=?", new String[] { "127.0.0.1+42" });
		assertTrue(cursor.moveToNext());
		assertEquals("story20140421101010", cursor.getString(cursor.getColumnIndex("name")));
		cursor.close();
		db.close();
	}
}
