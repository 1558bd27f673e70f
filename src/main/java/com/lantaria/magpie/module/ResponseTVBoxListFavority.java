/*
 * A page of favourites, each a UnionContentPackage that holds either a package or one item.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * Reply of TVBoxListFavorite.
 */
public class ResponseTVBoxListFavority {
	public ErrorCode errorCode;
	public List<UnionContentPackage> unionContentPackageList;

	public ResponseTVBoxListFavority() {
	}
}
