/*
 * Pairs an id with a page index for an order list page; Id is public while PageIndex stays
 * private, and an unset PageIndex reads 0.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class ListOrderModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public int getPageIndex() {
		return PageIndex;
	}

	public void setPageIndex(int pageIndex) {
		PageIndex = pageIndex;
	}

	private int PageIndex;
	
	public String Id;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}
}
