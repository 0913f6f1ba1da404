/*
 * Cancel push payload that pairs an order id with a message category code.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class PushCancelMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * An int here, while the other beans carry order ids as String; unset, it reads 0.
	 */
	private int OrderId;
	public int getOrderId() {
		return OrderId;
	}
	public void setOrderId(int orderId) {
		OrderId = orderId;
	}
	public int getPushMessageCategory() {
		return PushMessageCategory;
	}
	public void setPushMessageCategory(int pushMessageCategory) {
		PushMessageCategory = pushMessageCategory;
	}

	// 推送消息类别
	private int PushMessageCategory;
}
