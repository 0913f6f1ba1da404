package com.dortavel.bean;

import java.io.Serializable;

public class GetVersionModel implements Serializable {
	/**
	 * An int, so it reads 0 when never set. No serialVersionUID is declared, so any class change
	 * breaks older serialized copies.
	 */
	private int SoftType;

	public int getSoftType() {
		return SoftType;
	}

	public void setSoftType(int softType) {
		SoftType = softType;
	}
}
