/*
 * Wraps a single driver id for a lookup; the getter returns the last string set, null by default.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class GetDriverByIdModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String DriverId;//司机Id

	public String getDriverId() {
		return DriverId;
	}

	public void setDriverId(String driverId) {
		DriverId = driverId;
	}

}
