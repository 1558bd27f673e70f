/*
 * One media item, returned by the listing calls and nested in ShareContentPackage.contentList and
 * UnionContentPackage.sContent; ID is a String, like the contentID parameters.
 */
package com.lantaria.magpie.module;

/**
 * A shared media item; contentType 0 photo, 1 video, 2 music, 3 recorded video, 5 audio-photo; filesize in bytes.
 */
public class ShareContent {
	public String ID;
	public String URL;
	public String name;
	public int contentType;
	public String creator;
	public long filesize;
	public boolean isFavorite;
	public boolean isPack;
	public boolean isRead;
	public String packageName;
	public String thumbURL;
	public String uploadTime;
	public int uploadid;

	public ShareContent() {
	}
}
