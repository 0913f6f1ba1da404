/*
 * Holds one telephone string and is not Serializable.
 */
package com.dortavel.bean;

public class GetDriverInfo {
	private String Telephone;

	public String getTelephone() {
		return Telephone;
	}

	public void setTelephone(String telephone) {
		Telephone = telephone;
	}

}
