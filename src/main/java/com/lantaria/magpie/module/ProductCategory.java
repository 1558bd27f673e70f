/*
 * Element of ResponseGetProducts.categoryList that holds only the ProductInfo entries it groups.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * A store category.
 */
public class ProductCategory {
	public List<ProductInfo> productInfoList;

	public ProductCategory() {
	}
}
