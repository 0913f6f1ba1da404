/*
 * Serializable place passed as an intent extra. MainActivity writes Name directly and reads
 * coordinates through getLoc, which returns null until setLoc is called.
 */
package com.dortavel.bean;

import java.io.Serializable;

/**
 * 搜索地址（名称、详细地址、经纬度），也用于历史记录
 */
public class SearchAddress implements Serializable {
    private static final long serialVersionUID = 1L;
    public String Name;
    public String Address;
    private Loc Loc;

    public String getName() {
        return Name;
    }

    public String getAddress() {
        return Address;
    }

    public Loc getLoc() {
        return Loc;
    }

    public void setLoc(Loc loc) {
        Loc = loc;
    }
}
