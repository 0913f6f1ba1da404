/*
 * Describes one income record with id, customer phone, checked value, pay mode, creation time and
 * platform award; only the creation time is transformed when read.
 */
package com.dortavel.bean;

import com.dortavel.utils.TimeUtils;

import java.io.Serializable;

public class IncomeResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public double getPlatformAward() {
		return PlatformAward;
	}

	public void setPlatformAward(double platformAward) {
		PlatformAward = platformAward;
	}

	private String Id;
	private String CustomerTelephone;
	private double CheckedValue;
	private int PayModel;
	private String CreatedDate;
	private double PlatformAward;
	
	
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getCustomerTelephone() {
		return CustomerTelephone;
	}
	public void setCustomerTelephone(String customerTelephone) {
		CustomerTelephone = customerTelephone;
	}
	public double getCheckedValue() {
		return CheckedValue;
	}
	public void setCheckedValue(double checkedValue) {
		CheckedValue = checkedValue;
	}
	public int getPayModel() {
		return PayModel;
	}
	public void setPayModel(int payModel) {
		PayModel = payModel;
	}
	/**
	 * Passes the stored CreatedDate through TimeUtils.ConvertFromUTCToLocalTime on every call,
	 * while the setter keeps the raw string, so copying getCreatedDate into another setter hands
	 * over the converted text rather than the stored one.
	 */
	public String getCreatedDate() {
		return TimeUtils.ConvertFromUTCToLocalTime(CreatedDate);
	}
	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}
	
	
	
	
}
