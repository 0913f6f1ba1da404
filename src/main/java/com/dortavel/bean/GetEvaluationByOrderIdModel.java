/*
 * Wraps one order id; with no serialVersionUID declared, the JVM derives one from the class
 * structure.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class GetEvaluationByOrderIdModel implements Serializable{
	private String OrderId;

	public String getOrderId() {
		return OrderId;
	}

	public void setOrderId(String orderId) {
		OrderId = orderId;
	}

}
