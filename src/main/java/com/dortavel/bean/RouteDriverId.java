/*
 * Paged query key made of an id and an int page index that reads 0 when unset.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class RouteDriverId implements Serializable {
	private static final long serialVersionUID = 1L;

	public int getPageIndex() {
		return PageIndex;
	}

	public void setPageIndex(int pageIndex) {
		PageIndex = pageIndex;
	}

	private int PageIndex;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	private String Id;
}
