/*
 * Element type of ResponseQueryMyOrders.OrderList; orderDate is kept as a String, so callers parse
 * the date pattern themselves.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * An order; orderDate yyyy-MM-dd HH:mm:ss; refundStatus 0 processing, 1 refunded.
 */
public class OrderInfo {
	public String orderId;
	public String orderDate;
	public double totalAmount;
	public int refundStatus;
	public List<OrderDetail> OrderDetailList;

	public OrderInfo() {
	}
}
