/*
 * Runs the app's downloads as a started service, one list item at a time, on a background handler
 * thread. Callers queue DownloadItem entries in the static mDownloadList through addDownloadTask,
 * which posts DOWNLOADING to ServiceHandler. downlaodfromICV then starts each pending item with
 * libICV, either as one file or as a package of files that libMagpie lists first. Two listeners
 * take libICV's status callbacks and update the item and its per-file entries, notify
 * DownloadTabActivity.updateHandler, and, once an item finishes, write it through DownloadDBUtils
 * and drop it from the list. The list, the running flag and currentDownloadItemIndex are static
 * state shared by the loop and both listeners.
 */
package com.lantaria.homeshare.downloadservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.widget.Toast;

import com.lantaria.homeshare.box.R;
import com.lantaria.homeshare.utils.HomeShareConfig;
import com.lantaria.icv.module.OnDownloadStatusChangeListener;
import com.lantaria.icv.module.ResponseErrorCode;
import com.lantaria.icv.module.Session;
import com.lantaria.icv.module.libICV;
import com.lantaria.magpie.module.ResponseListHomeShareContent;
import com.lantaria.magpie.module.ShareContent;
import com.lantaria.magpie.module.libMagpie;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The service is only started, never bound, and keeps its pending work in static fields so other
 * classes can reach it without a binder.
 */
public class DownloadService extends Service {
	
    private static final String TAG = "DownloadService";
    Context mContext = null;
    private Looper mServiceLoop = null;
    private Handler mHandler;
    /**
     * Static copy of serviceHandler set in onCreate, so code without a service reference can post
     * DOWNLOADING; it stays null until the service is created.
     */
    public static ServiceHandler mgServiceHandler=null;
    public ServiceHandler serviceHandler=null;
    /**
     * Single shared partial wake lock; null means none is held, which lets setPowerWakeUp avoid
     * acquiring a second one.
     */
    public static PowerManager.WakeLock mWakeLock = null;
    public static DownloadService mDownloadService = null;

    
    /**
     * The only message code ServiceHandler acts on; it starts a pass over the download list.
     */
    public static final int DOWNLOADING = 1;  
    public DownloadUtil mDownloadUtil=new DownloadUtil();
    /**
     * Cap used by checkDownloadTask; it is public and not final, so other code can change the cap
     * at run time.
     */
    public static int MAX_DOWNLOAD_TASK  = 50;
    
    /**
     * Queue of pending, running, stopped and failed items; finished items are removed from it once
     * stored in the database, and removals shift the indices of later items down by one.
     */
    public static List<DownloadItem>       mDownloadList       = new ArrayList<DownloadItem>();
    /**
     * Set for the length of a downlaodfromICV pass, so addDownloadTask posts a new DOWNLOADING
     * message only when no pass is under way; items added during a pass are picked up by the
     * running loop instead.
     */
    public static boolean isICVDownloadRunning=false;
    /**
     * List index of the item last started by downloadSingleFile or downloadPackage; -1 until the
     * first one starts. Both listeners compare it with the list size before touching the list.
     */
    public static int currentDownloadItemIndex = -1;
    /**
     * Full path of the single file last started; the single-file success toasts append it.
     */
    public String Savepath;
    /**
     * Folder of the package being downloaded; the package success toasts append it.
     */
    public String PackageSavepath;
    /**
     * Total byte count of the last package measured by estimatePackageInfo; progress math falls
     * back to it when an item's own total size is still 0.
     */
    private long mTotalSize;
    /**
     * Returns the instance set in onCreate, or null before the service is created and after
     * onDestroy.
     */
    public static DownloadService getServiceInstance(){
    	return mDownloadService;
    }
    /**
     * Gives true while the list holds fewer than MAX_DOWNLOAD_TASK items, e.g. 49 items with the
     * cap of 50 gives true and 50 gives false; a null list gives false.
     */
    public boolean checkDownloadTask(){
    	if(mDownloadList==null)
    		return false;
    	if(mDownloadList.size()<MAX_DOWNLOAD_TASK)
    		return true;
    	else
    	{
    		return false;
    	}
    }
    /**
     * The item is always appended, even before onCreate. In that case serviceHandler is still
     * null, so no message is posted and the item waits for a later DOWNLOADING message.
     */
    public void addDownloadTask(DownloadItem item)
    {
    	mDownloadList.add(item);
    	// A running pass re-reads the list on each turn, so a second message is only needed when
    	// no pass is active.
    	if((!isICVDownloadRunning)&&(serviceHandler!=null))
    		serviceHandler.sendEmptyMessage(DOWNLOADING);
    }
    public boolean checkItemExist(boolean isPackage,int id){
    	
    	return true;
    }
    
