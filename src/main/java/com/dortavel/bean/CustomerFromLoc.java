package com.dortavel.bean;

import java.io.Serializable;

/**
 * 乘客起点经纬度
 */
public class CustomerFromLoc implements Serializable {
    private static final long serialVersionUID = 1L;
    private String lat;
    private String lon;

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
