/*
 * Write-only record of the feedback on one cancelled order; the setters store Feedback and
 * RegretFrom as plain ints without range checks.
 */
package com.dortavel.bean;

/**
 * 信用记录：乘客取消订单后司机的反馈（Feedback 0 同意 / 1 不同意 / 2 未联系）
 */
public class CreditRecord {
    private String CustomerId;
    private String DriverId;
    private String OrderId;
    private int RegretFrom;
    private int Feedback;

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    public void setDriverId(String driverId) {
        DriverId = driverId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public void setRegretFrom(int regretFrom) {
        RegretFrom = regretFrom;
    }

    public void setFeedback(int feedback) {
        Feedback = feedback;
    }
}
