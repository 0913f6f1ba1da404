/*
 * Wraps a single customer id as a request value; the field stays null until setCustomerId is
 * called.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class GetCustomerByIdModel implements Serializable{
	private static final long serialVersionUID = 1L;
	private String CustomerId;//用户Id

	public String getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}
	

}
