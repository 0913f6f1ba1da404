/*
 * Lazily created shared instance that adds a last address to MapResult. Its static field is
 * separate, so this getMapResult returns a different object from MapResult.getMapResult.
 */
package com.dortavel.bean;

/**
 * 司机首页上传的位置，全局共用一个实例
 */
public class DriverMapResult extends MapResult {
    private static DriverMapResult mapResult;
    private String LastAddress;

    public synchronized static DriverMapResult getMapResult() {
        if (mapResult == null) {
            mapResult = new DriverMapResult();
        }
        return mapResult;
    }

    public void setLastAddress(String lastAddress) {
        LastAddress = lastAddress;
    }
}
