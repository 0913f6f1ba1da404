/*
 * Holds one order id; no serialVersionUID is declared, so the JVM computes one from the class.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class ResendOrderModel implements Serializable {
	private String OrderId;//订单Id

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

}
