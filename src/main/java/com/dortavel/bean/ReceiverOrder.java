/*
 * Order acceptance data made of customer phone, order id, driver id and total price, stored and
 * returned unchanged.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class ReceiverOrder implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	//接受字段
	private String CustomerTelephone;
	/**
	 * Unlike PushCancelMessage, the order id here is a String.
	 */
	private String OrderId;
	private String DriverId;
	/**
	 * A boxed Double, so it reads null until set, and unboxing that null into a double throws
	 * NullPointerException.
	 */
	private Double TotalPrice;

	public String getCustomerTelephone() {
		return CustomerTelephone;
	}
	public void setCustomerTelephone(String customerTelephone) {
		CustomerTelephone = customerTelephone;
	}
	public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
	public String getDriverId() {
		return DriverId;
	}
	public void setDriverId(String driverId) {
		DriverId = driverId;
	}
	public Double getTotalPrice() {
		return TotalPrice;
	}
	public void setTotalPrice(Double totalPrice) {
		TotalPrice = totalPrice;
	}
}
