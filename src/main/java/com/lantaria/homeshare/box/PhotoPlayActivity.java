/*
 * Shows shared items from the home-share service one at a time in a large image switcher, with a
 * strip of thumbnails below. onCreate reads intent extras and the saved sort order, builds the
 * layout, then asks APIServices for either one upload's contents or a member's or package's
 * contents. The APIInstance callbacks drop items of content type 3, store the rest in the static
 * sourceList, and bind that same list to the gallery on the UI thread. Selecting a thumbnail loads
 * the matching large image by content type. Favorite, delete and download actions send requests
 * whose replies reach the single Handler, which refreshes the adapter and notifies the first page
 * through its static handler.
 */
package com.lantaria.homeshare.box;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lantaria.homeshare.config.FirstPageConfig;
import com.lantaria.homeshare.downloadnetwork.DownloadProgressListener;
import com.lantaria.homeshare.downloadnetwork.FileDownloader;
import com.lantaria.homeshare.utils.APIInterfaceInstance;
import com.lantaria.homeshare.utils.APIServices;
import com.lantaria.homeshare.utils.BitmapUtil;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.homeshare.utils.ICVURLParser;
import com.lantaria.icv.module.OnDownloadStatusChangeListener;
import com.lantaria.icv.module.ResponseErrorCode;
import com.lantaria.icv.module.ResponseGetShareDownloadURL;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.module.ResponseListContentByUploadId;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ShareContent;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * full-screen preview of shared contents with a thumbnail gallery
 */
