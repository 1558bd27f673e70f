/*
 * Element of ProductCategory.productInfoList; OrderDetail has productid and price fields of the
 * same types for ordering it.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * A store product.
 */
public class ProductInfo {
	public String name;
	public double salePrice;
	public String productid;
	public List<ProductDetail> detailList;

	public ProductInfo() {
	}
}
