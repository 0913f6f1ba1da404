/*
 * Serializable holder for settling an order's fare. It holds the order id, the settled amount, an
 * int rating, a money-confirmed flag, a reward flag and an int pay model.
 */
package com.dortavel.bean;

import java.io.Serializable;

/**
 * 算钱模型,客户算钱
 * 
 */
public class CheckedMoneyModel implements Serializable {

    /**
     * No serialVersionUID is declared, so the JVM derives one from the class shape, and adding or
     * renaming a member makes earlier serialized copies unreadable.
     */
    private String OrderId;
    /**
     * A binary double, so rounding applies; for example, 0.1 + 0.2 is not exactly 0.3.
     */
    private double CheckedValue;
    private int Rating;
    private boolean IsMoneyChecked;
    private boolean IsReward;
    private int PayModel;

    /**
     * The accessors are named isMoneyChecked and setIsMoneyChecked, so bean introspection sees
     * them as two different properties.
     */
    public boolean isMoneyChecked() {
        return IsMoneyChecked;
    }

    public void setIsMoneyChecked(boolean isMoneyChecked) {
        this.IsMoneyChecked = isMoneyChecked;
    }

    public boolean isReward() {
        return IsReward;
    }

    public void setIsReward(boolean isReward) {
        this.IsReward = isReward;
    }

    public int getPayModel() {
        return PayModel;
    }

    public void setPayModel(int payModel) {
        PayModel = payModel;
    }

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
     * 算钱值
     * 
     * @return
     */
    public double getCheckedValue() {
        return CheckedValue;
    }

    /**
     * 算钱值
     * 
     * @param checkedValue
     */
    public void setCheckedValue(double checkedValue) {
        CheckedValue = checkedValue;
    }

    /**
     * 乘客评分
     * 
     * @return
     */
    public int getRating() {
        return Rating;
    }

    /**
     * 乘客评分
     * 
     * @param rating
     */
    public void setRating(int rating) {
        Rating = rating;
    }
}