public class PhotoPlayActivity  extends Activity implements AdapterView.OnItemSelectedListener, View.OnTouchListener, View.OnClickListener
,ViewSwitcher.ViewFactory
{

	/**
	 * Sends the list, favorite and delete requests. Replies come back through apiInstance, which
	 * onCreate registers with setAPIInterface before any request is made.
	 */
	private APIServices apiServices;
	private APIInstance apiInstance;
	/**
	 * What codes for the shared handler. They differ from 0, 1 and -1 (download progress and
	 * failure), 5 (audio image) and 10 (close), so every case in handleMessage has its own code.
	 */
	private static final int DELETE_SHARECONTENT_SUCCESS = 4;
	private static final int ADD_FAVORATE_SUCCESS = 2;
	private static final int DELETE_FAVORATE_SUCCESS = 3;
	private final String TAG="PhotoPlayActivity";
	public ImageAdapter imageAdapter;
	private int pos = 0;
	ImageView personPhoto = null;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Gallery gallery;
	private ImageSwitcher imageSwitcher;
	TextView sub_title;
	TextView sharer;
	TextView textView;
	LinearLayout layout_image;
	Button left1;
	Button right1;
	String picUrl;
	int selectNum;
	/**
	 * Passed as the item count to listHomeShareContent, so up to 65535 items come back in one
	 * page.
	 */
	public static final int CONTENT_SHOW_NUM = 65535;
	/**
	 * Index of the current item in sourceList, set on selection and on click. It is static, so
	 * every instance shares it, and the ItemClickEvent actions read it to know which item to act
	 * on.
	 */
	public static int galleryPos;
	private LinearLayout llayout;
	private InputStream inputStream;
	ImageView imageViewCover = null;
	private String packageDate = null;
	private String shareCode = null;
	private String memberID = null;

	private int packageIndex = -1;
	private String packageName = null;
	private String packageID = null;
	/**
	 * Sort arguments for listHomeShareContent, read from the "menu_sharedPrefence" preferences
	 * with defaults -1 and 0.
	 */
	private int content_order_type;
	private int time_order_type;
	private SharedPreferences order_type_Preferences = null;
	public static int memPosition;
	/** photoPlay activity finish */
	public  static final int MESSAGE_CLOSE_ACTIVITY = 10;
	private static final int MESSAGE_UPADATE_AUDIO_BOOK_IMAGE = 5;
	
	LayoutInflater layoutInflater;

	/**
	 * Static entry point for other screens to post to this activity's handler. It is set in
	 * onCreate and cleared in onDestroy, so posting through it works only while an instance is
	 * alive.
	 */
	public static Handler mgHandler = null;
	private Intent fileIntent;
	private String memberImage;
	private String menberName;
	private MyDefinedMenu myMenu;
	private List<Integer> titles;

	private String path;
	String Url;
	private String saveString;
	private String nameString;
	private UsbManager umManager;
	private String listpath;

	Bitmap mID3MusicImage = null; 
	/**
	 * Both start at 1, but onCreate overwrites them from the intent with defaults 0 and 1, so a
	 * missing "display_mode" extra selects the package branch.
	 */
	private int mPlayMode = 1;
	private int mDisplayType = 1;

	/**
	 * Gates the MobclickAgent calls in onResume and onPause; the two calls must stay paired.
	 */
	private Boolean isAnalyze = true;

	/**
	 * Shows the spinner when a load starts and hides it on complete, failure or cancel. A failure
	 * shows a toast only for IO_ERROR (file missing) and DECODING_ERROR (bad image);
	 * NETWORK_DENIED, OUT_OF_MEMORY and other types only hide the spinner.
	 */
	public ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			HomeShareConfig.debug(TAG, "ImageLoadingListener:onLoadingStarted");
			loadProgressDialog();
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			HomeShareConfig.debug(TAG, "ImageLoadingListener:onLoadingFailed");
			dismissProgressDialog();
			String errorMessage = null;
			if (failReason != null) {
				if (failReason.getCause() != null) {
					errorMessage = failReason.getCause().getMessage();
				}
				switch (failReason.getType()) {
				case IO_ERROR: {
					String s = "Input/Output error," + errorMessage;
					break;
				}
				case DECODING_ERROR: {
					String s = "Image can't be decoded," + errorMessage;
					break;
				}
				case NETWORK_DENIED: {
					String s = "Downloads are denied," + errorMessage;
					break;
				}
				case OUT_OF_MEMORY: {
					String s = "Out Of Memory error," + errorMessage;
					break;
				}
				default:
					break;
				}
				if (failReason.getType() == FailReason.FailType.IO_ERROR) {
					Toast.makeText(PhotoPlayActivity.this, R.string.file_not_exist, 3000).show();
				} else if (failReason.getType() == FailReason.FailType.DECODING_ERROR) {
					Toast.makeText(PhotoPlayActivity.this, R.string.pic_download_error, 3000).show();
				}
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			dismissProgressDialog();
			HomeShareConfig.debug(TAG, "ImageLoadingListener:onLoadingComplete");
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			dismissProgressDialog();
			HomeShareConfig.debug(TAG, "ImageLoadingListener:onLoadingCancelled");
		}
	};

	/**
	 * Receives libICV download events. Start, progress and stop are only logged; the user sees a
	 * toast only on completion or failure.
	 */
	OnDownloadStatusChangeListener mOnDownloadChangeListener = new OnDownloadStatusChangeListener() {

		@Override
		public void onDownloadStopped(int selfID, long downloadedSize) {
			HomeShareConfig.debug(TAG, "onDownloadStopped id:" + selfID);
		}

		@Override
		public void onDownloadStart(int selfID, long fileSize) {
			HomeShareConfig.debug(TAG, "onDownloadStart selfID:" + selfID);
			HomeShareConfig.debug(TAG, "onDownloadStart - fileSize :" + Long.toString(fileSize));
		}

		@Override
		public void onDownloadProgressUpdate(int selfID, long downloadedSize, int progress) {
			HomeShareConfig.debug(TAG, " onDownloadProgressUpdate - downloadedSize :" + Long.toString(downloadedSize));
			HomeShareConfig.debug(TAG, " onDownloadProgressUpdate - progress[id] :" + Integer.toString(progress) + "[" + selfID + "]");
		}

		@Override
		public void onDownloadComplete(int selfID) {
			// listpath is the target folder chosen in DownloadPic or dialogdo just before the
			// download began, so the toast names where the file went.
			Toast.makeText(getApplication(), getString(R.string.success) + listpath, 3000).show();
		}

		@Override
		public boolean ifStopDownload(int selfID) {
			HomeShareConfig.debug(TAG, "ifStopDownload id:" + selfID);
			// Returning false tells the downloader to keep going; nothing here ever asks a
			// download to stop.
			return false;
		}

		@Override
		public void onDownloadFailed(int selfID, long downloadedSize, ResponseErrorCode errorCode) {
			Toast.makeText(getApplication(), R.string.error, 3000).show();
			// A type of 0 means the response carries no error, so only the other types have
			// subCode and Description worth logging.
			if (errorCode.errorCode.type == 0) {
				HomeShareConfig.debug(TAG, "onDownloadFailed: noerror ");
			} else {
				HomeShareConfig.debug(TAG, "onDownloadFailed: type " + errorCode.errorCode.type);
				HomeShareConfig.debug(TAG, "onDownloadFailed: subCode " + errorCode.errorCode.subCode);
				HomeShareConfig.debug(TAG, "onDownloadFailed: Description " + errorCode.errorCode.Description);
			}
		}

		@Override
		public void onDownloaded(int selfID) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Network access on the main thread is detected. The policy is installed before
		// super.onCreate, so it covers all of this setup.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().build();
		StrictMode.setThreadPolicy(policy); 
		super.onCreate(savedInstanceState);
		// Reads extras and preferences into fields. onCreate reads several of the same values
		// again below; only memberImage and menberName come from this call alone.
		initPackgageInfo();
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_play);

		llayout = (LinearLayout) findViewById(R.id.layout_right);
		apiServices = new APIServices();

		apiInstance = new APIInstance();
		apiServices.setAPIInterface(apiInstance);

		// Publishing the handler here makes MESSAGE_CLOSE_ACTIVITY and the other codes reachable
		// from outside once creation has started.
		mgHandler = handler;	
		shareCode = MagpieApplication.getShareCode();
		packageName = getIntent().getStringExtra("packageName");
		packageID = getIntent().getStringExtra("packageID");
		packageDate =getIntent().getStringExtra("packageDate");
		memberID  = getIntent().getStringExtra("memberID");
		// Index to select once the list arrives. It applies to the list after type-3 items are
		// removed, so it can point at a different item than in the caller's list.
		selectNum = getIntent().getExtras().getInt("position");

		mPlayMode = getIntent().getIntExtra("display_mode",0);
		mDisplayType = getIntent().getIntExtra("display_type",1);

		order_type_Preferences = getSharedPreferences("menu_sharedPrefence", Context.MODE_PRIVATE);
		content_order_type = order_type_Preferences.getInt("Order_Type", -1);
		time_order_type = order_type_Preferences.getInt("Time_Type", 0 );
		icvurlParser = new ICVURLParser();
		HomeShareConfig.debug(TAG, "mPlayMode/mDisplayType="+mPlayMode+"/"+mDisplayType);
		HomeShareConfig.debug(TAG, "onCreate, shareCode/packageName/packageDate/memberID/selectNum="+shareCode+"/"+packageName+"/"+packageDate+"/"+memberID+"/"+ selectNum);

		initLayout();
		// The spinner stays visible until a list reply calls dismissProgressDialog, whether the
		// reply succeeds or fails.
		spinner.setVisibility(View.VISIBLE);
		// Play mode 1 lists by packageDate with a null package ID; any other mode lists by
		// packageID with a null date. Display type 2 ignores both and lists one upload's items,
		// using the "contentCount" extra as the page size.
		if (mPlayMode == 1){
			if (mDisplayType == 2){
				String uploadId = getIntent().getStringExtra("uploadId");
				int contentCount = getIntent().getIntExtra("contentCount", 0);
				apiServices.ListContentByUploadId(MagpieApplication.getSessionID(), shareCode, uploadId, -1, 0, contentCount);
			}else{
				apiServices.listHomeShareContent(MagpieApplication.getSessionID(), shareCode, memberID, null, content_order_type, 2, 2, 0, CONTENT_SHOW_NUM, time_order_type,packageDate);
			}
		}
		else{
			if (mDisplayType == 2){
				String uploadId = getIntent().getStringExtra("uploadId");
				int contentCount = getIntent().getIntExtra("contentCount", 0);
				
				apiServices.ListContentByUploadId(MagpieApplication.getSessionID(), shareCode, uploadId, -1, 0, contentCount);
			}else{
				apiServices.listHomeShareContent(MagpieApplication.getSessionID(), shareCode, memberID, packageID, content_order_type, 2,2,0, CONTENT_SHOW_NUM, time_order_type,null);
			}
		}

	}

	/**
	 * Menu actions on the item at galleryPos. They assume sourceList is already loaded and
	 * galleryPos is a valid index into it.
	 */
	class ItemClickEvent implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}


		public void Skip() {
		}


		/**
		 * The flag is set locally before the request goes out, so the heart shows as soon as the
		 * adapter redraws. The handler refreshes it on ADD_FAVORATE_SUCCESS.
		 */
		public void AddFavView() {
			sourceList.get(galleryPos).isFavorite = true;
			String contentId = sourceList.get(galleryPos).ID;
			apiServices.addTVBoxFavorite(getApplicationContext(), MagpieApplication.getSessionID(), MagpieApplication.getShareCode(), APIServices.Type.CONTENT, contentId ,null,null ,0);
		}


		public void DeleteFavView() {
			sourceList.get(galleryPos).isFavorite = false;
			String contentId = sourceList.get(galleryPos).ID;
			apiServices.deleteTVBoxFavorite(getApplicationContext(), MagpieApplication.getSessionID(), 
					MagpieApplication.getShareCode(), APIServices.Type.CONTENT, contentId ,null,null ,0);
		}  


		/**
		 * With no USB device attached, the file goes straight into the magpie folder on primary
		 * storage. With one or more devices, a dialog lists every mounted volume and
		 * dialogcallback starts the download. An empty sourceList does nothing.
		 */
		public void DownloadPic() {
			if(sourceList.size()>0){
				umManager=(UsbManager)getSystemService(USB_SERVICE);
				HashMap<String,UsbDevice> deviceList=umManager.getDeviceList();
				path =sourceList.get(galleryPos).URL;
				// The saved file takes only the last segment of the item's name, so "a/b.jpg" is
				// saved as "b.jpg".
				nameString = baseNameOf(sourceList.get(galleryPos).name);
				Url =sourceList.get(galleryPos).URL;
				if(deviceList.isEmpty()){
					listpath=creatFolder();
					saveString= listpath+"/"+nameString;
					// Url, saveString and listpath are fields, so dialogcallback reuses the Url
					// and nameString captured here when the user picks a volume later.
					libICV.Download(FirstPagectivity.icvSession, 0, Url, saveString,
							mOnDownloadChangeListener);	
				}
				else{
					MyDialog myDialog= new MyDialog(PhotoPlayActivity.this,getStorageLabels());
					myDialog.setDialogCallback(dialogcallback);
					myDialog.show();	
				}				
			}


		}

		/**
		 * Runs when the user picks a row of the storage dialog. It then starts the same libICV
		 * download that DownloadPic starts for the no-USB case.
		 */
		MyDialog.Dialogcallback dialogcallback =new MyDialog.Dialogcallback() {
			@Override
			public void dialogdo(int index) {

				// index is a row of getStorageLabels. getStorageLabels and getStoragePaths
				// both skip element 0 of the same split, so label n matches path n. For example,
				// " /a /b" splits to ["", "/a", "/b"], which gives labels [SDCard-or-device, ...] and
				// paths ["/a", "/b"].
				listpath=getStoragePaths().get(index);
				// Choosing primary storage saves into its magpie subfolder rather than its root,
				// the same place as the no-USB path.
				if(listpath.equals(Environment.getExternalStorageDirectory().toString())) {
					listpath=creatFolder();
					saveString=creatFolder()+"/"+nameString;
				}else {
					saveString=listpath+"/"+nameString;
				}

				libICV.Download(FirstPagectivity.icvSession, 0, Url,saveString,
						mOnDownloadChangeListener);		

			}
		};

		/**
		 * A null name stays null; otherwise directories are stripped by File.getName.
		 */
		private String baseNameOf(String name) {
			return name == null ? null : new File(name).getName();
		}

		/**
		 * Creates the single-level magpie folder on primary storage if needed. It returns the path
		 * whether or not the folder already existed.
		 */
		private String creatFolder(){
			File path = new File(Environment.getExternalStorageDirectory().toString()+"/magpie");
			if(!path.exists()){
				path.mkdir();
			}
			return path.toString();
		}

		/**
		 * Builds the dialog labels, one for each mount point after the empty first element of the
		 * split. For example, " /storage/sdcard0 /mnt/usb" with primary storage at
		 * /storage/sdcard0 gives ["SDCard", external_device text + "1"].
		 */
		private List<String> getStorageLabels(){
			int externalDeviceCount=0;
			List<String> list =new ArrayList<String>();

			String mounts =getExterPath();
			String paths[] =mounts.split(" ");
			for(int i=1;i<paths.length;i++){

				// externalDeviceCount counts only the volumes that are not primary storage. Extra
				// devices are numbered 1, 2, ... in mount order.
				if(paths[i].equals(Environment.getExternalStorageDirectory().toString())){
					list.add("SDCard");
				}else{
					list.add(getString(R.string.external_device)+(++externalDeviceCount));
				}
			}
			return list;

		}

		/**
		 * Runs "mount" a second time rather than sharing the first result, so labels and paths
		 * line up only if the mounts do not change while the dialog is open.
		 */
		private List<String> getStoragePaths(){
			List<String> list =new ArrayList<String>();
			String mounts =getExterPath();
			String paths[] =mounts.split(" ");
			for(int i=1;i<paths.length;i++){
				list.add(paths[i]);
			}
			return list;
		}

		/**
		 * Returns the mount points of fat and fuse volumes, each preceded by a space, or "" if the
		 * command fails or nothing matches. For example, the line "/dev/x /mnt/usb vfat rw"
		 * contains "fat", splits on single spaces, and adds " /mnt/usb".
		 */
		private String getExterPath(){
			String sdcard_path="";
			try {
			   // run the "mount" executable and collect the mount points of fat/fuse volumes
			   Process mount = Runtime.getRuntime().exec("mount");
			   BufferedReader br = new BufferedReader (new InputStreamReader(mount.getInputStream()));
			   String line;
			   while ((line = br.readLine()) != null) {
			      // Lines naming secure or asec mounts are skipped even when they also contain fat
			      // or fuse, so those volumes are never offered.
			      if ( line.contains("secure") || line.contains("asec") )
			         continue;
			      if (line.contains("fat")) {
			         String[] pars = line.split(" ");
			         if(pars != null && pars.length>1)
			        	 sdcard_path = sdcard_path.concat(" "+pars[1]);
			      } else if (line.contains("fuse")) {
			         String[] pars = line.split(" ");
			         if(pars != null && pars.length>1)
			        	 sdcard_path =	sdcard_path.concat(" "+pars[1]);
			      }
			   }
			   br.close();
			   mount.destroy();
			} catch (Exception e) {
			   e.printStackTrace();
			}
			return sdcard_path;
		}

		/**
		 * Asks for confirmation first. onConfirm reads galleryPos again when pressed, so it
		 * deletes the item selected at that moment, and the dialog closes before any reply
		 * arrives.
		 */
		public void DeletePic() {
			final	CustomDialog mCustomDialog=new CustomDialog(PhotoPlayActivity.this, null,sourceList.get(galleryPos).ID);
			mCustomDialog.setCustomDialogCallback(new CustomDialog.CustomDialogCallback() {

				@Override
				public void onConfirm() {
					String contentId  = sourceList.get(galleryPos).ID;
					String contentUrl = sourceList.get(galleryPos).URL; 
					String contentName= sourceList.get(galleryPos).name;
					apiServices.deleteHomeShareContent(getApplicationContext(), MagpieApplication.getSessionID(), MagpieApplication.getShareCode(),
							contentId, contentUrl, contentName);
					// The reply tells success or failure (returnDeleteHomeShareContent).
					mCustomDialog.DialogCancle();
				}

				@Override
				public void onCancel() {
					mCustomDialog.DialogCancle();
				}
			});
			mCustomDialog.ShowDialogType(CustomDialog.DELETE_FILE_WARNING);
		} 
	} 

	/** loading image **/
	class ImageLoadAsyn extends AsyncTask<String, Void, BitmapDrawable> {  

		public ImageLoadAsyn() {
		}
		@Override
		protected  BitmapDrawable doInBackground(String... params) {
			return getImageView(params[0]);
		}
		@Override
		protected void onPostExecute(BitmapDrawable result) {	
			imageSwitcher.setImageDrawable(result);
			super.onPostExecute(result);
		}
	}
	/**
	 * Receives API replies. All view changes are routed through runOnUiThread or the handler, and
	 * the list fields are replaced only when errorCode.type is 0.
	 */
	private class APIInstance extends APIInterfaceInstance 
	{			
		


		@Override
		public void returnListHomeShareContent(ResponseListHomeShareContent mListHomeShareContent) {

			// Hidden first so the spinner goes away for both success and failure.
			dismissProgressDialog();
			if (mListHomeShareContent.errorCode.type == 0) {
				/** get shareContentList*/

				if (mListHomeShareContent.shareContentList != null && mListHomeShareContent.shareContentList.size() != 0) {
					// Walks backwards so each removal leaves the indices still to visit unchanged.
					// For example, types [1,3,3,0] lose positions 2 and 1 and become [1,0].
					int lastPosition = mListHomeShareContent.shareContentList.size() - 1;
					for (int i = lastPosition ; i >= 0; i--) {
						if (mListHomeShareContent.shareContentList.get(i).contentType == 3) {
							mListHomeShareContent.shareContentList.remove(i);
						} 
					} 
				}
				// The adapter gets the same list object, so later removals through
				// imageAdapter.getShareContentList also change sourceList.
				sourceList = mListHomeShareContent.shareContentList;

				/**set gallery adapter */
				imageAdapter.shareContentList = sourceList;
				PhotoPlayActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gallery.setAdapter(imageAdapter);
						// Setting the adapter and then the selection fires onItemSelected, which
						// loads the large image for selectNum.
						gallery.setSelection(selectNum);
					}
				});

			}

			super.returnListHomeShareContent(mListHomeShareContent);
		}

		@Override
		public void returnTVBoxFavoriteAdd(com.lantaria.magpie.module.ResponseErrorCode mResponseErrorCode) {
			if(mResponseErrorCode.errorCode.type == 0){
				handler.obtainMessage(ADD_FAVORATE_SUCCESS).sendToTarget();
			}

		}

		@Override
		public void returnDeleteHomeShareContent(com.lantaria.magpie.module.ResponseErrorCode mResponseErrorCode, String deleteUrl, String deleteName) {
			if(mResponseErrorCode.errorCode.type == 0){

				// The deleted item is the one confirmed, whose URL comes back here, not the one
				// selected now. The handler removes it on the UI thread, where the gallery reads
				// the list.
				handler.obtainMessage(DELETE_SHARECONTENT_SUCCESS, deleteUrl).sendToTarget();

				// The service reported success, so the stored file is also removed from the ICV
				// store by the file ID parsed from its URL. The outcome is only logged and never
				// shown to the user.
				int fileid = libICV.ParserFileIDFromDownloadURL(deleteUrl);
				/**icv delete file*/
				final com.lantaria.icv.module.ResponseErrorCode rCode =
						libICV.DeleteFile(FirstPagectivity.icvSession, fileid);
				if (rCode.errorCode.type == 0) {
					HomeShareConfig.debug(TAG,"DeleteFile success");
				} else {
					HomeShareConfig.debug(TAG,"DeleteFile error");
					HomeShareConfig.debug(TAG,"DeleteFile error type :"+rCode.errorCode.type);
					HomeShareConfig.debug(TAG,"DeleteFile error subcode :"+rCode.errorCode.subCode);
					HomeShareConfig.debug(TAG,"DeleteFile error msg :"+rCode.errorCode.Description);
				}
			}else{
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PhotoPlayActivity.this, R.string.delfail, 3000).show();
					}
				});
			}


		}


		@Override
		public void returnTVBoxFavoriteDelete(com.lantaria.magpie.module.ResponseErrorCode mResponseErrorCode) {
			if(mResponseErrorCode.errorCode.type == 0){
				handler.obtainMessage(DELETE_FAVORATE_SUCCESS).sendToTarget();
			} 
		}


		@Override
		public void returnListContentByUploadId(ResponseListContentByUploadId mResponseListContentByUploadId) {
			// Same filter and binding as returnListHomeShareContent, but super is not called and
			// the first URL is logged.
			dismissProgressDialog();
			if(mResponseListContentByUploadId.errorCode.type==0){
				if (mResponseListContentByUploadId.shareContentList!=null && mResponseListContentByUploadId.shareContentList.size()!=0){
					int lastPosition=mResponseListContentByUploadId.shareContentList.size()-1;
					for (int i=lastPosition;i>=0;i--){
						if (mResponseListContentByUploadId.shareContentList.get(i).contentType==3){
							mResponseListContentByUploadId.shareContentList.remove(i);
						}
					}
				}
				sourceList = mResponseListContentByUploadId.shareContentList;
				if (sourceList != null && !sourceList.isEmpty()) {
					HomeShareConfig.debug(TAG, "the thumbnail is "+sourceList.get(0).URL);
				}
				imageAdapter.shareContentList = sourceList;
				PhotoPlayActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						gallery.setAdapter(imageAdapter);
						gallery.setSelection(selectNum);
					}
				});

			}
		}
	};

	/**
	 * Downloads path into savedir on a new thread through FileDownloader with the argument 3. Each
	 * size update posts a what-0 message carrying the percentage, and any exception posts -1.
	 */
	private void download(final String path, final File savedir) {
		new Thread(new Runnable() {
			public void run() {
				FileDownloader loader = new FileDownloader(getApplication(), path, savedir, 3);
				HomeShareConfig.debug("tag", "Start");
				try {
					loader.download(new DownloadProgressListener() {
						public void onDownloadSize(int size) {
							Message msg = new Message();
							msg.what =0;
							HomeShareConfig.debug("tag", "1");
							// Turns bytes received into a whole percentage. For example, 512 of
							// 2048 bytes gives 0.25 and downloadPercent = 25. The int cast truncates, so
							// 2047 of 2048 gives 99 and only a complete download yields 100.
							float fraction = (float)size / (float)loader.getFileSize();
							downloadPercent =(int)(fraction*100);
							HomeShareConfig.debug("tag", "2"+downloadPercent);
							msg.obj = downloadPercent;
							HomeShareConfig.debug("tag", "3");
							handler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					handler.obtainMessage(-1).sendToTarget();
				}
			}
		}).start();
	}

	/** follows redirects and returns the decoded final URL */
	private String getFilename(String fileUrl) {
		URL testUrl = null;
		String fn = null;
		try {
			testUrl = new URL(fileUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) testUrl.openConnection();
		} catch (IOException e) {
			e.printStackTrace();
		}
		HttpURLConnection.setFollowRedirects(true);
		try {
			conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fn = URLDecoder.decode(conn.getURL().toString(), "UTF-8");
			HomeShareConfig.debug("path", "=====>" + fn);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return fn;
	}

	/**
	 * The loaded items, shared by the adapter, selection and menu actions. Each successful list
	 * reply replaces it with a new list.
	 */
	static List<ShareContent> sourceList; 


	/**
	 * Written by the download thread and read by the handler; 100 marks a finished download.
	 */
	private int downloadPercent;

	@Override

	public View makeView() {
		ImageView imageView = new ImageView(this);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return imageView;
	}

	private ICVURLParser icvurlParser;


	/**
	 * Decodes a local file by passing 256 and 256 as the size bounds to BitmapUtil.
	 */
	public Bitmap ToImage(String path){
		return BitmapUtil.getBitmapFromFile(path, 256, 256);
	}
	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, int position,
			long id) { 
		// The hidden child of the switcher. Loading into it and then calling showNext fades the
		// new image in over the current one.
		final ImageView iv = (ImageView)imageSwitcher.getNextView();
		galleryPos = position;
		sub_title.setText(sourceList.get(position).name);
		final int content_type = sourceList.get(position).contentType;
		// Stores the URL of the latest request; the listeners below compare imageUri with it
		// before hiding the spinner.
		ImageSwitchURL = sourceList.get(position).URL;
		
		if(content_type == 2){
			loadProgressDialog();
			// Cleared right away so the previous image does not stay visible while the URL is
			// resolved.
			imageSwitcher.setImageDrawable(null);
			icvurlParser.getProgressiveURL(ImageSwitchURL,new ICVURLParser.ParseIcvURLListener() {
				@Override
				public void onParseCompleted(ResponseGetShareDownloadURL response) {
					// A reply with type 0 gets only the fixed music image. For any other reply, a
					// toast via the handler appears only when no download URL came back.
					if (response.errorCode.type == 0) {
						dismissProgressDialog();
						imageSwitcher.setImageResource(R.drawable.music_photoplay);
						
					} else {
						dismissProgressDialog();
						String progressiveURL = response.shareDownloadURL;
						if (progressiveURL == null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									String showInfo = getString(R.string.file_not_exist);
									Toast.makeText(PhotoPlayActivity.this,
											showInfo, 3000).show();
								}
							});
						}
					}
				}
			}); 
		} else if(content_type == 5){
			// The placeholder goes on the visible view while the thumbnail loads into the hidden
			// one.
			imageSwitcher.setImageResource(R.drawable.audio_photo);
			ImageSwitchURL = sourceList.get(position).thumbURL;
			imageLoader.displayImage(ImageSwitchURL, iv, getOptions(5), new ImageLoadingListener(){

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if(imageUri == ImageSwitchURL)
						spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
				
			});
			imageSwitcher.showNext();
		} else {
			if(content_type == 1){ 
				ImageSwitchURL = sourceList.get(position).thumbURL; 
			}else{ 
				ImageSwitchURL = sourceList.get(position).URL; 
			} 

			// With no URL, a fixed drawable is set straight on the switcher and no load starts:
			// movie_live for type 1, default_thumbnail otherwise.
			if(ImageSwitchURL == null){
				if(content_type == 1){
					imageSwitcher.setImageResource(R.drawable.movie_live);
				}else{
					imageSwitcher.setImageResource(R.drawable.default_thumbnail);
				}
			}else if(content_type == 1){
				imageLoader.displayImage(ImageSwitchURL, iv, getOptions(1), new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						spinner.setVisibility(View.GONE);
						imageSwitcher.setImageResource(R.drawable.movie_live_b);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if(imageUri == ImageSwitchURL)
							spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
					
				});
				imageSwitcher.showNext();
			}else{			
				imageLoader.displayImage(ImageSwitchURL, iv, getOptions(0), new ImageLoadingListener(){

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						spinner.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if(imageUri == ImageSwitchURL)
							spinner.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
					
				});
				imageSwitcher.showNext();
			}		
		}			
		// Records the selection for getView and moves the highlight background from the previously
		// selected thumbnail to this one.
		imageAdapter.setSeclection(galleryPos = position);
		mNewImageView = (ImageView)view.findViewById(R.id.picShow);
		if (mOldImageView != null)
			mOldImageView.setBackgroundResource(R.drawable.alonebg03_a);
		if (mNewImageView != null) {
			mNewImageView.setBackgroundResource(R.drawable.alonebg03);
			mOldImageView = mNewImageView;
		}

	}


	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	/**
	 * Copies the array into a new list in the same order.
	 */
	private List<Integer> addItems(Integer[] values) {
		List<Integer> list = new ArrayList<Integer>();
		for (Integer value : values) {
			list.add(value);
		}
		return list;
	}

	/**
	 * Blocking fetch, so it must run off the main thread as ImageLoadAsyn does. It returns null if
	 * the URL cannot be read or the image is too large to decode. The stream is kept in a field
	 * and closed in finally.
	 */
	public BitmapDrawable getImageView(String imageUri) {

		URL imgUrl;
		BitmapDrawable bitmap = null;
		try {
			imgUrl = new URL(imageUri);
			URLConnection conn = imgUrl.openConnection();
			inputStream = new BufferedInputStream(conn.getInputStream());
			bitmap = new BitmapDrawable(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e) {
			// image too large to decode; return what we have
		}finally{
			try {
				if(inputStream!=null){
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Set only by the ImageAdapter(Context) constructor.
	 */
	private Context mContext;

	/**
	 * Adapter for the thumbnail strip. getCount uses shareContentList while getView reads
	 * sourceList, which agree because the list replies assign the same object to both. getItem and
	 * getItemId return the position itself.
	 */
	public class ImageAdapter extends BaseAdapter {
		private List<ShareContent> shareContentList;

		private int selectedPosition =-1;
		public ImageAdapter(Context c) {
			mContext = c;

		}

		public ImageAdapter(List<ShareContent> shareContentList) {

			this.shareContentList = shareContentList;

		}

		public List<ShareContent> getShareContentList() {			
			return shareContentList;
		} 

		/**
		 * Zero until a list arrives, so the strip stays empty before the first reply.
		 */
		public int getCount() {
			return shareContentList == null ? 0 : shareContentList.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Only stores the index; the highlight changes when getView runs next.
		 */
		public void setSeclection(int position) {
			selectedPosition = position;

		}

		/**
		 * Inflates a row once and reuses it through its tag. Each call sets the image, highlight
		 * and heart again, because a reused row still shows the last item it held.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ThumbViewHolder viewHolder;
			if (convertView == null) {
				convertView = PhotoPlayActivity.this.layoutInflater.inflate(R.layout.photoplay_detail, null);
				// Each thumbnail is 115 px wide.
				convertView.setLayoutParams(new Gallery.LayoutParams(115, Gallery.LayoutParams.MATCH_PARENT));
				viewHolder = new ThumbViewHolder();
				viewHolder.galleryItem = (ImageView) convertView.findViewById(R.id.picShow);
				viewHolder.galleryItem.setScaleType(ImageView.ScaleType.FIT_XY); 
				viewHolder.galleryItem.setBackgroundResource(R.drawable.alonebg03_a);
				viewHolder.galleryItem.setPadding(5, 5, 5, 5);
				viewHolder.favView = (ImageView) convertView.findViewById(R.id.picFavor);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ThumbViewHolder) convertView.getTag();
			}
			int contentType = sourceList.get(position).contentType;
			HomeShareConfig.debug(TAG, "photoSourceList.size()-------------="+ sourceList.size());
			HomeShareConfig.debug(TAG, "the gallery thumbnail is "+sourceList.get(position).thumbURL+"\nthe content type is "+sourceList.get(position).contentType);
			if(sourceList.size()>position){
				// Types 0, 1 and 5 load thumbURL with their own placeholder options; type 2 uses a
				// fixed music drawable.
				if(contentType == 0) {
					imageLoader.displayImage(sourceList.get(position).thumbURL, viewHolder.galleryItem, getOptions(0));
				}else if(contentType == 1) {
					imageLoader.displayImage(sourceList.get(position).thumbURL, viewHolder.galleryItem, getOptions(1));
				} else if(contentType == 2) {
					viewHolder.galleryItem.setImageResource(R.drawable.music_photoplay);
				} else if( contentType == 5) {
					imageLoader.displayImage(sourceList.get(position).thumbURL, viewHolder.galleryItem, getOptions(5));
				}
				
			}
			if (selectedPosition  == position) {
				viewHolder.galleryItem.setBackgroundResource(R.drawable.alonebg03);
			}else{
				viewHolder.galleryItem.setBackgroundResource(R.drawable.alonebg03_a);
			}

			// The heart follows the isFavorite flag, which the favorite actions set before the
			// adapter is told to refresh.
			if (sourceList.get(position).isFavorite) {
				viewHolder.favView.setVisibility(View.VISIBLE);
			} else  {
				viewHolder.favView.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	/**
	 * Holds the child views found once per inflated row, so getView does not search for them
	 * again.
	 */
	static class ThumbViewHolder { 
		ImageView galleryItem; 
		ImageView mVideoCover; 
		ImageView mMusicCover;
		ImageView favView;
	}
	/**
	 * Clearing mgHandler stops outside senders from reaching a destroyed activity. The receiver is
	 * unregistered only if one was set, and is then set to null.
	 */
	@Override
	protected void onDestroy() {

		mgHandler = null;
		if(broadcastReceiver != null){
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		super.onDestroy();
	}

	public Dialog alertDialog;
	String ImageSwitchURL;
	private ProgressBar spinner;

	private void alignGalleryToLeft(View parentView, Gallery gallery) {
		int galleryWidth = parentView.getWidth();
		HomeShareConfig.debug("galleryWidth", Integer.toString(galleryWidth));
		int miniGalleryWidth = -1020;
		int margin = -3;
		int offset;
		if (galleryWidth <= miniGalleryWidth) {
			offset = (galleryWidth / 2) - (miniGalleryWidth / 2) - margin;
		} else {
			offset = galleryWidth - miniGalleryWidth - (margin * 2);
		}
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		// Only the left margin changes, set to minus the computed offset; the top, right and
		// bottom margins keep their layout values.
		mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}

	/**
	 * Single UI-thread handler for download progress, API replies posted from callbacks, and
	 * messages that arrive through mgHandler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by the download thread when FileDownloader throws.
			case -1:
				Toast.makeText(getApplication(),R.string.error , Toast.LENGTH_LONG).show();
				break;
			// There is no break here on purpose. A progress message logs and then falls into case
			// 1, so the success toast appears only once downloadPercent has reached 100.
			case 0:
				// download progress, falls through to the completion check
				HomeShareConfig.debug("tag", "x is:" + downloadPercent);
			case 1:
				if(PhotoPlayActivity.this.downloadPercent==100){
					Toast.makeText(getApplication(), R.string.success, Toast.LENGTH_SHORT).show();
				}
				break;
			// The favorite flag was already set locally. Refreshing redraws the heart, focus
			// returns to the gallery, and the first page is asked to reload its favorites.
			case ADD_FAVORATE_SUCCESS:
				imageAdapter.notifyDataSetChanged();
				getFocus(gallery);
				if (FirstPagectivity.mgHandler != null)
					FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_FAVOURITE_DATA).sendToTarget();
				break;
			case DELETE_FAVORATE_SUCCESS:
				imageAdapter.notifyDataSetChanged();
				getFocus(gallery);
				if (FirstPagectivity.mgHandler != null)
					FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_FAVOURITE_DATA).sendToTarget();
				break;
			case DELETE_SHARECONTENT_SUCCESS:
				// msg.obj is the URL of the deleted item. The favorite flag is checked before the
				// entry is removed. Message 9 to the first page is sent only when it was a favorite.
				List<ShareContent> list = imageAdapter.getShareContentList();
				for (int i = 0; i < list.size(); i++) {
					if (msg.obj.equals(list.get(i).URL)) {
						if (list.get(i).isFavorite && FirstPagectivity.mgHandler != null)
							FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_FAVOURITE_DATA).sendToTarget();
						list.remove(i);
						break;
					}
				}
				Toast.makeText(PhotoPlayActivity.this, R.string.delsuccess, 3000).show();
				// The service confirmed the delete, so the first page is also asked to reload its
				// newest items.
				imageAdapter.notifyDataSetChanged();
				if (FirstPagectivity.mgHandler != null)
					FirstPagectivity.mgHandler.obtainMessage(FirstPageConfig.MESSAGE_DOWNLOAD_NEWEST_DATA).sendToTarget();
				getFocus(gallery);
				break;
			case MESSAGE_CLOSE_ACTIVITY:
				finish();
				break;
			case MESSAGE_UPADATE_AUDIO_BOOK_IMAGE:
				// msg.obj must be a local file path; it is decoded through ToImage and shown on
				// the switcher.
				String ImagePlayPath = (String) msg.obj;
				dismissProgressDialog();
				imageSwitcher.setImageDrawable(new BitmapDrawable(ToImage(ImagePlayPath)));
				break;
			}  
		}
	};

	/**
	 * The focus request is posted, so it runs after work already queued on the UI thread, such as
	 * the redraw from notifyDataSetChanged.
	 */
	public static void getFocus(final View view) {
		view.post(new Runnable() {
			@Override
			public void run() {
				view.requestFocus();
			}
		});
	}


	/**
	 * Must run after setContentView, because it looks up views, and before any list reply, because
	 * the replies use imageAdapter. The factory is set before anything is shown so the switcher
	 * has its two views.
	 */
	private void initLayout() {
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sub_title = (TextView) findViewById(R.id.sub_title);

		imageSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_out));

		spinner=(ProgressBar)findViewById(R.id.loadingbar);


		gallery = (Gallery) findViewById(R.id.gallery);
		View thumbnailLayout = findViewById(R.id.gallery_content);
		alignGalleryToLeft(thumbnailLayout, gallery);

		imageAdapter  = new ImageAdapter(this);
		initGalleryView();
	}

	public String getHeadImageURLFromMobileId(String MobileID) {
		String mURL = "file://" + MagpieApplication.NEW_FILE_PATH
				+ File.separator + MobileID
				+ ".jpg";
		HomeShareConfig.debug(TAG, "getHeadImageURLFromMobileId mURL=" + mURL);
		return mURL;
	}

	ImageView mNewImageView;
	ImageView mOldImageView;

	/**
	 * The adapter stays null until a list reply sets it. A click finishes the activity with
	 * RESULT_CANCELED plus the clicked position and musicTAG true as extras.
	 */
	private void initGalleryView() {
		gallery.setAdapter(null);
		gallery.setOnItemSelectedListener(this);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				galleryPos = position;
				Intent intent = new Intent();
				intent.putExtra("position", galleryPos);
				intent.putExtra("musicTAG", true);
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	
	/**
	 * Same order as getMenuIcons, so name n goes with icon n: skip, favourite, downloadUSB,
	 * delete.
	 */
	private List<String> getMenuNames(){
		List<String> list=new ArrayList<String>();
		list.add(getString(R.string.skip));
		list.add(getString(R.string.favourite));
		list.add(getString(R.string.downloadUSB));
		list.add(getString(R.string.delete));
		return list;
	}

	private List<Integer> getMenuIcons(){
		List<Integer>imageList =new ArrayList<Integer>();
		imageList.add(R.drawable.skip);
		imageList.add(R.drawable.addheart);
		imageList.add(R.drawable.cloud);
		imageList.add(R.drawable.delete);
		return imageList;
	}
	

	/**
	 * memberImage and menberName come only from here, from the "imageUrl" and "nickName" extras.
	 */
	private void initPackgageInfo() {
		shareCode = MagpieApplication.getShareCode();
		order_type_Preferences = getSharedPreferences("menu_sharedPrefence", Context.MODE_PRIVATE);
		content_order_type = order_type_Preferences.getInt("Order_Type", -1);
		time_order_type = order_type_Preferences.getInt("Time_Type", 0);
		memberImage = getIntent().getStringExtra("imageUrl");
		HomeShareConfig.debug("debugtag", "get the imageURL in photoPlay"+memberImage);
		menberName = getIntent().getStringExtra("nickName");
		packageDate = getIntent().getStringExtra("packageDate");
		packageName = getIntent().getStringExtra("packageName");
		memberID = getIntent().getStringExtra("memberID");
	}
	
	

	/**
	 * Posted through handler, so it can be called from loader or API callbacks on any thread. It
	 * does nothing until initLayout has found the spinner.
	 */
	private void dismissProgressDialog(){
		if(spinner != null)
			handler.post(new Runnable(){
				@Override
				public void run() {
					spinner.setVisibility(View.GONE);
				}
				
			});
	}

	private void loadProgressDialog(){ 
		if(spinner != null)
			handler.post(new Runnable(){ 
				@Override 
				public void run() { 
					spinner.setVisibility(View.VISIBLE);
				} 
				 
			}); 
	} 
	DisplayImageOptions options;
	/**
	 * Builds new options on each call and stores them in a field. Types 0, 1 and 5 differ only in
	 * their placeholder image. Any other type returns the last options built, or null if none has
	 * been built yet, for example getOptions(3) called first.
	 */
	public DisplayImageOptions getOptions(int content_type){
		switch (content_type) {
		case 0:
			
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.default_thumbnail)
					.showImageForEmptyUri(R.drawable.default_thumbnail)
					.showImageOnFail(R.drawable.default_thumbnail)
					.cacheInMemory(false)
					.cacheOnDisc(true)
					.resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
			break;
		case 1:
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.movie_live)
			.showImageForEmptyUri(R.drawable.movie_live)
			.showImageOnFail(R.drawable.movie_live)
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.resetViewBeforeLoading(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			break;
		case 5:
			options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.audio_photo)
			.showImageForEmptyUri(R.drawable.audio_photo)
			.showImageOnFail(R.drawable.audio_photo)
			.cacheInMemory(false)
			.cacheOnDisc(true)
			.resetViewBeforeLoading(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
			break;

		default:
			break;
		}
        return options;
	}

	BroadcastReceiver broadcastReceiver ;

	@Override
	protected void onResume() {
		// The background is applied on every resume, before super.onResume.
		SetBackgroundImage.setBackGround(this, llayout);
		super.onResume();
		if (isAnalyze){
			MobclickAgent.onResume(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (isAnalyze){
			MobclickAgent.onPause(this);
		}
	}
}
