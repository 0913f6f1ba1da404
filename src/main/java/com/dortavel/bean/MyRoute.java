/*
 * Describes an order as shown in route lists. It copies most of Order's fields but keeps distance,
 * total price and checked value as strings, and it adds car number plus driver and customer names
 * and phones. All state is private and reached through accessors, and only the creation time is
 * converted when read.
 */
package com.dortavel.bean;

import com.dortavel.utils.TimeUtils;

import java.io.Serializable;

/**
 * 订单相关
 */
public class MyRoute implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean isHasEvaluated() {
		return HasEvaluated;
	}

	public void setHasEvaluated(boolean hasEvaluated) {
		HasEvaluated = hasEvaluated;
	}

	private String Id;// 订单的主键
	
	/**
	 * Primitive boolean, so an order never marked reads as not yet evaluated.
	 */
	private boolean HasEvaluated;//是否已评论

	private String From;// 起点
	/**
	 * Starts as a fresh Loc, so getFromLoc is non-null until setFromLoc(null); serializing a
	 * MyRoute then also serializes this Loc, which must itself be Serializable for that to
	 * succeed.
	 */
	private Loc FromLoc = new Loc();// 起点
	private String To;// 终点
	/**
	 * Same default as FromLoc: each instance gets its own new Loc at construction.
	 */
	private Loc ToLoc = new Loc();// 终点
	private String CustomerId;// 乘客Id
	private String DriverId;// 司机Id
	/**
	 * A String here, while Order keeps Distance as a double, so moving values between the two
	 * needs explicit parsing and formatting.
	 */
	private String Distance;// 距离
	private String TotalPrice;// 总价
	private boolean HasSentToDriver;// 已经向司机推送过新订单了
	private boolean HasSentToCustomer;// 已经向乘客推送过确认了
	private int OrderStatus;// 订单状态
	private String SendToDriverTime;// 订单时间
	/**
	 * Also a String, unlike the double CheckedValue in Order and IncomeResult; nothing is parsed
	 * on set or get.
	 */
	private String CheckedValue;// 支付金额
	private String DriverAcceptOrderTime;// 司机抢单时间
														
	/**
	 * ModifiedDate is returned raw, unlike CreatedDate.
	 */
	private String ModifiedDate;// 修改时间
	
	private String CarNo;
	private String DriverTelephone;
	/**
	 * Read through both isMoneyChecked and isIsMoneyChecked, but set only through
	 * setIsMoneyChecked.
	 */
	private boolean IsMoneyChecked;// 是否已付款
	private String CustomerName;//乘客姓名
	private String CustomerTelephone;
	private String DriverName;
	public String getCarNo() {
		return CarNo;
	}

	public void setCarNo(String carNo) {
		CarNo = carNo;
	}

	public String getDriverTelephone() {
		return DriverTelephone;
	}

	public void setDriverTelephone(String driverTelephone) {
		DriverTelephone = driverTelephone;
	}

	/**
	 * Reads the same field as isIsMoneyChecked, so either name gives the same answer.
	 */
	public boolean isMoneyChecked() {
		return IsMoneyChecked;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	public String getCustomerTelephone() {
		return CustomerTelephone;
	}

	public void setCustomerTelephone(String customerTelephone) {
		CustomerTelephone = customerTelephone;
	}

	public String getDriverName() {
		return DriverName;
	}

	public void setDriverName(String driverName) {
		DriverName = driverName;
	}

	private String CustomerMessage;// 乘客发送的留言

	/**
	 * Stored raw; only the getter applies the conversion.
	 */
	private String CreatedDate;// 创建时间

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

	public Loc getToLoc() {
		return ToLoc;
	}

	public void setToLoc(Loc toLoc) {
		ToLoc = toLoc;
	}

	public String getTo() {
		return To;
	}

	public void setTo(String to) {
		To = to;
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

	public String getDistance() {
		return Distance;
	}

	public void setDistance(String distance) {
		Distance = distance;
	}

	public String getTotalPrice() {
		return TotalPrice;
	}

	public void setTotalPrice(String totalPrice) {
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

	public boolean isIsMoneyChecked() {
		return IsMoneyChecked;
	}

	public void setIsMoneyChecked(boolean isMoneyChecked) {
		IsMoneyChecked = isMoneyChecked;
	}

	public String getCheckedValue() {
		return CheckedValue;
	}

	public void setCheckedValue(String checkedValue) {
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
	 * Converts the raw string with TimeUtils.ConvertFromUTCToLocalTime on each read, so getter and
	 * setter are not inverses: setCreatedDate(getCreatedDate()) stores already converted text, and
	 * a later read converts it again.
	 */
	public String getCreatedDate() {
		return TimeUtils.ConvertFromUTCToLocalTime(CreatedDate);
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

}
