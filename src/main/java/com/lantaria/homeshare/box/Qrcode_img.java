/*
 * Renders the stored content as a square QR bitmap and sets it on the ImageView in one call to
 * encodeResult. The side is a fixed dp size converted to pixels for the screen. ZXing's bit matrix
 * is then mapped cell by cell to black and white pixels.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lantaria.homeshare.utils.DensityUtil;
import com.lantaria.homeshare.utils.HomeShareConfig;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws content as a QR code into an ImageView (the guide's app-download and share-code codes).
 */
public class Qrcode_img {

	private static final String TAG = "Qrcode_img";
	/** Side of the QR image, in dp. */
	private static final int QR_SIZE_DP = 240;

	private Context context;
	private ImageView imageView;
	private String content;

	public Qrcode_img(Context context, ImageView imageView, String content) {
		this.context = context;
		this.imageView = imageView;
		this.content = content;
	}

	public void encodeResult() {
		int size = DensityUtil.dip2px(context, QR_SIZE_DP);
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// UTF-8 lets non-ASCII content encode. A margin of 1 keeps a narrow quiet zone instead of
		// ZXing's wider default.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Row-major order, index y * width + x, which is the layout createBitmap
					// expects for this pixel array.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			imageView.setImageBitmap(bitmap);
		} catch (WriterException e) {
			// On failure only a log line is written, and the ImageView keeps whatever it showed
			// before.
			HomeShareConfig.e(TAG, "encode failed: " + e.getMessage());
		}
	}
}
