/*
 * Describes a package download: the request parameters fixed at construction, a package type, the
 * list of child file tasks, and how many children are expected. Callers add children through the
 * list that getPackageFileList returns. DownloadUtil scans that list to update statuses or to
 * check whether the package has finished.
 */
package com.lantaria.homeshare.downloadservice;

import com.lantaria.icv.module.Session;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 套图信息
 * 
 */
public class DownloadPackageInfo implements Serializable {

	public enum PackageTypeEnum{
	    PACKAGE, MUTICONTENT
	}

	private String sessionid;
	private String sharecode;
	private String searchcode;
	private String packname;
	private String shareDate;
	String savepath;
	/**
	 * Defaults to PACKAGE; DownloadDBUtils records any other type as MUTICONTENT.
	 */
	private PackageTypeEnum packageType = PackageTypeEnum.PACKAGE;

	public PackageTypeEnum getPackageType() {
        return packageType;
    }

    public void setPackageType(PackageTypeEnum packageType) {
        this.packageType = packageType;
    }

    private int type;
	private int isFavorite;
	private int isRead;
	private int index;
	private int size;
	private int orderbytype;
	/**
	 * Expected number of children. It is compared for exact equality with the task's download
	 * count to decide completion, and it stays 0 until setPackageListCount is called.
	 */
	private int mPackageListCount = 0;

	/**
	 * getPackageFileList returns this live list, not a copy, so changes made by callers or by
	 * DownloadUtil appear here directly.
	 */
	private ArrayList<DownloadItem> mPackageFileList = new ArrayList<DownloadItem>();

	public void setPackageFileList() {

	}

	public void setPackageListCount(int count) {
		mPackageListCount = count;
	}

	public ArrayList<DownloadItem> getPackageFileList() {
		return this.mPackageFileList;
	}

	public int getPackageListCount() {
		return this.mPackageListCount;
	}

	Session icvSession;

	public DownloadPackageInfo(String sessionID, String shareCode,
			String searchCode, String packName, int Type, int isFavorite,
			int isRead, int Index, int Size, int orderByType, String shareDate,
			Session icvSession, String savePath) {
		this.sessionid = sessionID;
		this.sharecode = shareCode;
		this.searchcode = searchCode;
		this.packname = packName;
		this.type = Type;
		this.isFavorite = isFavorite;
		this.isRead = isRead;
		this.index = Index;
		this.size = Size;
		this.orderbytype = orderByType;
		this.shareDate = shareDate;

		this.icvSession = icvSession;
		// Used as-is as the completed record's save path, with no file name appended.
		this.savepath = savePath;
	}

	public String getSessionId() {
		return this.sessionid;
	}

	public Session getICVSession() {
		return icvSession;
	}

	public String getPackageName() {
		return this.packname;
	}

	public String getSavePath() {
		return this.savepath;
	}

	public String getShareCode() {
		return this.sharecode;
	}

	public String getSearchCode() {
		return this.searchcode;
	}

	public String getShareDate() {
		return this.shareDate;
	}

	public int getIsFavorite() {
		return this.isFavorite;
	}

	public int getIsRead() {
		return this.isRead;
	}

	public int getIndex() {
		return this.index;
	}

	public int getSize() {
		return this.size;
	}

	public int getType() {
		return this.type;
	}

	public int getOrderByType() {
		return this.orderbytype;
	}

}
