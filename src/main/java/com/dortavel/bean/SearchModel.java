/*
 * Carries one address string for a search; the field is public and also has accessors.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class SearchModel implements Serializable {
	private static final long serialVersionUID = 1L;

	// 地址名称，搜索关键字
	public String AddressName;

	public String getAddressName() {
		return AddressName;
	}

	public void setAddressName(String addressName) {
		AddressName = addressName;
	}
}
