/*
 * Pairs a customer id with a broadcast id, the same fields as GetCommentsCountModel declared in
 * the other order, and is not Serializable.
 */
package com.dortavel.bean;

public class ReceiveBroadcastModel {

	private String CustomerId;

	private String BroadcastId;

	public String getBroadcastId() {
		return BroadcastId;
	}

	public void setBroadcastId(String broadcastId) {
		BroadcastId = broadcastId;
	}

	public String getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}

}
