/*
 * Holds one driver id for a request.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class GetDriverXYModel implements Serializable{
	private static final long serialVersionUID = 1L;
	/**
	 * The field is public, so callers can bypass the accessors.
	 */
	public String DriverId;
	public String getDriverId() {
		return DriverId;
	}

	public void setDriverId(String driverId) {
		DriverId = driverId;
	}
}
