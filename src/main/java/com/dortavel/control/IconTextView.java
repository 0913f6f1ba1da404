/*
 * TextView that adds only the two-argument constructor layout inflation calls.
 */
package com.dortavel.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图标文字控件
 */
public class IconTextView extends TextView {

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
