/*
 * Serializable order record holding the pickup and drop-off names and locations, total price,
 * distance, customer id, telephone and a customer message. Most fields are public, so they can be
 * read directly or through their accessors. Telephone is the only private field and is reached
 * only through its getter and setter.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class SendOrder  implements Serializable {

	private static final long serialVersionUID = 1L;

	public String From;
 
	public String To;
	
	public double TotalPrice;
	
	private String Telephone;
	
	/**
	 * FromLoc and ToLoc start as new Loc instances, so a fresh order has non-null locations until
	 * a setter replaces them, possibly with null.
	 */
	public Loc FromLoc=new Loc();
	
	public Loc ToLoc=new Loc();
	public String CustomerId; 
	public double Distance;
	public String CustomerMessage;
	public String getTelephone() {
		return Telephone;
	}

	public void setTelephone(String telephone) {
		Telephone = telephone;
	}

	public double getTotalPrice() {
		return TotalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		TotalPrice = totalPrice;
	}

	public Loc getFromLoc() {
		return FromLoc;
	}

	public void setFromLoc(Loc fromLoc) {
		FromLoc = fromLoc;
	}

	public String getTo() {
		return To;
	}

	public void setTo(String to) {
		To = to;
	}

	public Loc getToLoc() {
		return ToLoc;
	}

	public void setToLoc(Loc toLoc) {
		ToLoc = toLoc;
	}

	public String getCustomerId() {
		return CustomerId;
	}

	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}

	public double getDistance() {
		return Distance;
	}

	public void setDistance(double distance) {
		Distance = distance;
	}

	public String getCustomerMessage() {
		return CustomerMessage;
	}

	public void setCustomerMessage(String customerMessage) {
		CustomerMessage = customerMessage;
	}

	public String getFrom() {
		return From;
	}

	public void setFrom(String from) {
		From = from;
	}
	
	
}
