/*
 * Converts dip to pixels using the app's display density, rounding to the nearest pixel; e.g. 10.3
 * dip at density 1.5 is 15.45 + 0.5, truncated to 15.
 */
package com.dortavel.utils;

import com.dortavel.app.BaseApp;

public class DisplayUtil {

    public static int dip2px(float dipValue) {
        float scale = BaseApp.getApp().getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
