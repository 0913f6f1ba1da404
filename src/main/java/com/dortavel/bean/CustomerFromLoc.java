/*
 * Adds nothing to Loc; only the type name marks the coordinates as a pickup.
 */
package com.dortavel.bean;

/**
 * 乘客起点经纬度
 */
public class CustomerFromLoc extends Loc {
    private static final long serialVersionUID = 1L;
}
