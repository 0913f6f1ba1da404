/*
 * Serializable holder of one order id, null until setOrderId is called.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class ReceivedCustomerModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

	private String OrderId;// 订单Id

}
