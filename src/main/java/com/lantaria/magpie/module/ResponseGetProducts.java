/*
 * Store catalogue page as ProductCategory groups, each of which holds ProductInfo entries.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * Reply of GetProducts.
 */
public class ResponseGetProducts {
	public ErrorCode errorCode;
	public List<ProductCategory> categoryList;

	public ResponseGetProducts() {
	}
}
