/*
 * Holds the latest capture and draws it in onDraw. updateVisualizer replaces the array reference
 * and invalidates, so each capture causes one redraw scaled to the view's current size.
 */
package com.lantaria.homeshare.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the last FFT capture of the playing music as bars, one a frequency band, low to high.
 */
public class VisualizerView extends View {
	private byte[] mBytes;
	private final Paint mPaint = new Paint();

	public VisualizerView(Context context) {
		super(context);
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.rgb(0, 160, 233));
	}

	/**
	 * Takes a capture from Visualizer.OnDataCaptureListener and redraws.
	 */
	public void updateVisualizer(byte[] bytes) {
		mBytes = bytes;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Fewer than 4 bytes leave no band pair to draw.
		if (mBytes == null || mBytes.length < 4) {
			return;
		}
		// Visualizer's FFT: bytes 0 and 1 are the real parts at 0 Hz and at half the sampling
		// rate, then a real and imaginary pair for each band.
		int bands = mBytes.length / 2 - 1;
		float barWidth = (float) getWidth() / bands;
		int height = getHeight();
		for (int k = 1; k <= bands; k++) {
			// Bytes are signed, from -128 to 127, and hypot gives the band's magnitude.
			float magnitude = (float) Math.hypot(mBytes[2 * k], mBytes[2 * k + 1]);
			// 128 * sqrt(2) is the largest magnitude a pair of bytes can give.
			float barHeight = Math.min(height, height * magnitude / 181f);
			float left = (k - 1) * barWidth;
			// A 1-pixel inset on each side leaves a gap between neighbouring bars.
			canvas.drawRect(left + 1, height - barHeight, left + barWidth - 1, height, mPaint);
		}
	}
}
