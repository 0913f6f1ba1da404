/*
 * Carries one order's rating record, that is who rated whom, the score, the comment text, the
 * checked price and whether a tip was given, all set and read through plain accessors with no
 * validation.
 */
package com.dortavel.bean;

import java.io.Serializable;

/**
 * Serializable with a fixed serialVersionUID, so renaming a field later means values stored under
 * the old name are dropped on read and the new field keeps its default.
 */
public class Evaluation implements Serializable{
	private static final long serialVersionUID = 1L;
	private String CustomerId;//用户Id
	private String DriverId;//司机Id
	private int Rating;//服务评分
	private String Content;//评论内容
	/**
	 * Primitive double, so an unset price reads as 0.0 and never as null.
	 */
	private double CheckedValue;//核算价格
	/**
	 * The accessor pair is getIsReward and setIsReward; unset, it reads false.
	 */
	private boolean IsReward;//是否给了小费
	private String OrderId;//订单编号
	public String getCustomerId() {
		return CustomerId;
	}
	public void setCustomerId(String customerId) {
		CustomerId = customerId;
	}
	public String getDriverId() {
		return DriverId;
	}
	public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String orderId) {
		OrderId = orderId;
	}
	public void setDriverId(String driverId) {
		DriverId = driverId;
	}
	public int getRating() {
		return Rating;
	}
	public void setRating(int rating) {
		Rating = rating;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public double getCheckedValue() {
		return CheckedValue;
	}
	public void setCheckedValue(double checkedValue) {
		CheckedValue = checkedValue;
	}
	public boolean getIsReward() {
		return IsReward;
	}
	public void setIsReward(boolean isReward) {
		IsReward = isReward;
	}
	
}
