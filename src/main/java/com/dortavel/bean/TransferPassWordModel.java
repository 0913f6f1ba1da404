/*
 * Plain holder for a customer id, a transfer password and a validation code, all strings with one
 * getter and setter each; nothing here checks or combines them.
 */
package com.dortavel.bean;

public class TransferPassWordModel {
	private String  CustomerId;
	private String TransferPassWord;
	private String  ValidationCode;
	public String getCustomerId() {
		return CustomerId;
	}
	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}
	public String getTransferPassWord() {
		return TransferPassWord;
	}
	public void setTransferPassWord(String transferPassWord) {
		TransferPassWord = transferPassWord;
	}
	public String getValidationCode() {
		return ValidationCode;
	}
	public void setValidationCode(String validationCode) {
		ValidationCode = validationCode;
	}
	
	
}
