/*
 * Requests one page of a customer's income entries by pairing the customer id with a page index.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class ListIncomeModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String CustomerId;
	/**
	 * Primitive int, so an unset page index goes out as 0.
	 */
	private int PageIndex;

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
}
