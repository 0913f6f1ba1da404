/*
 * Serializable holder pairing a customer or driver id with a user name, each with a getter and
 * setter.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class UpdateUserInfoModel implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String     CustomerIdOrDriverId;
	private String   UserName;
	
	public String getCustomerIdOrDriverId() {
		return CustomerIdOrDriverId;
	}
	public void setCustomerIdOrDriverId(String customerIdOrDriverId) {
		CustomerIdOrDriverId = customerIdOrDriverId;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	 
}
