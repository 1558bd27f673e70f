/*
 * Item type shared by ProductInfo.detailList, OrderDetail.productDetailList and
 * ResponseValidateRedeemCode.productDetailList; amounts are ints and units are free text.
 */
package com.lantaria.magpie.module;

/**
 * One item of a product: amount+unit, valid for validAmount+validUnit; type 0 storage.
 */
public class ProductDetail {
	public String name;
	public String unit;
	public int amount;
	public int validAmount;
	public String validUnit;
	public int type;

	public ProductDetail() {
	}
}
