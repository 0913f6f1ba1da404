/*
 * Serializable holder for a single order id.
 */
package com.dortavel.bean;

import java.io.Serializable;

/**
 * 取消订单模型
 * 
 */
public class CancelOrderModel implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The field is public as well as wrapped by accessors, so direct writes bypass the setter.
     */
    public String OrderId;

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

}
