/*
 * Resolves an ICV download URL into a share download URL on a background thread and hands the
 * response to a listener. getProgressiveURL starts a ParseIcvURLTask; its doInBackground reads the
 * file ID and file type out of the URL and queries libICV with the session held in
 * FirstPagectivity.icvSession, and onPostExecute rewrites the returned URL through
 * FactoryModeData.replaceODVLLURl before calling the listener on the main thread.
 */
package com.lantaria.homeshare.utils;

import android.os.AsyncTask;

import com.lantaria.homeshare.box.FirstPagectivity;
import com.lantaria.homeshare.factorymode.FactoryModeData;
import com.lantaria.icv.module.ResponseGetShareDownloadURL;
import com.lantaria.icv.module.libICV;
import com.lantaria.icv.module.util.StringUtil;

public class ICVURLParser {
	
	private static String TAG = ICVURLParser.class.getSimpleName();

	public void getProgressiveURL(String ICVUrl, ParseIcvURLListener parseIcvURLListener) {
		new ParseIcvURLTask(parseIcvURLListener).execute(ICVUrl);
	}

	class ParseIcvURLTask extends AsyncTask<String, Void, ResponseGetShareDownloadURL> {
	
		private ParseIcvURLListener parseIcvURLListener;
		
		public ParseIcvURLTask(ParseIcvURLListener parseIcvURLListener) {
			this.parseIcvURLListener = parseIcvURLListener;
		}
		
		@Override
		protected ResponseGetShareDownloadURL doInBackground(String... params) {
			
			int fileID=libICV.ParserFileIDFromDownloadURL(params[0]);
			int type=parseFileTypeForURL(params[0]);
			
			HomeShareConfig.e(TAG, "params[0] = " + params[0]);
			
			return libICV.GetShareDownloadURL(FirstPagectivity.icvSession, fileID, 50000, type);
		}
		
		@Override
		protected void onPostExecute(ResponseGetShareDownloadURL result) {
			HomeShareConfig.e(TAG, "result = " + (result == null ? null : result.shareDownloadURL));
			// When the lookup returns null the listener is never called, so a caller waiting on
			// onParseCompleted gets no signal.
			if(result!=null){
				if(result.shareDownloadURL!=null){
					result.shareDownloadURL=FactoryModeData.replaceODVLLURl(result.shareDownloadURL);
					HomeShareConfig.e(TAG, result.shareDownloadURL);
					parseIcvURLListener.onParseCompleted(result);
				}else{
					HomeShareConfig.debug(TAG,"the progressive URL is null");
					parseIcvURLListener.onParseCompleted(result);
				}
			}
		}
	}
	
	public interface ParseIcvURLListener {
		public void onParseCompleted(ResponseGetShareDownloadURL response);
	}
	
	// The file type is the last character of the URL, or -1 if it is not a digit.
	public static int parseFileTypeForURL(String url){
		int fileType=-1;
		if(!StringUtil.validateNULL(url)){
			// Example: a URL ending in 3 gives 3; one ending in g makes parseInt throw, which is
			// swallowed and leaves -1.
			String typeText=url.substring(url.length()-1);
			try{
				fileType=Integer.parseInt(typeText);
			}catch(NumberFormatException ne){
				
			}
		}
		return fileType;
	}
	
}
