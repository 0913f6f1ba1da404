/*
 * Pairs a broadcast id with a customer id as query input; unlike most sibling beans it does not
 * implement Serializable.
 */
package com.dortavel.bean;

public class GetCommentsCountModel 
{
	private String BroadcastId;
	private String CustomerId;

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
