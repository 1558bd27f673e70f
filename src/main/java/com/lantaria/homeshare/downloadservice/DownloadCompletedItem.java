/*
 * Serializable record of one finished download. It is filled from a DownloadItem and then turned
 * into a table row by DownloadDBUtils.
 */
package com.lantaria.homeshare.downloadservice;

import java.io.Serializable;

public class DownloadCompletedItem implements Serializable{
	
	private static final long serialVersionUID = 1L;
	protected String shareCode;
	protected String creator;
	protected String shareDate;
	protected int totalCount;
	protected String itemName;
	protected String savePath;
	protected String thumbUrl;
	protected ItemTypeEnum itemType;
	protected StorageType storageType;
	protected long totalSize = 0;
	protected int downloadCount;

	public enum StorageType{
	    SDCADE, USBSTORAGE;
        public static StorageType getStorageType(int downloadPath) {
            // PATH_UDISK maps to USBSTORAGE; PATH_SDCARD and any unknown code map to SDCADE.
            switch (downloadPath) {
                case DownloadItem.PATH_UDISK:
                    return USBSTORAGE;
                case DownloadItem.PATH_SDCARD:
                default:
                    return SDCADE;
            }
        }
	}
	public enum ItemTypeEnum {
		SINGLEFILE, PACKAGE, MUTICONTENT;

		/**
		 * Codes 0, 1 and 2 match the ordinals that DownloadDBUtils stores, so reordering the
		 * constants changes the meaning of stored rows. Any other code falls back to SINGLEFILE.
		 */
		public static ItemTypeEnum getItemType(int itemType) {
			switch (itemType) {
			case 0:
				return SINGLEFILE;
			case 1:
				return PACKAGE;
			case 2:
				return MUTICONTENT;
			}
			return SINGLEFILE;
		}
	}

}
