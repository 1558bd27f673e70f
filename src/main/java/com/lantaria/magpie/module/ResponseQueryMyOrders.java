/*
 * A page of OrderInfo entries, each with its own OrderDetail lines.
 */
package com.lantaria.magpie.module;

import java.util.List;

/**
 * Reply of TVBoxQueryMyOrder.
 */
public class ResponseQueryMyOrders {
	public ErrorCode errorCode;
	public List<OrderInfo> OrderList;

	public ResponseQueryMyOrders() {
	}
}
