/*
 * Adds nothing to Loc; only the type name marks the coordinates as a destination.
 */
package com.dortavel.bean;

/**
 * 乘客终点经纬度
 */
public class CustomerToLoc extends Loc {
    private static final long serialVersionUID = 1L;
}
