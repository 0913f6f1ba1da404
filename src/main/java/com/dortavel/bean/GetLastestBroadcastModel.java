/*
 * Carries one customer id as query input and is not Serializable.
 */
package com.dortavel.bean;

public class GetLastestBroadcastModel {

	private String CustomerId;

	public String getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}
}
