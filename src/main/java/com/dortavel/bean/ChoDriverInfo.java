/*
 * Serializable description of a driver offered for an order. It holds the ids, car number, int car
 * type and licence, distance and total price, phone, current location, starting distance and
 * price, name, two approval flags and EvluationAvg.
 */
package com.dortavel.bean;

import java.io.Serializable;

public class ChoDriverInfo implements Serializable {
    /**
     * No serialVersionUID is declared, so the JVM computes one from the class shape, and any
     * member change breaks reading of older serialized copies.
     */
    private String OrderId;
    private String DriverId;
    /**
     * The numeric fields here are boxed Double, so they start null rather than 0.0. Unboxing an
     * unset one, as in double d = getDistance(), throws NullPointerException.
     */
    private Double Distance;
    private String CarNo;
    private int CarType;
    private String CarLicense;
    private Double TotalPrice;
    private String DriverTelephone;
    /**
     * Not pre-filled, so getCurrentLoc returns null until setCurrentLoc runs.
     */
    private Loc CurrentLoc;
    private Double StartDistance;
    private Double StartPrice;
    private String Name;
    /**
     * Both approval flags default to false until set.
     */
    private boolean IDApproveStatus;
    private boolean DriverLicenseApproveStatus;
    /**
     * EvluationAvg is an int, so it starts at 0 and cannot hold a fraction such as 4.5.
     */
    private int EvluationAvg;

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String orderId) {
        OrderId = orderId;
    }

    public String getDriverId() {
        return DriverId;
    }

    public void setDriverId(String driverId) {
        DriverId = driverId;
    }

    public Loc getCurrentLoc() {
        return CurrentLoc;
    }

    public void setCurrentLoc(Loc currentLoc) {
        CurrentLoc = currentLoc;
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

    public String getCarNo() {
        return CarNo;
    }

    public void setCarNo(String carNo) {
        CarNo = carNo;
    }

    public int getCarType() {
        return CarType;
    }

    public void setCarType(int carType) {
        CarType = carType;
    }

    public String getCarLicense() {
        return CarLicense;
    }

    public void setCarLicense(String carLicense) {
        CarLicense = carLicense;
    }

    public Double getDistance() {
        return Distance;
    }

    public void setDistance(Double distance) {
        Distance = distance;
    }

    public Double getTotalPrice() {
        return TotalPrice;
    }

    public void setTotalPrice(Double totalPrice) {
        TotalPrice = totalPrice;
    }

    public boolean isIDApproveStatus() {
        return IDApproveStatus;
    }

    public void setIDApproveStatus(boolean IDApproveStatus) {
        this.IDApproveStatus = IDApproveStatus;
    }

    public boolean isDriverLicenseApproveStatus() {
        return DriverLicenseApproveStatus;
    }

    public void setDriverLicenseApproveStatus(boolean driverLicenseApproveStatus) {
        DriverLicenseApproveStatus = driverLicenseApproveStatus;
    }

    public Double getStartDistance() {
        return StartDistance;
    }

    public void setStartDistance(Double startDistance) {
        StartDistance = startDistance;
    }

    public Double getStartPrice() {
        return StartPrice;
    }

    public void setStartPrice(Double startPrice) {
        StartPrice = startPrice;
    }

    public int getEvluationAvg() {
        return EvluationAvg;
    }

    public void setEvluationAvg(int evluationAvg) {
        EvluationAvg = evluationAvg;
    }

}
