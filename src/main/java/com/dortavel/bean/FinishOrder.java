/*
 * Names one order being finished by its driver id and order id; both start null and pass through
 * unchanged.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class FinishOrder implements Serializable 
{
	private static final long serialVersionUID = 1L;
	private String DriverId;//司机Id
	private String OrderId;//订单编号
	
	public String getDriverId() {
		return DriverId;
	}
	public void setDriverId(String driverId) {
		DriverId = driverId;
	}
	public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
}
