/*
 * Serializable request pairing a driver id with a free flag. IsFree defaults to false, so an unset
 * flag reads as not free.
 */
package com.dortavel.bean;

import java.io.Serializable;

/**
 * 司机设置状态实体
 * 
 */
public class DriverIsFree implements Serializable {
    private static final long serialVersionUID = 1L;

    private String DriverId;
    private boolean IsFree;

    public String getDriverId() {
        return DriverId;
    }

    public void setDriverId(String driverId) {
        DriverId = driverId;
    }

    public boolean isIsFree() {
        return IsFree;
    }

    public void setIsFree(boolean isFree) {
        IsFree = isFree;
    }

}
