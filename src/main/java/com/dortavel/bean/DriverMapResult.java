package com.dortavel.bean;

/**
 * 司机首页上传的位置，全局共用一个实例
 */
public class DriverMapResult {
    private static DriverMapResult mapResult;
    private String Id;
    private String Lat;
    private String Lon;
    private String LastAddress;

    public synchronized static DriverMapResult getMapResult() {
        if (mapResult == null) {
            mapResult = new DriverMapResult();
        }
        return mapResult;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public void setLon(String lon) {
        Lon = lon;
    }

    public void setLastAddress(String lastAddress) {
        LastAddress = lastAddress;
    }
}
