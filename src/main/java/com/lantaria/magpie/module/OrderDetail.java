/*
 * Order line used both in OrderInfo.OrderDetailList and in the list that libMagpie.TVBoxAddOrder
 * sends; productDetailList nests the ProductDetail items of that line.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * One line of an order.
 */
public class OrderDetail {
	public double price;
	public String productid;
	public int quantity;
	public String productName;
	public List<ProductDetail> productDetailList;

	public OrderDetail() {
	}
}
