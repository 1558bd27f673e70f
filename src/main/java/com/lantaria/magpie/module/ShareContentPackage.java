/*
 * Element of PackagesInDay.contentPackageList and of UnionContentPackage.sPackage; its
 * ShareContent items are in contentList.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * A package, or the loose contents of one day.
 */
public class ShareContentPackage {
	public String ID;
	public String packageName;
	public boolean isPackage;
	public boolean isRead;
	public boolean isFavorite;
	public int contentSize;
	public String thumburl;
	public List<ShareContent> contentList;

	public ShareContentPackage() {
	}
}
