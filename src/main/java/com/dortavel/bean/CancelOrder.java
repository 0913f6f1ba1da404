/*
 * Serializable pair of an order id and a driver id with plain accessors; both stay null until set.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class CancelOrder implements Serializable {
    private static final long serialVersionUID = 1L;

    private String OrderId;
    private String DriverId;

    public String getDriverId() {
        return DriverId;
    }

    public void setDriverId(String driverId) {
        DriverId = driverId;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }
}
