/*
 * Lets Universal Image Loader fetch ICV images: a URI that carries an ICV file ID and type is
 * first exchanged through libICV for a share download URL, which the base downloader then opens,
 * and any other URI goes straight to the base downloader.
 */
package com.lantaria.homeshare.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.lantaria.homeshare.box.FirstPagectivity;
import com.lantaria.icv.module.ResponseGetShareDownloadURL;
import com.lantaria.icv.module.libICV;

import java.io.IOException;
import java.io.InputStream;

public class ImageDownloaderForICV extends BaseImageDownloader {

	public ImageDownloaderForICV(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra)
			throws IOException {
		int fileID=libICV.ParserFileIDFromDownloadURL(imageUri);
		int fileType=ICVURLParser.parseFileTypeForURL(imageUri);
		
		// Plain URLs are loaded directly; ICV URLs are resolved to a share download URL first.
		if(fileID==-1|fileType==-1){
			return super.getStreamFromNetwork(imageUri, extra);
		}else {
			String url=null;
			ResponseGetShareDownloadURL resposeUrl=libICV.GetShareDownloadURL(FirstPagectivity.icvSession, fileID, 50000, fileType);
			// Only an errorCode type of 0 takes the returned URL; for any other type url stays
			// null, and that is what the base downloader is given.
			if(resposeUrl.errorCode.type==0){
				url=resposeUrl.shareDownloadURL;
			}
			return super.getStreamFromNetwork(url, extra);
		}
	}
	 
}
