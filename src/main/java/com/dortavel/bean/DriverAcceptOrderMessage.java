/*
 * Serializable message saying that a driver accepted an order. It holds the driver id, name, car
 * number, phone, current location, order id and an int push category.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class DriverAcceptOrderMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * These five fields are public and also wrapped by accessors, so direct field writes bypass
     * the setters.
     */
    public String DriverId;
    public String Name;
    public String CarNo;
    public String DriverTelephone;
    /**
     * Starts as an empty location and stays non-null unless setCurrentLoc is given null.
     */
    public Loc CurrentLoc = new Loc();
    private String OrderId;
    /**
     * 0 until set; no codes are defined in this class.
     */
    private int PushMessageCategory;

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public int getPushMessageCategory() {
        return PushMessageCategory;
    }

    public void setPushMessageCategory(int pushMessageCategory) {
        PushMessageCategory = pushMessageCategory;
    }

    public String getCarNo() {
        return CarNo;
    }

    public void setCarNo(String carNo) {
        CarNo = carNo;
    }

    public String getDriverId() {
        return DriverId;
    }

    public void setDriverId(String driverId) {
        DriverId = driverId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getDriverTelephone() {
        return DriverTelephone;
    }

    public void setDriverTelephone(String driverTelephone) {
        DriverTelephone = driverTelephone;
    }

    public Loc getCurrentLoc() {
        return CurrentLoc;
    }

    public void setCurrentLoc(Loc currentLoc) {
        CurrentLoc = currentLoc;
    }

}
