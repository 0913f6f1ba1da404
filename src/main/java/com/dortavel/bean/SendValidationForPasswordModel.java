/*
 * Plain holder pairing a customer id with a telephone number, both strings, each read and written
 * through its own getter and setter.
 */
package com.dortavel.bean;

public class SendValidationForPasswordModel {
	private String CustomerId;
	private String Telephone;

 
	public String getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}

	public String getTelephone() {
		return Telephone;
	}

	public void setTelephone(String telephone) {
		Telephone = telephone;
	}
	

}
