/*
 * Extracts embedded cover art from a music URL on a background thread as soon as it is
 * constructed, then passes the Bitmap, or null, back through the listener on the UI thread
 * together with preURL and the optional ImageView. The MediaMetadataRetriever is shared by the
 * task and the album and artist getters. It is released right after the callback, so those getters
 * are read inside onParseCompleted.
 */
package com.lantaria.homeshare.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.io.IOException;
import java.util.HashMap;

public class MusicID3Retriever {

	MediaMetadataRetriever mmr = null;
	ID3RetrieverTask mID3RetrieverTask = null;
	/**
	 * Returned unchanged to the listener so the caller can tell which request a result belongs to.
	 */
	String mpreUrl = null;
	ImageView mTagImageView = null;
	
	/**
	 * Background에서 음악 파일을 MediaMetaDataRetriever로 이미지를 추출한다.
	 * @param preURL
	 * @param URL
	 * @param mImageView
	 * @param mListener
	 */
	public MusicID3Retriever(String preURL, String URL, ImageView mImageView, ID3RetrieverListener mListener){
		this.mmr = new MediaMetadataRetriever();
		this.mpreUrl = preURL;
		this.mTagImageView = mImageView;
		mID3RetrieverTask = new ID3RetrieverTask(URL, mImageView, mListener);
		// The task starts inside the constructor, so mmr must already be assigned here because
		// doInBackground reads it.
		mID3RetrieverTask.execute(URL);
	}
	
	/**
	 * Background에서 음악 파일을 MediaMetaDataRetriever로 이미지를 추출한다.
	 * @param preURL
	 * @param URL
	 * @param mListener
	 */
	public MusicID3Retriever(String preURL, String URL, ID3RetrieverListener mListener){
		this.mmr = new MediaMetadataRetriever();
		this.mpreUrl = preURL;
		// No ImageView is stored by this constructor, so the listener receives null for it.
		mID3RetrieverTask = new ID3RetrieverTask(URL, null, mListener);
		mID3RetrieverTask.execute(URL);
	}
	
	public Bitmap getID3Image(){
		// getEmbeddedPicture gives null when the file has no picture, and the method then returns
		// null.
		byte[] b = mmr.getEmbeddedPicture();
		Bitmap bm = null; 
		if(b != null){ 
			bm = BitmapFactory.decodeByteArray(b, 0, b.length);
		}
		
		return bm;
	}
	
	public String getAlbumTitle(){
		return mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
	}
	
	public String getArtistTitle(){
		return mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
	}
	
	public void releaseRetriever(){
		if(mmr != null){
			try {
				mmr.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmr = null;
		}
	}
	
	public interface ID3RetrieverListener{
		public void onParseCompleted(String preURL, ImageView mImageView, Bitmap coverArt);
	}
	
	class ID3RetrieverTask extends AsyncTask<String, Void, Bitmap>{
		
		private ID3RetrieverListener mID3RetrieverListener = null;
		
		public ID3RetrieverTask(String originalUrl, ImageView mImageview, ID3RetrieverListener mID3RetrieverListener) {
			super();
			this.mID3RetrieverListener = mID3RetrieverListener;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap coverArt = null;
			try {
				// setDataSource with headers is only available from API 14
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					HashMap headers = new HashMap();
					mmr.setDataSource(params[0], headers);
				}else{
					mmr.setDataSource(params[0]);
				}
				coverArt = getID3Image();
			} catch (RuntimeException e) {
				// An unreachable or unsupported file has no cover art; the listener still hears of it.
				e.printStackTrace();
			}
			return coverArt;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result != null){
				mID3RetrieverListener.onParseCompleted(mpreUrl, mTagImageView, result);
			}else{
				mID3RetrieverListener.onParseCompleted(mpreUrl, mTagImageView, result);
			}
			
			// Release happens after the callback returns; the null check in releaseRetriever makes
			// a repeated call harmless.
			releaseRetriever();
		}
	}
}
