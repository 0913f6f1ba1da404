/*
 * Serializable record of an order pushed to a driver. It holds the order id, the pickup and
 * drop-off names with their coordinate objects, the customer id and phone, the estimated price and
 * distance as strings, the customer's note, a rated flag and a numeric push category. Besides
 * ordinary instances, getAcceptPushMessage hands out one lazily created shared instance, so every
 * user of it reads and writes the same fields. The static reference is not serialized with an
 * instance, because Java serialization skips static fields.
 */
package com.dortavel.bean;

import java.io.Serializable;

/**
 * 司机接收订单消息
 * 
 */
public class AcceptPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private String OrderId;
    private String From;
    /**
     * Starts as an empty location object, so getFromLoc is non-null unless setFromLoc is passed
     * null.
     */
    private CustomerFromLoc FromLoc = new CustomerFromLoc();
    private String To;
    /**
     * Same default as FromLoc: an empty object until replaced.
     */
    private CustomerToLoc ToLoc = new CustomerToLoc();
    private String CustomerId;
    private String Telephone;
    /**
     * Price and distance are held as text, so no number format or unit is checked here.
     */
    private String TotalPrice;
    private String Distance;
    private String CustomerMessage;
    private boolean HasEvaluated;
    /**
     * An int category with no codes defined in this class; it is 0 until set.
     */
    private int PushMessageCategory;

    /**
     * Backing reference for the shared instance; it lives for the whole process and is never
     * cleared here.
     */
    private static AcceptPushMessage acceptPushMessage;

    /**
     * 订单ID
     * 
     * @return
     */
    public String getOrderId() {
        return OrderId;
    }

    /**
     * 订单ID
     * 
     * @param orderId
     */
    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    /**
     * 起始地点
     * 
     * @return
     */
    public String getFrom() {
        return From;
    }

    /**
     * 起始地点
     * 
     * @param from
     */
    public void setFrom(String from) {
        From = from;
    }

    /**
     * 起始坐标
     * 
     * @return
     */
    public CustomerFromLoc getFromLoc() {
        return FromLoc;
    }

    /**
     * 起始坐标
     * 
     * @param fromLoc
     */
    public void setFromLoc(CustomerFromLoc fromLoc) {
        FromLoc = fromLoc;
    }

    /**
     * 终点
     * 
     * @return
     */
    public String getTo() {
        return To;
    }

    /**
     * 终点
     * 
     * @param to
     */
    public void setTo(String to) {
        To = to;
    }

    /**
     * 终点坐标
     * 
     * @return
     */
    public CustomerToLoc getToLoc() {
        return ToLoc;
    }

    /**
     * 终点坐标
     * 
     * @param toLoc
     */
    public void setToLoc(CustomerToLoc toLoc) {
        ToLoc = toLoc;
    }

    /**
     * 客户ID
     * 
     * @return
     */
    public String getCustomerId() {
        return CustomerId;
    }

    /**
     * 客户ID
     * 
     * @param customerId
     */
    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    /**
     * 乘客手机
     * 
     * @return
     */
    public String getTelephone() {
        return Telephone;
    }

    /**
     * 乘客手机
     * 
     * @param telephone
     */
    public void setTelephone(String telephone) {
        Telephone = telephone;
    }

    /**
     * 距离
     * 
     * @return
     */
    public String getDistance() {
        return Distance;
    }

    /**
     * 距离
     * 
     * @param distance
     */
    public void setDistance(String distance) {
        Distance = distance;
    }

    /**
     * 预计总价
     * 
     * @return
     */
    public String getTotalPrice() {
        return TotalPrice;
    }

    /**
     * 预计总价
     * 
     * @param totalPrice
     */
    public void setTotalPrice(String totalPrice) {
        TotalPrice = totalPrice;
    }

    /**
     * 乘客备注
     * 
     * @return
     */
    public String getCustomerMessage() {
        return CustomerMessage;
    }

    /**
     * 乘客备注
     * 
     * @param customerMessage
     */
    public void setCustomerMessage(String customerMessage) {
        CustomerMessage = customerMessage;
    }

    /**
     * 是否评价
     * 
     * @return
     */
    public boolean isHasEvaluated() {
        return HasEvaluated;
    }

    /**
     * 是否评价
     * 
     * @param hasEvaluated
     */
    public void setHasEvaluated(boolean hasEvaluated) {
        HasEvaluated = hasEvaluated;
    }

    /**
     * 推送消息类别
     * 
     * @return
     */
    public int getPushMessageCategory() {
        return PushMessageCategory;
    }

    /**
     * 推送消息类别
     * 
     * @param pushMessageCategory
     */
    public void setPushMessageCategory(int pushMessageCategory) {
        PushMessageCategory = pushMessageCategory;
    }

    /**
     * 单例模式
     * 
     * @return
     */
    public synchronized static AcceptPushMessage getAcceptPushMessage() {
        if (acceptPushMessage == null) {
            acceptPushMessage = new AcceptPushMessage();
        }
        return acceptPushMessage;
    }

}
