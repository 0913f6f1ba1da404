/*
 * Holds a full order record with start and end points, customer and drivers, price figures, push
 * flags, status, payment state and timestamps. Most fields are public and also have accessors, so
 * code may read or write them either way with the same effect, and PayModel is the one private
 * field. No value is converted or checked, and CreatedDate comes back exactly as stored.
 */
package com.dortavel.bean;

import java.io.Serializable;

/**
 * 订单相关
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	public String Id;// 订单的主键

	public String From;// 起点
	/**
	 * Each new Order gets its own Loc objects, so getFromLoc and getToLoc are non-null until a
	 * setter stores null; while they are set, Loc must be Serializable for an Order to serialize.
	 */
	public Loc FromLoc = new Loc();// 起点
	public String To;// 终点
	public Loc ToLoc = new Loc();// 终点
	public String CustomerId;// 乘客Id
	public String DriverId;// 司机Id
	/**
	 * Primitive doubles, so unset distance, price and checked value read as 0.0 rather than as
	 * absent.
	 */
	public double Distance;// 距离
	public double TotalPrice;// 总价
	/**
	 * The two push flags are independent, and setting one does not touch the other.
	 */
	public boolean HasSentToDriver;// 已经向司机推送过新订单了
	public boolean HasSentToCustomer;// 已经向乘客推送过确认了
	/**
	 * A plain int with no constants or range check here; an unset status reads 0.
	 */
	public int OrderStatus;// 订单状态
	public String SendToDriverTime;// 订单时间
	public boolean IsMoneyChecked;// 是否已付款
	/**
	 * The only private field, so outside code can change it only through setPayModel.
	 */
	private int PayModel;// 支付模式
	public double CheckedValue;// 支付金额
	public String DriverAcceptOrderTime;// 司机抢单时间
	public String ModifiedDate;// 修改时间
	public String CustomerMessage;// 留言
	public String CreatedDate;// 创建时间
	/**
	 * Kept separate from DriverId; the two are set independently and nothing here keeps them in
	 * step.
	 */
	public String AcceptOrderDriverId;// 已抢单司机

	public String getAcceptOrderDriverId() {
		return AcceptOrderDriverId;
	}

	public void setAcceptOrderDriverId(String acceptOrderDriverId) {
		AcceptOrderDriverId = acceptOrderDriverId;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getFrom() {
		return From;
	}

	public void setFrom(String from) {
		From = from;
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

	public String getDriverId() {
		return DriverId;
	}

	public void setDriverId(String driverId) {
		DriverId = driverId;
	}

	public double getDistance() {
		return Distance;
	}

	public void setDistance(double distance) {
		Distance = distance;
	}

	public double getTotalPrice() {
		return TotalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		TotalPrice = totalPrice;
	}

	public boolean isHasSentToDriver() {
		return HasSentToDriver;
	}

	public void setHasSentToDriver(boolean hasSentToDriver) {
		HasSentToDriver = hasSentToDriver;
	}

	public boolean isHasSentToCustomer() {
		return HasSentToCustomer;
	}

	public void setHasSentToCustomer(boolean hasSentToCustomer) {
		HasSentToCustomer = hasSentToCustomer;
	}

	public int getOrderStatus() {
		return OrderStatus;
	}

	public void setOrderStatus(int orderStatus) {
		OrderStatus = orderStatus;
	}

	public String getSendToDriverTime() {
		return SendToDriverTime;
	}

	public void setSendToDriverTime(String sendToDriverTime) {
		SendToDriverTime = sendToDriverTime;
	}

	public double getCheckedValue() {
		return CheckedValue;
	}

	public void setCheckedValue(double checkedValue) {
		CheckedValue = checkedValue;
	}

	public String getDriverAcceptOrderTime() {
		return DriverAcceptOrderTime;
	}

	public void setDriverAcceptOrderTime(String driverAcceptOrderTime) {
		DriverAcceptOrderTime = driverAcceptOrderTime;
	}

	public String getCustomerMessage() {
		return CustomerMessage;
	}

	public void setCustomerMessage(String customerMessage) {
		CustomerMessage = customerMessage;
	}

	/**
	 * Returns CreatedDate raw, unlike MyRoute.getCreatedDate, which converts on read.
	 */
	public String getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	public String getModifiedDate() {
		return ModifiedDate;
	}

	public void setModifiedDate(String modifiedDate) {
		ModifiedDate = modifiedDate;
	}

	public boolean isIsMoneyChecked() {
		return IsMoneyChecked;
	}

	public void setIsMoneyChecked(boolean isMoneyChecked) {
		IsMoneyChecked = isMoneyChecked;
	}

	public int getPayModel() {
		return PayModel;
	}

	public void setPayModel(int payModel) {
		PayModel = payModel;
	}

	/**
	 * Returns the same field as isIsMoneyChecked; setIsMoneyChecked is the only setter for it.
	 */
	public boolean isMoneyChecked() {
		return IsMoneyChecked;
	}
	
	

}
