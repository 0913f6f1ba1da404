/*
 * Holder for a customer id and two broadcast preference flags, each exposed through a getter and
 * setter.
 */
package com.dortavel.bean;

public class UpdateBroadcastModel {
	private String CustomerId;
	/**
	 * The flags are boxed Boolean, so an unset flag stays null rather than false and unboxing it
	 * would throw a NullPointerException.
	 */
	private Boolean IsReceiveBroadcast;
	private Boolean  IsPlayBroadcast;

	
	public String getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}

	public Boolean getIsReceiveBroadcast() {
		return IsReceiveBroadcast;
	}

	public void setIsReceiveBroadcast(Boolean isReceiveBroadcast) {
		IsReceiveBroadcast = isReceiveBroadcast;
	}

	public Boolean getIsPlayBroadcast() {
		return IsPlayBroadcast;
	}

	public void setIsPlayBroadcast(Boolean isPlayBroadcast) {
		IsPlayBroadcast = isPlayBroadcast;
	}

	 
	 
}
