/*
 * Decodes an image file at a power-of-two reduced size by reading its bounds first and then
 * decoding once with the chosen sample size.
 */
package com.lantaria.homeshare.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes a local image file, whatever its extension, scaled down to about width x height.
 */
public class BitmapUtil {

	public static Bitmap getBitmapFromFile(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Bounds that are not positive mean the file could not be read as an image, so null is
		// returned.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Doubles the sample size while the halved image would still cover the target: a 4000x3000
		// file asked for 1000x700 gets sample 4, which gives a 1000x750 bitmap.
		while (options.outWidth / (sampleSize * 2) >= width
				&& options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
