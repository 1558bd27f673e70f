/*
 * Element of the ResponseTVBoxListFavority list; read isPackageType first to know which of the two
 * references applies.
 */
package com.lantaria.magpie.module;

/**
 * A favourite: sPackage when isPackageType, else sContent.
 */
public class UnionContentPackage {
	public boolean isPackageType;
	public ShareContent sContent;
	public ShareContentPackage sPackage;

	public UnionContentPackage() {
	}
}
