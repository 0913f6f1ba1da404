/*
 * Sends app log messages to Android's Log under one fixed tag, gated by the compile-time constant
 * isTag.
 */
package com.dortavel.log;

import android.util.Log;

/**
 * 日志中心
 */
public class LogCat {

    /** 日志标签 */
    public static final String TAG = "xj_taxi";

    public static final boolean isTag = true;

    public static void e(String message) {
        if(isTag){
            Log.e(TAG, message);
        }
    }

    /**
     * Like v, this also calls Log.e, so all three levels log at error priority.
     */
    public static void i(String message) {
        if(isTag){
            Log.e(TAG, message);
        }
    }

    public static void v(String message) {
        if(isTag){
            Log.e(TAG, message);
        }
    }

}
