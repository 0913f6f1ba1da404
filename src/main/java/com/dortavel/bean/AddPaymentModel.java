/*
 * Serializable request carrying a customer id, an account identifier, an open id and an int
 * payment type; fields start null or 0.
 */
package com.dortavel.bean;

import java.io.Serializable;

/**
 * 用户添加收款账号
 */
public class AddPaymentModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String CustomerId;
    private String WeChat;
    /**
     * Kept as a raw int with no codes defined here, so any value is accepted.
     */
    private int PaymentType;
    private String OpenId;

    public String getCustomerId() {
        return CustomerId;
    }

    public void setCustomerId(String customerId) {
        CustomerId = customerId;
    }

    public String getWeChat() {
        return WeChat;
    }

    public void setWeChat(String weChat) {
        WeChat = weChat;
    }

    public int getPaymentType() {
        return PaymentType;
    }

    public void setPaymentType(int paymentType) {
        PaymentType = paymentType;
    }

    public String getOpenId() {
        return OpenId;
    }

    public void setOpenId(String openId) {
        OpenId = openId;
    }

}
