/*
 * Holder for driver or user profile fields: telephone, car license, a combined customer or driver
 * id, user name, car type, car number, starting distance and starting price. Each field has one
 * getter and one setter that store the value unchanged.
 */
package com.dortavel.bean;

public class UpdateDriverInfoModel

{
	private static final long serialVersionUID = 1L;
	private String      Telephone;
	private String      CarLicense;
	private String     CustomerIdOrDriverId;
	private String   UserName;
	/**
	 * CarType is a primitive int, so it reads 0 when never set, while every other field reads
	 * null.
	 */
	private int   CarType;
	private String   CarNo;
	
	/**
	 * StartDistance and StartPrice are kept as strings, so any numeric parsing or checking of them
	 * must happen wherever they are used.
	 */
	private String StartDistance;
	private String StartPrice;
	
	
	public String getTelephone() {
		return Telephone;
	}
	public void setTelephone(String telephone) {
		Telephone = telephone;
	}
	public String getCarLicense() {
		return CarLicense;
	}
	public void setCarLicense(String carLicense) {
		CarLicense = carLicense;
	}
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
	public int getCarType() {
		return CarType;
	}
	public void setCarType(int carType) {
		CarType = carType;
	}
	public String getCarNo() {
		return CarNo;
	}
	public void setCarNo(String carNo) {
		CarNo = carNo;
	}
	public String getStartDistance() {
		return StartDistance;
	}
	public void setStartDistance(String startDistance) {
		StartDistance = startDistance;
	}
	public String getStartPrice() {
		return StartPrice;
	}
	public void setStartPrice(String startingPrice) {
		StartPrice = startingPrice;
	}
 
}
