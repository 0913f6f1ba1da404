/*
 * Draws a white arc that grows clockwise from the top, driven by a runnable that advances the
 * level every 50 ms and repaints. show resets the level and starts the cycle, and stop removes the
 * pending runnable. The view always measures as a fixed 60 dp square.
 */
package com.dortavel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 加载动画：圆弧逐步展开，show() 开始，stop() 停止
 */
public class CustomClipLoading extends View {
    private static final int MAX_LEVEL = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int size;
    private int level;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // The level steps 0, 5, ..., 100 and then wraps: (100 + 5) % 105 is 0, so the full
            // circle shows for one frame before the arc restarts.
            level = (level + 5) % (MAX_LEVEL + 5);
            invalidate();
            postDelayed(this, 50);
        }
    };

    public CustomClipLoading(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (60 * density);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * density);
    }

    public void show() {
        level = 0;
        post(step);
    }

    public void stop() {
        removeCallbacks(step);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Insetting by the stroke width keeps the stroke from being clipped at the view's edges.
        rect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(rect, -90, 360f * level / MAX_LEVEL, false, paint);
    }
}
