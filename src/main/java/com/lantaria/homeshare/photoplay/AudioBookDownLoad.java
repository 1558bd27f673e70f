/*
 * Downloads one audio book file into the app's file directory on a background thread through
 * libICV and reports the outcome. The public downloadAudioBook() builds the target path from name,
 * then starts a thread that clears any old copy and passes the url to libICV.Download with a
 * status listener. With a Handler, completion and failure become message codes; without one, a
 * finished file goes to a new Photoplay built from parts of the url and name. The downloadpath
 * field is set before the thread starts and read again in the completion callback.
 */
package com.lantaria.homeshare.photoplay;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.lantaria.homeshare.box.FirstPagectivity;
import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.factorymode.FactoryModeData;
import com.lantaria.icv.module.OnDownloadStatusChangeListener;
import com.lantaria.icv.module.ResponseErrorCode;
import com.lantaria.icv.module.Session;
import com.lantaria.icv.module.libICV;

import java.io.File;

public class AudioBookDownLoad {
	private String name;
	private String downloadpath;
	private String url;
	private Context mcontext;
	private Handler handler;
	private Photoplay photoplay = null;
	private String realName;
	private boolean ifFileInDb;
	/**
	 * Message codes for the handler: 6 on success, 7 for any other failure, 12 for the local-file
	 * failure, 3 for the two listed subcodes.
	 */
	private int DOWNLOAD_SUCESS = 6;
	private int DOWNLOAD_FAILE = 7;
	private int LACK_OF_STORAGE = 12;
	final private int FILENOTEXIST=3;

	public AudioBookDownLoad(Handler handler, String name, String url,
			Context context, boolean ifFileInDb, String realName) {
		this.name = name;
		this.url = url;
		this.mcontext = context;
		this.handler = handler;
		this.ifFileInDb = ifFileInDb;
		this.realName = realName;
	}

	public void downloadAudioBook() {

		downloadpath = MagpieApplication.NEW_FILE_PATH+File.separator+ name;

		// Without mounted external storage no thread starts, and the user only sees a toast.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			new Thread(new Runnable() {
				public void run() {
					downloadAudioBook(url, downloadpath);
				}
			}).start();
		} else {
			Toast.makeText(mcontext,
					mcontext.getString(R.string.losesdcarde), Toast.LENGTH_LONG)
					.show();
		}

	}

	private void downloadAudioBook(String url, String downloadPath) {
		Session session = FirstPagectivity.icvSession;
		SharedPreferences sharedPreferences = mcontext.getSharedPreferences(
				"factorymode", Context.MODE_PRIVATE);
		String serverIp = sharedPreferences.getString("ICVServer",
				FactoryModeData.ICVServer[0]);

		OnDownloadStatusChangeListener mOnDownloadChangeListener = new OnDownloadStatusChangeListener() {

			@Override
			public void onDownloadStopped(int selfID, long fileSize) {
			}

			@Override
			public void onDownloadStart(int selfID, long fileSize) {
			}

			@Override
			public void onDownloadProgressUpdate(int selfID, long downloadedSize, int progress) {
			}

			@Override
			public void onDownloadComplete(int selfID) {
				if (handler != null) {
					handler.obtainMessage(DOWNLOAD_SUCESS).sendToTarget();
				} else {
					String saveUrl = url.split("\\://")[1].split("\\/")[0]
							.split("\\:")[0]
							+ "+" + url.split("\\=")[1].split("\\&")[0];
					// Keeps the text before .pha, so book.pha becomes book.
					String unZipName = name.split("\\.pha")[0];

					photoplay = new Photoplay(downloadpath, unZipName, saveUrl,
							url, mcontext, ifFileInDb, realName);
				}
			}

			@Override
			public boolean ifStopDownload(int selfID) {
				return false;
			}

			@Override
			public void onDownloadFailed(int selfID, long downloadedSize,
					ResponseErrorCode errorCode) {
				// Without a handler, a failure produces no message at all.
				if (handler != null) {

					// type 5 / subCode 3: the local file could not be created
					if (errorCode.errorCode.type == 5
							&& errorCode.errorCode.subCode == 3) {
						
						handler.obtainMessage(LACK_OF_STORAGE).sendToTarget();
					} else if(errorCode.errorCode.subCode == -20000007 
							|| errorCode.errorCode.subCode == -20000008)
					{
						handler.obtainMessage(FILENOTEXIST).sendToTarget();
					}else {
						handler.obtainMessage(DOWNLOAD_FAILE).sendToTarget();
					}
				}
			}

			@Override
			public void onDownloaded(int selfID) {
			}
		};
		// Clears any earlier copy so the download starts from an empty path.
		RemoveFileIfExist(downloadPath);
		libICV.Download(session, 0, url, downloadPath, mOnDownloadChangeListener);
	}

	public boolean RemoveFileIfExist(String filePath) {
		boolean result = false;
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
			// True only means the file existed before the call.
			result = true;
		}
		return result;
	}
	
}
