/*
 * Holds a start Loc and an end Loc as input for a price-by-distance request.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class GetTotalPriceByDistanceModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public Loc getFromLoc() {
		return FromLoc;
	}

	public void setFromLoc(Loc fromLoc) {
		FromLoc = fromLoc;
	}

	public Loc getToLoc() {
		return ToLoc;
	}

	public void setToLoc(Loc toLoc) {
		ToLoc = toLoc;
	}
	
	/**
	 * Field initializers run at construction even though they appear after the accessors, so both
	 * getters return a non-null Loc until a setter stores null.
	 */
	public Loc FromLoc = new Loc();
	
	public Loc ToLoc = new Loc();

}
