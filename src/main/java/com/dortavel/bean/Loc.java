/*
 * Coordinates kept as strings, so callers parse them (MainActivity uses Double.parseDouble) and
 * treat empty values as unknown. The fields are public as well as exposed through accessors.
 */
package com.dortavel.bean;

import java.io.Serializable;

/**
 * 经纬度，JSON 形如 {"lat":"39.9","lon":"116.4"}
 */
public class Loc implements Serializable {
    private static final long serialVersionUID = 1L;
    public String lat;
    public String lon;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
