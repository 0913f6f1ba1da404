/*
 * Lazily created shared instance, built under the class lock so concurrent first calls get the
 * same object. Its setters overwrite Id, Lat and Lon in place for every holder.
 */
package com.dortavel.bean;

/**
 * 行程中司机上传的位置，全局共用一个实例
 */
public class MapResult {
    private static MapResult mapResult;
    private String Id;
    private String Lat;
    private String Lon;

    public synchronized static MapResult getMapResult() {
        if (mapResult == null) {
            mapResult = new MapResult();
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
}
