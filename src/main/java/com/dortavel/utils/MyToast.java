/*
 * Shows a short toast through the application context, taking either literal text or a string
 * resource id.
 */
package com.dortavel.utils;

import android.widget.Toast;

import com.dortavel.app.BaseApp;

/**
 * 短时提示
 */
public class MyToast {

    public static void show(String text) {
        Toast.makeText(BaseApp.getApp(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(BaseApp.getApp(), resId, Toast.LENGTH_SHORT).show();
    }
}
