/*
 * Unpacks a downloaded photo-with-sound package into a per-name folder under
 * MagpieApplication.NEW_FILE_PATH, records it in a database if asked, and announces completion by
 * broadcast. The constructor makes the folders and immediately starts unzip on a background
 * thread. unzip optionally saves a name and URL row and then sends the
 * "com.lantaria.homeshare.unzip" broadcast carrying the picture and sound paths. image and play
 * read "1.kyr" and "1.rin" from that folder.
 */
package com.lantaria.homeshare.photoplay;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lantaria.homeshare.box.MagpieApplication;
import com.lantaria.homeshare.utils.BitmapUtil;
import com.lantaria.homeshare.utils.HomeShareConfig;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class Photoplay {

	 String name;
	 Context mContext;
	 
	 String playfolder;
	 String playlist;
	 String downlaodUrl;
	 String SaveUrl;
	 String savepath;
	 private boolean ifFileInDb;
	 private final String TAG = "Photoplay";
	 
	 private String realName;
	 
	 public Photoplay() {
		 
	 }
	 
	 /**
	  * ifFileInDb true skips the database insert after unpacking; realName is passed to the unzip
	  * call alongside name.
	  */
	 public Photoplay(String savepath,String filesname,String SaveUrl,String downlaodUrl, Context context,boolean ifFileInDb, String realName){
		 
		 this.ifFileInDb = ifFileInDb;
		 this.SaveUrl = SaveUrl;  
		 this.mContext= context;
		 this.savepath = savepath;
		 this.name = filesname;
		 this.downlaodUrl = downlaodUrl;
		 this.realName = realName;
		 
		playfolder= MagpieApplication.NEW_FILE_PATH+"/play";
		playlist= MagpieApplication.NEW_FILE_PATH+"/play/";
		
		 File playfilefolder=new File(playfolder);
		if(!playfilefolder.exists()){
			
			playfilefolder.mkdirs();
		}
		
		File albumFolder=new File(playlist+name);
		if(!albumFolder.exists()){
			
			albumFolder.mkdirs();
		}

		// Unpacking starts as the object is built, so a receiver for the broadcast should be
		// registered before construction.
		UnzipFile();
	 }

	 public Bitmap image(){
		 String path = MagpieApplication.NEW_FILE_PATH + "/play/" + name + "/1.kyr";
		 return BitmapUtil.getBitmapFromFile(path, 1024, 1024);
	 }
	 
	 public void UnzipFile() {
		 new Thread(){
  				public void run(){
  					unzip(savepath,playlist);//savepath是压缩包地址  / playlist是压缩包解压地址
  				}
  			}.start();
	 }
	    
	 //解码获得绝对位置,解压缩
	 public void unzip(String zipFileString, String outPathString) {
		 Compressfile c = new Compressfile();
		 try {
    			c.UnZipFolder(zipFileString, outPathString, name, realName);
    	
    	 } catch (Exception e) {
    			e.printStackTrace();
    	 }
		 // The insert and broadcast run after unzip whether it succeeded or threw.
		 if(!ifFileInDb){
			 savePhotoAudioInfo(savepath, SaveUrl);
		 }
		 String ImagePlayPath = MagpieApplication.NEW_FILE_PATH + "/play/" + name + "/1.kyr";
		 String AudioPlayPath = MagpieApplication.NEW_FILE_PATH + "/play/" + name + "/1.rin";
		 // Receivers get the download URL and both expected file paths; the paths are built, not
		 // checked for existence.
		 Intent mInfoIntent = new Intent();
		 mInfoIntent.setAction("com.lantaria.homeshare.unzip");
		 mInfoIntent.putExtra("downlaodUrl",downlaodUrl);
		 mInfoIntent.putExtra("imagepath", ImagePlayPath);
		 mInfoIntent.putExtra("audiopath", AudioPlayPath);
		 mContext.sendBroadcast(mInfoIntent);
	 }
	    
	/**
	 * Stores the name and the given url in a new row; downlaodpath is not written.
	 */
	private void savePhotoAudioInfo(String downlaodpath, String url) {
	
		PhotoAudioDBHelper helper = new PhotoAudioDBHelper(mContext);
		ContentValues contentValues = new ContentValues();
		
		contentValues.put("name", name);
		contentValues.put("url", url);
		
		// The log shows only the text before the first colon, e.g. "http" for an http URL.
		HomeShareConfig.debug(TAG, "insert--------name---->>>>>>"+name+"   url--------->>>>>"+url.split("\\:")[0]);
		
		helper.insert(contentValues);

	}	    	
	
	//播放
	public void play(){	
		
		File file = new File(MagpieApplication.NEW_FILE_PATH + "/play/" + name + "/1.rin");
    		
		// The file is read as big-endian 16-bit samples, so a 22050-byte file gives 11025 samples,
		// one second of mono sound at 11025 Hz.
		int musicLength=(int)(file.length()/2);
		short[] music=new short[musicLength];
		try{
			InputStream is=new FileInputStream(file);
			BufferedInputStream bis=new BufferedInputStream(is);
			DataInputStream dis=new DataInputStream(bis);
    			
			int i=0;
			while(dis.available()>0){
				music[i]=dis.readShort();
				i++;
			}
			dis.close();
    			
			// The buffer holds the whole clip in bytes, and write blocks on this thread until all
			// samples are queued, before stop and release run.
			AudioTrack audioTrack=new AudioTrack(AudioManager.STREAM_MUSIC, 11025, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, musicLength*2, AudioTrack.MODE_STREAM);
			audioTrack.play();
			audioTrack.write(music, 0, musicLength);
			audioTrack.stop();
			audioTrack.release();
		}catch(Throwable t){
			HomeShareConfig.e("Photoplay", "Playback Failed");
		}
	}
    	
}
