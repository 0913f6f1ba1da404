/*
 * Paged request for a customer's broadcasts, made of a customer id plus an int page index that
 * defaults to 0.
 */
package com.dortavel.bean;

public class MyBroadcastModel {
	private String CustomerId;//用户Id
	public String getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}

	public int getPageIndex() {
		return PageIndex;
	}

	public void setPageIndex(int pageIndex) {
		PageIndex = pageIndex;
	}

	private int PageIndex;
}
