/*
 * A static facade over Client. Each entry point logs its own name with the library version string
 * under a fixed tag, then forwards to Client. Overloads that lack optional arguments fill them in:
 * null for the upload session id and thumbnail, and 0 for the download byte offset. Return values
 * come back from Client unchanged. No state is kept here apart from the two constants.
 */
package com.lantaria.icv.module;

import android.content.Context;
import android.util.Log;

import com.lantaria.icv.client.Client;

public class libICV {
  /**
   * Appended to every log line, so logs show which library build handled each call.
   */
  static final String Version = "v1.3.5-20140219.0";
	/**
	 * Never reassigned: the DebugTAGName passed to Init is forwarded to Client and does not change
	 * the tag used by these log calls.
	 */
	private static String DebugTAG = "libICV";

	/**
	 * All five arguments go to Client unchanged; the port arrives as a String, not an int.
	 */
	public static void Init(String ServerIP, String httpPort, String ClientTypeName, Context ApplicationContext, String DebugTAGName){
		Log.i(DebugTAG, "[libICV.Init] " + Version);
		Client.Init(ServerIP, httpPort, ClientTypeName, ApplicationContext, DebugTAGName);
	}
	
	public static ResponseLogin Login(String userid, String password){
		Log.i(DebugTAG, "[libICV.Login] " + Version);
		return Client.Login(userid, password);
	}
	
	public static ResponseErrorCode Logout(Session session){
		Log.i(DebugTAG, "[libICV.Logout] " + Version);
		return Client.Logout(session);
	}

	/**
	 * Shortest Upload form: passes null as both uploadSessionId and uploadThumbnail.
	 */
	public static void Upload(Session session, int parent_file_id, String localPathFile, OnUploadStatusChangeListener UploadListener){
		Log.i(DebugTAG, "[libICV.Upload] " + Version);
		Client.Upload(session, parent_file_id, null, localPathFile, null, UploadListener);
	}

	/**
	 * Like the shortest form, but keeps the caller's uploadSessionId and still passes null as the
	 * thumbnail.
	 */
	public static void Upload(Session session, int parent_file_id, String uploadSessionId, String localPathFile, OnUploadStatusChangeListener UploadListener){
		Log.i(DebugTAG, "[libICV.Upload] " + Version);
		Client.Upload(session, parent_file_id, uploadSessionId, localPathFile, null, UploadListener);
	}

	/**
	 * Full form: every argument reaches Client as given, in the same order.
	 */
	public static void Upload(Session session, int parent_file_id, String uploadSessionId, String localPathFile, String uploadThumbnail, OnUploadStatusChangeListener UploadListener){
		Log.i(DebugTAG, "[libICV.Upload] " + Version);
		Client.Upload(session, parent_file_id, uploadSessionId, localPathFile, uploadThumbnail, UploadListener);
	}

	public static void Download(Session session, int download_file_id, String remouteURL, long downloadByteOffset, String localPathFile, OnDownloadStatusChangeListener DownloadListener){
    Log.i(DebugTAG, "[libICV.Download] " + Version);
		Client.Download(session, download_file_id, remouteURL, downloadByteOffset, localPathFile, DownloadListener);
	}

	/**
	 * Form without an offset: passes 0 as downloadByteOffset and forwards the other arguments as
	 * given.
	 */
	public static void Download(Session session, int download_file_id, String remouteURL, String localPathFile, OnDownloadStatusChangeListener DownloadListener){
		Log.i(DebugTAG, "[libICV.Download] " + Version);
    Client.Download(session, download_file_id, remouteURL, 0, localPathFile, DownloadListener);
	}

	public static ResponseErrorCode CreateFolder(Session session, String localPathFolder){
		Log.i(DebugTAG, "[libICV.CreateFolder] " + Version);
		return Client.CreateFolder(session, localPathFolder);
	}

  public static ResponseErrorCode DeleteFolder(Session session, String localPathFolder){
    Log.i(DebugTAG, "[libICV.DeleteFolder] " + Version);
    return Client.DeleteFolder(session, localPathFolder);
  }

  public static ResponseErrorCode DeleteFile(Session session, int file_id){
    Log.i(DebugTAG, "[libICV.DeleteFile] " + Version);
    return Client.DeleteFile(session, file_id);
  }

  /**
   * Here uploadSessionId comes before folder_name in the parameter list, and the thumbnail is
   * passed as null.
   */
  public static void UploadToFolder(Session session, int parent_file_id, String uploadSessionId, String folder_name, String localPathFile, OnUploadStatusChangeListener uploadListener){
    Log.i(DebugTAG, "[libICV.UploadToFolder] " + Version);
    Client.UploadToFolder(session, parent_file_id, uploadSessionId, folder_name, localPathFile, null, uploadListener);
  }

  /**
   * Passes null for both uploadSessionId and uploadThumbnail; folder_name and localPathFile keep
   * their order.
   */
  public static void UploadToFolder(Session session, int parent_file_id, String folder_name, String localPathFile,  OnUploadStatusChangeListener UploadListener){
    Log.i(DebugTAG, "[libICV.UploadToFolder] " + Version);
    Client.UploadToFolder(session, parent_file_id, null, folder_name, localPathFile, null, UploadListener);
  }

  public static void UploadToFolder(Session session, int parent_file_id, String uploadSessionId, String folder_name, String localPathFile, String uploadThumbnail, OnUploadStatusChangeListener uploadListener){
    Log.i(DebugTAG, "[libICV.UploadToFolder] " + Version);
    Client.UploadToFolder(session, parent_file_id, uploadSessionId, folder_name, localPathFile, uploadThumbnail, uploadListener);
  }



  /**
   * Needs no Session: the URL string is the only input, and Client's int result is returned as is.
   */
  public static int ParserFileIDFromDownloadURL(String downloadURL){
    Log.i(DebugTAG, "[libICV.ParserFileIDFromDownloadURL] " + Version);
    return Client.ParserFileIDFromDownloadURL(downloadURL);
  }

  /**
   * expire and encrypt_level are forwarded unchanged; no range check happens here.
   */
  public static ResponseGetShareDownloadURL GetShareDownloadURL(Session session, int source_file_id, int expire, int encrypt_level){
    Log.i(DebugTAG, "[libICV.GetShareDownloadURL] " + Version);
    return Client.GetShareDownloadURL(session, source_file_id, expire, encrypt_level);
  }
}
