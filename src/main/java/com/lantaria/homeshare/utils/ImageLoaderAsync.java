/*
 * Loads bitmaps over HTTP for list views, keeping each one under its URL as a soft reference so
 * memory pressure can reclaim it. loadImage answers from the cache at once, or returns null and
 * starts an ImageLoadTask, which downloads off the main thread, stores the result, calls the
 * ImageCallback and refreshes the adapter so rows redraw. Two static helpers decode app resources
 * by ID at reduced colour depth.
 */
package com.lantaria.homeshare.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ArrayAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ImageLoaderAsync {

	private static final String TAG = "ImageLoader";

	private HashMap<String, SoftReference<Bitmap>> imageCache;
	
	private String name;
	
	/**
	 * May be null; a task notifies it only when it is set, and reads the field when it finishes,
	 * so setAdapter also affects tasks already running.
	 */
	ArrayAdapter mArrayAdapter;

	public ImageLoaderAsync(ArrayAdapter adapter) {
		mArrayAdapter = adapter;
		imageCache = new HashMap<String, SoftReference<Bitmap>>();
	}
	
	public void setAdapter(ArrayAdapter adapter) {
		mArrayAdapter = adapter;
	}

	/**
	 * The callback runs only after a network load; a cache hit is reported solely through the
	 * return value.
	 */
	public Bitmap loadImage(final String imageUrl, final ImageCallback imageCallback) {
			Bitmap bitmap=null;
			// A URL whose bitmap has been reclaimed stays in the map; it returns null and is loaded
			// again.
			if (imageCache.containsKey(imageUrl)) {
				
				SoftReference<Bitmap> softref = imageCache.get(imageUrl);
				bitmap = softref.get();
				if (bitmap == null) {
					new ImageLoadTask(imageCallback).execute(imageUrl);
				}
				
			} else {
				// Null or empty URLs start no task and return null. Two calls for the same URL
				// before the first load finishes each start a download.
				if(imageUrl != null && !imageUrl.equals("")) {
					new ImageLoadTask(imageCallback).execute(imageUrl);	
				}
			}
			
			return bitmap;
	}

	/**
	 * Blocks on the network, so it must run off the main thread; returns null for a non-200
	 * status, an IOException, or data BitmapFactory cannot decode.
	 */
	public Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			
			int response = connection.getResponseCode();
			HomeShareConfig.e(TAG, "response=" + response);
			
			if(response == HttpURLConnection.HTTP_OK) {
				InputStream input = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(input);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the response stream and the socket, whether the load worked or not.
			if (connection != null) {
				connection.disconnect();
			}
		}
		
		return bitmap;
	}
	
    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory at the
        // cost of alpha; inPurgeable and inInputShareable let older Android versions drop the
        // pixels and decode them again.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is,null,opt);
    }
    
    public static BitmapDrawable readBitmapDrawable(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap mBitmap = BitmapFactory.decodeStream(is,null,opt);
        return new BitmapDrawable(mBitmap);
    }
	
	private class ImageLoadTask extends AsyncTask<String, String, Bitmap> {
		
		String imageUrl;
		
		ImageCallback mImageCallback;
		
		public ImageLoadTask(ImageCallback imageCallback) {
			mImageCallback = imageCallback;
		}
		
		@Override
		protected void onPreExecute() {
			HomeShareConfig.i(TAG, "Loading image...");
		}

		@Override
		protected Bitmap doInBackground(String... param) {
			HomeShareConfig.i(TAG, "Attempting to load image URL: " + param[0]);
			Bitmap bitmap = null;
			try {
				// Kept on the task because onPostExecute receives only the bitmap and needs the
				// URL to key the cache and the callback.
				imageUrl = param[0];
				
				bitmap = getBitmapFromURL(param[0]);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return bitmap;
		}
		
		@Override
		protected void onProgressUpdate(String... progress) {
			
		}
		
		@Override
		protected void onPostExecute(Bitmap ret) {
			if (ret != null) {
				HomeShareConfig.i(TAG, "Successfully loaded");
				// Overwrites any earlier entry, so when two tasks load the same URL the last to
				// finish wins.
				imageCache.put(imageUrl, new SoftReference<Bitmap>(ret));
				mImageCallback.imageLoaded(ret, imageUrl);
				if(mArrayAdapter != null)
					mArrayAdapter.notifyDataSetChanged();
			} else {
				HomeShareConfig.e(TAG, "Failed to load " + name +  " image");
			}
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap , String imageUrl );
	}
	
	
}