    public DownloadDBUtils downloadDBUtils = null;
    /**
     * Starts the download thread and publishes this instance and its handler through the static
     * fields, which is what makes getServiceInstance and mgServiceHandler usable from elsewhere.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Downloads run on a dedicated handler thread.
        HandlerThread thread = new HandlerThread("DownloadService", 0);
        thread.start();
        mServiceLoop = thread.getLooper();
        serviceHandler = new ServiceHandler(mServiceLoop);
        // Both handler fields point at the same ServiceHandler, so a message sent through either
        // one runs on the download thread.
        mgServiceHandler=serviceHandler;
        mDownloadService = this;
        downloadDBUtils = new DownloadDBUtils(this);
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onDestroy() {
        HomeShareConfig.i(TAG, "Service Destroyed...");
    	releasePowerWakeUp();
    	mDownloadService = null;
        super.onDestroy();
    } 
    
    /**
     * Takes a partial wake lock, which keeps the CPU running while the screen may turn off. Only
     * the first call creates and acquires it; later calls do nothing until releasePowerWakeUp
     * clears it.
     */
    public static void setPowerWakeUp(Context mContext) {
    	HomeShareConfig.debug(TAG, "setPowerWakeUp");
        if (mWakeLock == null) {
        	HomeShareConfig.debug(TAG, "setPowerWakeUp,mWakeLock=null");
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE); 
            // ON_AFTER_RELEASE asks the system to count the release as user activity, which can
            // keep the screen on briefly after the lock is dropped.
            mWakeLock = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE), "ICVDownload");
            mWakeLock.acquire();
        }
    }

    
    /**
     * Releases once and nulls the field, so a second call, or a call when no lock was taken, does
     * nothing.
     */
    public static void releasePowerWakeUp() {   
    	HomeShareConfig.debug(TAG, "releasePowerWakeUp");
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
    // Returns the index of the first item with status 0 or 5, or -1 if none.
    public int getFirstDownloadIndex() {
        int size=mDownloadList.size();
        for(int i=0;i<size;i++){
            DownloadItem mDownloadItem=mDownloadList.get(i);
            if((mDownloadItem.getDownloadStatus()==DownloadItem.NONE)
                ||(mDownloadItem.getDownloadStatus()==DownloadItem.RETRY)
                ){
                return i;
            }
        }
        return -1;
    }
    
    /**
     * One download pass, run on the handler thread. If a pass is already flagged as running the
     * call returns at once, so a duplicate DOWNLOADING message costs nothing.
     */
    public void downlaodfromICV(){
		HomeShareConfig.debug(TAG, "handleMessage UPLOADING");
		if(isICVDownloadRunning == false){
			// The wake lock is taken at the start of each pass; within this class it is released
			// only in onDestroy, so it outlives the pass.
			setPowerWakeUp(getApplicationContext());
	        isICVDownloadRunning = true;

			HomeShareConfig.debug(TAG, "downlaodfromICV mDownloadList.size()="+mDownloadList.size());
			// The list is read again on every pass, so items added during the loop are picked up.
			// It stops when getFirstDownloadIndex finds nothing with status 0 or 5.
			while(mDownloadList.size() > 0){
				// If downloadItem leaves the chosen item's status at NONE or RETRY and keeps it in
				// the list, this call returns the same index again on the next turn.
				int index = getFirstDownloadIndex();
				HomeShareConfig.debug(TAG, "downlaodfromICV DOWNLOAD Index i="+index);
			    if(index==-1)
			    {
		        	isICVDownloadRunning = false;
			    	return ;
			    }
		        // The flag is cleared at both exits, the empty list after the loop and the -1
		        // index here, so the next addDownloadTask can post a new pass.
		        downloadItem(index);
			}
			isICVDownloadRunning = false;
			return;
		}
	}

    /**
     * Keeps only the last path segment after turning backslashes into slashes, e.g.
     * "dir\\sub/movie.mp4" becomes "movie.mp4", so a server-side name cannot place the file
     * outside the save folder; null is returned unchanged.
     */
    private static String baseFileName(String name) {
        if (name == null) {
            return name;
        }
        return new File(name.replace('\\', '/')).getName();
    }

    /**
     * Returns true when the file existed before the call; the result of File.delete is not
     * checked, so true does not prove the file is gone.
     */
    public boolean RemoveFileIfExist(String path) {
        boolean flag=false;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
            flag=true;
        }
        return flag;
    } 
    /**
     * Prepares a package item before its files start. It sets the file count, sums every content's
     * filesize into the item's total and into mTotalSize, and appends one per-file DownloadItem
     * per content to the package file list, which the package listener later searches by file ID.
     */
    private void estimatePackageInfo(Session icvSession,String savepath,ResponseListHomeShareContent mListHomeShareContent,DownloadItem mDownloadItem) {
    	HomeShareConfig.debug(TAG, "estimatePackageInfo");
    	int lenght = mListHomeShareContent.shareContentList.size();
        List<ShareContent> mSharecontentList = mListHomeShareContent.shareContentList;
    	long TotalSize=0;

    	mDownloadItem.setTotalCount(lenght);
    	for(int i=0; i< lenght; i++){
            ShareContent mShareContent = mSharecontentList.get(i);
            TotalSize += mShareContent.filesize;
            // The list is appended to and not cleared first, so the per-file entries for this
            // package come in the same order as the contents.
            mDownloadItem.getDownloadPackageInfo().getPackageFileList().add(mDownloadUtil.setPackageFileDownloadItem(icvSession,savepath,mShareContent));
    	}
    	mDownloadItem.getDownloadPackageInfo().setPackageListCount(lenght);
    	// Kept in the service as well as on the item, because the progress code reads this value
    	// when an item's total size is still 0.
    	mTotalSize=TotalSize;
        mDownloadItem.setTotalSize(TotalSize);
    	HomeShareConfig.debug(TAG, "estimatePackageInfo, TotalSize="+TotalSize);
    }
    
    /**
     * Dispatches by item kind: a package runs its saved libMagpie query and downloads every listed
     * file, while a single file goes straight to libICV with its stored URL, name and folder.
     */
    private void downloadItem(int index){
    	DownloadItem mDownloadItem = mDownloadList.get(index);
    	HomeShareConfig.debug(TAG, "downloadItem DmDownloadItem.getIsPackage()="+mDownloadItem.getIsPackage());
    	if(mDownloadItem.getIsPackage()){
    		DownloadPackageInfo mDownloadPackageInfo = mDownloadItem.getDownloadPackageInfo();
        	downloadPackage(index, mDownloadPackageInfo.getSessionId(), mDownloadPackageInfo.getShareCode(), mDownloadPackageInfo.getSearchCode(), mDownloadPackageInfo.getPackageName(), mDownloadPackageInfo.getType(), mDownloadPackageInfo.getIsFavorite(),
        			mDownloadPackageInfo.getIsRead(), mDownloadPackageInfo.getIndex(), mDownloadPackageInfo.getSize(), mDownloadPackageInfo.getOrderByType(), mDownloadPackageInfo.getShareDate(), mDownloadPackageInfo.getICVSession(),mDownloadPackageInfo.getSavePath());
    	}else{
    		DownloadFileInfo mDownloadFileInfo = mDownloadItem.getDownloadFileInfo();
    		downloadSingleFile(index,mDownloadFileInfo.getICVSession(), mDownloadFileInfo.getContentURL(), mDownloadFileInfo.getContentName(), mDownloadFileInfo.getSavePath());
    	}
    }
    
	/**
	 * Starts or resumes one file. The list index is passed to libICV as the download's selfId,
	 * which is why the single-file listener uses selfID directly as an index into mDownloadList.
	 */
	private void downloadSingleFile(int downloadListIndex,Session icvSession,String contentURL,String contentName,String savePath) {
		HomeShareConfig.debug(TAG, "downloadSingleFile");
		// Only the base name of contentName is used, so the file always lands directly inside
		// savePath.
		String savePathwithfileName=savePath+"/"+baseFileName(contentName);
		Savepath=savePathwithfileName;
		HomeShareConfig.debug(TAG, "downloadSingleFile, savePathwithfileName="+savePathwithfileName);
		// Recorded before the download starts, because every listener callback checks this index
		// against the list size first.
		currentDownloadItemIndex = downloadListIndex;
        long downloadedSize = 0;
        DownloadItem mDownloadItem=mDownloadList.get(currentDownloadItemIndex);
        downloadedSize=mDownloadItem.getDownloadSize();
        // A stored size above 0 means an earlier attempt saved part of the file, e.g. 2048 bytes,
        // so the overload that takes a start offset is used to resume from there rather than
        // starting over.
        if(downloadedSize>0){
        	HomeShareConfig.debug(TAG, "downloadSingleFile:continue-download");
            libICV.Download(icvSession,downloadListIndex,contentURL,downloadedSize,savePathwithfileName,mOnSingleFileDownloadStatusChangeListener);
        }else{
        	libICV.Download(icvSession,downloadListIndex,contentURL,savePathwithfileName,mOnSingleFileDownloadStatusChangeListener);
        }
        
	}
	
	/**
	 * Looks up the package's contents again with the stored query values, then measures the
	 * package and downloads each listed file. A type 0 reply with a null content list removes the
	 * item; any other reply type marks it FAIL.
	 */
	private void downloadPackage(int downloadListIndex,String sessionID, String shareCode, String searchCode,String packName, int Type, int isFavorite, int isRead,
			int Index, int Size, int orderByType, String shareDate,
			Session icvSession,String savepath) {
    	DownloadItem mDownloadItem = mDownloadList.get(downloadListIndex);
        HomeShareConfig.debug(TAG, "downloadPackage, downloadListIndex="+downloadListIndex+"/sessionID="+sessionID+ "/packName=" +packName);
    	currentDownloadItemIndex = downloadListIndex;
    	ResponseListHomeShareContent mListHomeShareContent;
    	
        // When orderByType is 3 the query goes to TVBoxGetMemberSharedContentByCreateDate, which
        // takes shareDate but not packName and gets 0 where the other call gets orderByType; every
        // other value uses ListHomeShareContent.
        if (orderByType == 3)
            mListHomeShareContent = libMagpie.TVBoxGetMemberSharedContentByCreateDate(sessionID, shareCode, searchCode,
                    shareDate, Type, Index, Size, 0, isFavorite, isRead);
        else
            mListHomeShareContent = libMagpie.ListHomeShareContent(sessionID,
               shareCode, searchCode, packName, Type, isFavorite,
                    isRead, Index, Size, orderByType, shareDate);

        // Only errorCode.type 0 goes on. Any other type marks the item failed, so the loop
        // moves past it and the user can retry it.
        if (mListHomeShareContent.errorCode.type == 0) {
            if (mListHomeShareContent.shareContentList == null) {
                Toast.makeText(this, R.string.file_not_exist,
		        3000).show();
                // Removing the item is what stops the download loop from picking it again, since
                // its status is still NONE or RETRY.
                mDownloadList.remove(mDownloadItem);
            } else {
            	estimatePackageInfo(icvSession,savepath,mListHomeShareContent, mDownloadItem);
            	downlodafiles(mListHomeShareContent, icvSession, savepath);
            }
        } else {
            mDownloadItem.setDownloadStatus(DownloadItem.FAIL);
            if(DownloadTabActivity.updateHandler != null){
            	DownloadTabActivity.updateHandler.sendEmptyMessage(0);
            }
        }
	}


	/**
	 * Downloads every file of the package at currentDownloadItemIndex in list order. Each file
	 * goes to libICV with its content ID as selfId, so the package listener finds the file's entry
	 * by that ID while it reads the package from currentDownloadItemIndex.
	 */
	private void downlodafiles(ResponseListHomeShareContent mListHomeShareContent,Session icvSession,String savepath){
        int lenght = mListHomeShareContent.shareContentList.size();
        List<ShareContent> mSharecontentList = mListHomeShareContent.shareContentList;
        HomeShareConfig.debug(TAG, "downlodafiles");
        DownloadItem mDownloadItem = mDownloadList.get(currentDownloadItemIndex);
        DownloadPackageInfo mDownloadPackageInfo=null;
    	if(mDownloadItem!=null){
    		mDownloadPackageInfo = mDownloadItem.getDownloadPackageInfo();
    	}
        // The size test ends the loop if items were removed and the current index fell past the
        // end of the list.
        for (int i = 0; (i<lenght)&&(currentDownloadItemIndex<mDownloadList.size()); i++) {
        	// A stopped package (status 4) is dropped from the list.
        	if((mDownloadList.get(currentDownloadItemIndex).getIsPackage())&&(mDownloadList.get(currentDownloadItemIndex).getDownloadStatus()==DownloadItem.STOP)){
        		mDownloadList.remove(currentDownloadItemIndex);
        		if(DownloadTabActivity.updateHandler != null){
        			DownloadTabActivity.updateHandler.sendEmptyMessage(0);  
        		}
            	return ;
        	}
	        	
            ShareContent mShareContent = mSharecontentList.get(i);
            String saveName = baseFileName(mShareContent.name);
            String savePathwithfileName = savepath+"/"+saveName;
            PackageSavepath = savepath;
            String downloadURL = mShareContent.URL;
            // Integer.parseInt throws NumberFormatException if a content ID is not a decimal
            // integer that fits in an int.
            int selfId=Integer.parseInt(mShareContent.ID);
            long downloadedSize = 0;
            
            // The per-file entry created in estimatePackageInfo holds the bytes saved by an
            // earlier attempt; when no entry matches, the file starts from 0.
            DownloadItem mPackageFileDownloadItem = mDownloadUtil.getPackageFileDownloadByFileID(mDownloadPackageInfo.getPackageFileList(), selfId);
        	if(mPackageFileDownloadItem!=null){
        		downloadedSize = mPackageFileDownloadItem.getDownloadSize();
        	}
	        
	        // Resumes the same way as downloadSingleFile, but the offset comes from the per-file
	        // entry rather than from the package item.
	        if(downloadedSize>0){
	        	HomeShareConfig.debug(TAG, "downlodafiles:continue-download");
	            libICV.Download(icvSession,selfId,downloadURL,downloadedSize,savePathwithfileName,mPackageOnDownloadStatusChangeListener);
	        }else{
	        	libICV.Download(icvSession,selfId,downloadURL,savePathwithfileName,mPackageOnDownloadStatusChangeListener);
	        }
	    }
    }
	
    /**
     * Callbacks for single-file downloads. Here selfID is the list index given in
     * downloadSingleFile, so each callback reads mDownloadList.get(selfID), but only after
     * checking that currentDownloadItemIndex is still inside the list.
     */
    OnDownloadStatusChangeListener mOnSingleFileDownloadStatusChangeListener = new OnDownloadStatusChangeListener() {
        @Override
        public void onDownloadStopped(int selfID,long downloadedsize) {
        	HomeShareConfig.i(TAG, "mOnDownloadStatusChangeListeneronDownloadStopped,is file");
            // The guard tests currentDownloadItemIndex, not selfID; the two are equal while the
            // file that was last started is the one reporting.
            if (currentDownloadItemIndex < mDownloadList.size()) {
            	DownloadItem mDownloadItem = mDownloadList.get(selfID);
            	if(mDownloadItem!=null){
            		mDownloadItem.setDownloadStatus(DownloadItem.STOP);
            		mDownloadItem.setDownloadSize(downloadedsize);
            		// The stopped item is removed, taking its saved size with it, and every later
            		// item's index drops by one.
            		mDownloadList.remove(selfID);
            	}

                if(DownloadTabActivity.updateHandler != null){
                	DownloadTabActivity.updateHandler.sendEmptyMessage(0);	
                }
            }
        }

        @Override
        public void onDownloadStart(int selfID,long fileSize) {
        	HomeShareConfig.i(TAG, "onDownloadStart,is file");
            if (currentDownloadItemIndex < mDownloadList.size()) {
            	DownloadItem mDownloadItem = mDownloadList.get(selfID);
            	if(mDownloadItem!=null){
            		mDownloadItem.setDownloadStatus(DownloadItem.START);
            		mDownloadItem.setTotalSize(fileSize);
            	}
                if(DownloadTabActivity.updateHandler != null){
                	DownloadTabActivity.updateHandler.sendEmptyMessage(0);	
                }
            }
        }

        @Override
        public void onDownloadProgressUpdate(int selfID,long downloadedSize, int progress) {
        	HomeShareConfig.i(TAG, "onDownloadProgressUpdate,progree:"+progress);
        	if (currentDownloadItemIndex < mDownloadList.size()) {
            	HomeShareConfig.i(TAG, "is file,downloadedSize="+downloadedSize);
            	DownloadItem mDownloadItem = mDownloadList.get(selfID);
            	if(mDownloadItem!=null){
	            	mDownloadItem.setDownloadSize(downloadedSize);
	            	mDownloadItem.setDownloadProgress(progress);
            	}
                if(DownloadTabActivity.updateHandler != null){
                	DownloadTabActivity.updateHandler.sendEmptyMessage(0);	
                }	
            }
        }      
        
        @Override
        public void onDownloadFailed(int selfID,long downloadedSize, ResponseErrorCode errorCode) {
	        HomeShareConfig.i(TAG, "onDownloadFailed,is file");
	        if (currentDownloadItemIndex < mDownloadList.size()) {
	            DownloadItem mDownloadItem = mDownloadList.get(selfID);
	            int downloadpath = DownloadItem.PATH_SDCARD;
	            if(mDownloadItem!=null){
	            	mDownloadItem.setDownloadSize(downloadedSize);
	            	mDownloadItem.setDownloadStatus(DownloadItem.FAIL);
	            	downloadpath = mDownloadItem.getDownloadPath();
	            }
	            if(DownloadTabActivity.updateHandler != null){
	            	DownloadTabActivity.updateHandler.sendEmptyMessage(0);
	            	
	            }
	            String toastContent;
	            
	                HomeShareConfig.i(TAG,
	                        "err.type " + errorCode.errorCode.type + ",subcode=" + errorCode.errorCode.subCode + ",description=" + errorCode.errorCode.Description);

	                // downloadpath keeps PATH_SDCARD when the item is missing, so in that case
	                // this branch shows download_fail.
	                if ((errorCode.errorCode.type == 3) && (errorCode.errorCode.subCode == 1)) {
	                	if(downloadpath == DownloadItem.PATH_UDISK){
	                		toastContent = getString(R.string.udisk_removed);
	                	}else{
	                		toastContent = getString(R.string.download_fail);
	                	}
	                } else if ((errorCode.errorCode.type == 5)
	                        && ((errorCode.errorCode.subCode == 2) || (errorCode.errorCode.subCode == 3))) {
	                    toastContent = getString(R.string.download_space_not_enough);
	                } else {
	                    toastContent = getString(R.string.download_fail);
	                }

	                Toast.makeText(DownloadService.this, toastContent, Toast.LENGTH_LONG).show();
	            }
        }  
        

        @Override
        public void onDownloadComplete(int selfID) {
        	HomeShareConfig.i(TAG, "onDownloadComplete,is file");
        	if (currentDownloadItemIndex < mDownloadList.size()) {
        		DownloadItem mDownloadItem = mDownloadList.get(selfID);
            	if(mDownloadItem!=null){
            		mDownloadItem.setDownloadStatus(DownloadItem.FINISH);
            		downloadDBUtils.insertItemToDB(mDownloadItem);
            		mDownloadList.remove(selfID);
            	}
	            
                if(DownloadTabActivity.updateHandler != null){
                	// Message 1 is sent only after an item is finished and stored, then 0, which
                	// every status change sends.
                	DownloadTabActivity.updateHandler.sendEmptyMessage(1);	
                	DownloadTabActivity.updateHandler.sendEmptyMessage(0);	
                }
                
                String toastContent;
                toastContent = getString(R.string.download_success) + Savepath;
                Toast.makeText(DownloadService.this, toastContent, Toast.LENGTH_LONG).show();
                
            }
        }

        @Override
		public boolean ifStopDownload(int selfId) {
        	boolean isStop = true;
			HomeShareConfig.i(TAG, "ifStopDownload,is file");
        	if (currentDownloadItemIndex < mDownloadList.size()) {
        		DownloadItem mDownloadItem = mDownloadList.get(selfId);
            	if((mDownloadItem!=null)&&(mDownloadItem.getDownloadStatus()==DownloadItem.STOP)){
            		
            	}else{
            		HomeShareConfig.i(TAG, "ifStopDownload return false");
            		isStop = false;
            	}
        	}
        	return isStop;
		}
        @Override
        public void onDownloaded(int selfId){
        	HomeShareConfig.i(TAG, "onDownloaded,is file");
        	if (currentDownloadItemIndex < mDownloadList.size()) {
        		DownloadItem mDownloadItem = mDownloadList.get(selfId);
                if(mDownloadItem!=null){	            
	                mDownloadItem.setDownloadSize(mDownloadItem.getTotalSize());
	                mDownloadItem.setDownloadProgress(100);
	                mDownloadItem.setDownloadStatus(DownloadItem.FINISH);
            		downloadDBUtils.insertItemToDB(mDownloadItem);
            		mDownloadList.remove(selfId);
                }
                if(DownloadTabActivity.updateHandler != null){
                	DownloadTabActivity.updateHandler.sendEmptyMessage(1);	
                	DownloadTabActivity.updateHandler.sendEmptyMessage(0);	
                }
                String toastContent;
                toastContent = getString(R.string.download_success) + Savepath;
                Toast.makeText(DownloadService.this, toastContent, Toast.LENGTH_LONG).show();
            }
        }
    };
    
    
    /**
     * Callbacks for package files. Here selfID is a content ID, not a list index, so each callback
     * finds the package at currentDownloadItemIndex and then the file's entry in its package file
     * list by that ID.
     */
    OnDownloadStatusChangeListener mPackageOnDownloadStatusChangeListener = new OnDownloadStatusChangeListener() {
        @Override
        public void onDownloadStopped(int selfID,long downloadedsize) {
            if (currentDownloadItemIndex < mDownloadList.size()) {
            	HomeShareConfig.i(TAG, "package onDownloadStopped,is Package");
            	DownloadItem mDownloadItem = mDownloadList.get(currentDownloadItemIndex);
            	if(mDownloadItem!=null){
            		DownloadPackageInfo mDownloadPackageInfo=mDownloadItem.getDownloadPackageInfo();
                	DownloadItem mPackageFileDownloadItem = mDownloadUtil.getPackageFileDownloadByFileID(mDownloadPackageInfo.getPackageFileList(), selfID);
                	if(mPackageFileDownloadItem!=null){
                		mPackageFileDownloadItem.setDownloadSize(downloadedsize);
                		mPackageFileDownloadItem.setDownloadStatus(DownloadItem.STOP);
                	}
                	
                	// The package's saved size holds bytes from finished or stopped files, so this
                	// adds the stopped file's bytes to it, e.g. 4000 saved plus 1500 gives 5500.
                	long newDownloadSize=mDownloadItem.getDownloadSize();
                	newDownloadSize+=downloadedsize;
                	HomeShareConfig.i(TAG, "package onDownloadStopped,is Package, newDownloadsize="+newDownloadSize);
                	mDownloadItem.setDownloadSize(newDownloadSize);
            	}
            	
                if(DownloadTabActivity.updateHandler != null){
                	DownloadTabActivity.updateHandler.sendEmptyMessage(0);	
                }
            }
        }

        @Override
        public void onDownloadStart(int selfID,long fileSize) {
            if (currentDownloadItemIndex < mDownloadList.size()) {
            	HomeShareConfig.i(TAG, "package onDownloadStart,is Package");
            	DownloadItem mDownloadItem = mDownloadList.get(currentDownloadItemIndex);
            	if(mDownloadItem!=null){
            		DownloadPackageInfo mDownloadPackageInfo=mDownloadItem.getDownloadPackageInfo();
                	DownloadItem  mPackageFileDownloadItem = mDownloadUtil.getPackageFileDownloadByFileID(mDownloadPackageInfo.getPackageFileList(), selfID);
                	if(mPackageFileDownloadItem!=null){
                        mPackageFileDownloadItem.setTotalSize(fileSize);
                		mPackageFileDownloadItem.setDownloadStatus(DownloadItem.START);
                	}
                    mDownloadItem.setDownloadStatus(DownloadItem.START);
            	}
            	
                if(DownloadTabActivity.updateHandler != null){
                	DownloadTabActivity.updateHandler.sendEmptyMessage(0);	
                }
            }
        }

        @Override
        public void onDownloadProgressUpdate(int selfID,long downloadedSize, int progress) {
            if (currentDownloadItemIndex < mDownloadList.size()) {
            	DownloadItem mDownloadItem = mDownloadList.get(currentDownloadItemIndex);
            	if(mDownloadItem!=null){
            		DownloadPackageInfo mDownloadPackageInfo=mDownloadItem.getDownloadPackageInfo();
                	DownloadItem  mPackageFileDownloadItem = mDownloadUtil.getPackageFileDownloadByFileID(mDownloadPackageInfo.getPackageFileList(), selfID);
                	if(mPackageFileDownloadItem!=null){
                		mPackageFileDownloadItem.setDownloadSize(downloadedSize);
                		mPackageFileDownloadItem.setDownloadProgress(progress);
                	}
                	
                	// At 100 the sum is made permanent in the download size; before that it goes
                	// only to the temporary size, so progress reports never add the same in-flight
                	// bytes twice.
                	long tempdownloadsize=mDownloadItem.getDownloadSize();
                	tempdownloadsize+=downloadedSize;
                	
                	long totalSize=mDownloadItem.getTotalSize();
                	// An item total of 0 falls back to the last measured package total; if both
                	// are 0, the long division below throws ArithmeticException.
                	if(totalSize==0){
                		totalSize = mTotalSize;
                	}
                	// Multiplying in long before dividing keeps large byte counts from
                	// overflowing; only the final percent is cast to int.
                	int TotalProgress=(int) (tempdownloadsize*100/totalSize);
                	mDownloadItem.setDownloadProgress(TotalProgress);
                	if(progress==100){
                		HomeShareConfig.debug(TAG, "progress=100,currentDownloading(i)="+downloadedSize);
                    	mDownloadItem.setDownloadSize(tempdownloadsize);
                	}else{
                    	mDownloadItem.setTmpDownloadSize(tempdownloadsize);
                    }
            	}
                if(DownloadTabActivity.updateHandler != null){
                	DownloadTabActivity.updateHandler.sendEmptyMessage(0);	
                }	
            }
        }      
        
        @Override
        public void onDownloadFailed(int selfID,long downloadedSize, ResponseErrorCode errorCode) {        	
        	if (currentDownloadItemIndex < mDownloadList.size()) {
	            DownloadItem mDownloadItem = mDownloadList.get(currentDownloadItemIndex);
	            int downloadpath = DownloadItem.PATH_SDCARD;
	            if(mDownloadItem!=null){
	        		DownloadPackageInfo mDownloadPackageInfo=mDownloadItem.getDownloadPackageInfo();
	            	DownloadItem   mPackageFileDownloadItem = mDownloadUtil.getPackageFileDownloadByFileID(mDownloadPackageInfo.getPackageFileList(), selfID);
	            	if(mPackageFileDownloadItem!=null){
	            		mPackageFileDownloadItem.setDownloadSize(downloadedSize);
	            		mPackageFileDownloadItem.setDownloadStatus(DownloadItem.FAIL);
	            	}
		        	
		        	// The partial bytes are used for the progress value but not added to the
		        	// stored download size, unlike onDownloadStopped.
		        	long tempdownloadsize=mDownloadItem.getDownloadSize();
		        	tempdownloadsize+=downloadedSize;
		        	
		        	long totalSize=mDownloadItem.getTotalSize();
		        	if(totalSize==0){
		        		totalSize = mTotalSize;
		        	}
		        	
		        	int TotalProgress=(int) (tempdownloadsize*100/totalSize);
		        	mDownloadItem.setDownloadProgress(TotalProgress);
		        	mDownloadItem.setDownloadStatus(DownloadItem.FAIL);
		        	// Stores the total that was actually used, so a package whose own total was 0
		        	// now keeps mTotalSize.
		        	mDownloadItem.setTotalSize(totalSize);
		        	HomeShareConfig.debug(TAG, "onDownloadComplete,totalDownloadnum: "+totalSize);
		        	downloadpath = mDownloadItem.getDownloadPath();
	            }
	            if(DownloadTabActivity.updateHandler != null){
	            	DownloadTabActivity.updateHandler.sendEmptyMessage(0);	
	            	
	            }
	            
	            String toastContent;
	            HomeShareConfig.i(TAG,
	                        "err.type " + errorCode.errorCode.type + ",subcode=" + errorCode.errorCode.subCode + ",description=" + errorCode.errorCode.Description);
	                if ((errorCode.errorCode.type == 3) && (errorCode.errorCode.subCode == 1)) {
	                	if(downloadpath == DownloadItem.PATH_UDISK){
	                		toastContent = getString(R.string.udisk_removed);
	                	}else{
	                		toastContent = getString(R.string.download_fail);
	                	}
	                } else if ((errorCode.errorCode.type == 5)
	                        && ((errorCode.errorCode.subCode == 2) || (errorCode.errorCode.subCode == 3))) {
	                    toastContent = getString(R.string.download_space_not_enough);
	                } else {
	                    toastContent = getString(R.string.download_fail);
	                }

	                Toast.makeText(DownloadService.this, toastContent, Toast.LENGTH_LONG).show();
	           }
        }  
        

        @Override
        public void onDownloadComplete(int selfID) {
        	HomeShareConfig.i(TAG, "onDownloadComplete,is Package");
    		if (currentDownloadItemIndex < mDownloadList.size()) {
            	DownloadItem mDownloadItem = mDownloadList.get(currentDownloadItemIndex);
	    		if(mDownloadItem!=null){
	                DownloadPackageInfo mDownloadPackageInfo=mDownloadItem.getDownloadPackageInfo();
	            	DownloadItem  mPackageFileDownloadItem = mDownloadUtil.getPackageFileDownloadByFileID(mDownloadPackageInfo.getPackageFileList(), selfID);
	            	if(mPackageFileDownloadItem!=null){
	            		mPackageFileDownloadItem.setDownloadStatus(DownloadItem.FINISH);
	                }
	            	
	            	// The count is raised even if no per-file entry matches selfID.
	            	int downloadcount = mDownloadItem.getDownloadCount();
	            	downloadcount+=1;
	            	mDownloadItem.setDownloadCount(downloadcount);
	            	HomeShareConfig.debug(TAG, "onDownloadComplete,totalDownloadnum: "+downloadcount);
	    		}
                // The success toast and messages 1 and 0 are shown only when updateHandler is set;
                // storing and removing the package happen either way.
                if (mDownloadUtil.checkPackageListDownloadFinish(mDownloadItem)) {
                	mDownloadItem.setDownloadStatus(DownloadItem.FINISH);
	                downloadDBUtils.insertItemToDB(mDownloadItem);
	                mDownloadList.remove(mDownloadItem); 
            		HomeShareConfig.i(TAG, "package onDownloadComplete:"+mDownloadItem.getDownloadPackageInfo().getPackageName());
	                if(DownloadTabActivity.updateHandler != null){
	                	DownloadTabActivity.updateHandler.sendEmptyMessage(1);	
	                	DownloadTabActivity.updateHandler.sendEmptyMessage(0);
	                    String toastContent = getString(R.string.download_success) + PackageSavepath;
	                    Toast.makeText(DownloadService.this, toastContent, Toast.LENGTH_LONG).show();
	            	}
            		
                }          
            }
        }

        @Override
		public boolean ifStopDownload(int selfID) {

        	boolean ifStop = true;
        	if (currentDownloadItemIndex < mDownloadList.size()) {
	            DownloadItem mDownloadItem = mDownloadList.get(currentDownloadItemIndex);
	            if((mDownloadItem!=null) && (mDownloadItem.mDownlaodStatus == DownloadItem.STOP)){
	            	HomeShareConfig.i(TAG, "ifStopDownload,return true");
	            }else{
	            	ifStop = false;
	            }
        	}
        	
        	return ifStop;
		}

		@Override
		public void onDownloaded(int selfID) {
			HomeShareConfig.i(TAG, "onDownloaded,is Package");
			if (currentDownloadItemIndex < mDownloadList.size()) {
				DownloadItem mDownloadItem = mDownloadList.get(currentDownloadItemIndex);
				long downloadSize=mDownloadItem.getDownloadSize();
				long tmpdownloadSize=mDownloadItem.getTempDownloadSize();
				DownloadPackageInfo mDownloadPackageInfo=mDownloadItem.getDownloadPackageInfo();
				if(mDownloadPackageInfo!=null){
					DownloadItem  mPackageFileDownloadItem = mDownloadUtil.getPackageFileDownloadByFileID(mDownloadPackageInfo.getPackageFileList(), selfID);
					if(mPackageFileDownloadItem!=null){
						long mPackageFileTotalSize=mPackageFileDownloadItem.getTotalSize();
						// The file's entry holds the total size that onDownloadStart recorded, so
						// the whole file is counted as done even if the last progress report was
						// short of it.
						downloadSize+=mPackageFileTotalSize;
						tmpdownloadSize+=mPackageFileTotalSize;
						mPackageFileDownloadItem.setDownloadSize(mPackageFileTotalSize);
						mPackageFileDownloadItem.setDownloadProgress(100);
						mPackageFileDownloadItem.setDownloadStatus(DownloadItem.FINISH);
					}
					mDownloadItem.setDownloadSize(downloadSize);
					mDownloadItem.setTmpDownloadSize(tmpdownloadSize);
					long totalSize=mDownloadItem.getTotalSize();
					if(totalSize==0){
						totalSize = mTotalSize;
					}
						
					int	TotalProgress=(int) (tmpdownloadSize*100/totalSize);
					mDownloadItem.setDownloadProgress(TotalProgress);
	
				// Count and completion checks are still inside the package-info check, so a
				// package item without package info is never counted or finished here.
				int totalCount = mDownloadItem.getTotalCount();
				int downloadCount = mDownloadItem.getDownloadCount();
				downloadCount+=1;
				mDownloadItem.setDownloadCount(downloadCount);
		            	
		        if(DownloadTabActivity.updateHandler != null){
		        	DownloadTabActivity.updateHandler.sendEmptyMessage(0);	
		        }
	
				// For example, with 3 contents totalCount is 3 and the third call brings
				// downloadCount to 3, so the package is marked finished, stored and removed from
				// the list.
				if(downloadCount==totalCount){
		                	mDownloadItem.setDownloadStatus(DownloadItem.FINISH);
		                    downloadDBUtils.insertItemToDB(mDownloadItem);
		                    mDownloadList.remove(mDownloadItem);
		                    if(DownloadTabActivity.updateHandler != null){
		                    	DownloadTabActivity.updateHandler.sendEmptyMessage(1);	
		                    	DownloadTabActivity.updateHandler.sendEmptyMessage(0);
		                        String toastContent = getString(R.string.download_success) + PackageSavepath;
		                        Toast.makeText(DownloadService.this, toastContent, Toast.LENGTH_LONG).show();
		                	}
		            	}
		        }
		    }
		}
    };
    
   
    /**
     * Runs on the HandlerThread's looper created in onCreate, so downlaodfromICV and the download
     * calls it makes run off the main thread.
     */
    public final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
			// Only DOWNLOADING is handled; any other message code is ignored.
			switch (msg.what)
			{
				case DOWNLOADING:
				     downlaodfromICV();
					 break;
			}
        }
    }
    
}
