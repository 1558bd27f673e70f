/*
 * Helpers that build DownloadItems from a ShareContent or from package request parameters, and
 * that search, update and check a package's child file list. The class has no fields, so each call
 * depends only on its arguments.
 */
package com.lantaria.homeshare.downloadservice;

import com.lantaria.icv.module.Session;
import com.lantaria.magpie.module.ShareContent;

import java.util.ArrayList;

public class DownloadUtil {

	public DownloadUtil() {

	}

	public DownloadItem setPackageFileDownloadItem(Session icvSession,
			String savePath, ShareContent mShareContent) {
		DownloadFileInfo mDownloadFileInfo = new DownloadFileInfo(icvSession,
				mShareContent.URL, mShareContent.name, savePath);
		// ShareContent.ID is parsed as the file id, so it must be a decimal integer string.
		return new DownloadItem(mDownloadFileInfo,
				mShareContent.ID);
	}

	public DownloadItem setPackageDownloadItem(String sessionID,
			String shareCode, String searchCode, String packName, int Type,
			int isFavorite, int isRead, int Index, int Size, int orderByType,
			String shareDate, Session icvSession, String savepath) {
		DownloadPackageInfo mDownloadPackageInfo = new DownloadPackageInfo(
				sessionID, shareCode, searchCode, packName, Type, isFavorite,
				isRead, Index, Size, orderByType, shareDate, icvSession,
				savepath);
		return new DownloadItem(mDownloadPackageInfo);
	}

	// The download Uri add to download
	public DownloadItem setFileDownloadItem(Session icvSession,
			String savePath, ShareContent mShareContent) {
		DownloadFileInfo mDownloadFileInfo = new DownloadFileInfo(icvSession,
				mShareContent.URL, mShareContent.name, savePath);
		// Unlike setPackageFileDownloadItem, this leaves the file id at 0.
		return new DownloadItem(mDownloadFileInfo);
	}

	/**
	 * Scans the list in order and returns the first child with this id, or null if there is none.
	 * When ids are duplicated, later children with the same id are never found.
	 */
	public DownloadItem getPackageFileDownloadByFileID(
			ArrayList<DownloadItem> mPackageFileList, int FileId) {
		int length = mPackageFileList.size();
		DownloadItem mPackageFileDownloadItem;
		for (int i = 0; i < length; i++) {
			mPackageFileDownloadItem = mPackageFileList.get(i);
			if (mPackageFileDownloadItem.getFileId() == FileId) {
				return mPackageFileDownloadItem;
			}
		}
		return null;
	}

	/**
	 * Sets the status on the first matching child only and returns whether a match was found. A
	 * false result means the list was left unchanged.
	 */
	public boolean updatePackageFileDownloadItemStatusById(
			DownloadPackageInfo mDownloadPackageInfo, int FileId, int Status) {
		boolean hasItem = false;
		ArrayList<DownloadItem> mPackageFileList = mDownloadPackageInfo
				.getPackageFileList();
		DownloadItem mPackageFileDownloadItem;
		int length = mPackageFileList.size();
		for (int i = 0; i < length; i++) {
			mPackageFileDownloadItem = mPackageFileList.get(i);
			if (mPackageFileDownloadItem.getFileId() == FileId) {
				mPackageFileDownloadItem.setDownloadStatus(Status);
				hasItem = true;
				break;
			}
		}

		return hasItem;
	}

	/**
	 * Returns true only if every child has FINISH status; an empty list also gives true.
	 */
	public boolean checkPackageListDownloadFinish(
			ArrayList<DownloadItem> mPackageFileList) {
		int size = mPackageFileList.size();
		for (int i = 0; i < size; i++) {
			DownloadItem mPackageFileDownloadItem = mPackageFileList.get(i);
			if (mPackageFileDownloadItem.getDownloadStatus() != DownloadItem.FINISH) {
				return false;
			}
		}
		return true;
	}

	public boolean checkPackageListDownloadFinish(
			DownloadItem mPackageDownloadItem) {
		boolean isDownloadFinish = false;

		int size = mPackageDownloadItem.getDownloadPackageInfo()
				.getPackageListCount();

		// Uses exact equality: a count of 5 with 5 downloaded is finished, but 6 downloaded is
		// not. Throws if the item has no package info.
		if (size == mPackageDownloadItem.getDownloadCount()) {
			isDownloadFinish = true;
		}

		return isDownloadFinish;
	}

}
