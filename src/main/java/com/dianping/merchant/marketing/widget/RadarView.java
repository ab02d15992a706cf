/*
 * Draws three rings and, while running, a sweep line whose angle comes from the time since start,
 * asking for another frame after each draw.
 */
package com.dianping.merchant.marketing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达扫描动画：三道同心圆，一条扫描线绕圆心转动，每转一圈用 setTime 给的秒数。
 */
public class RadarView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int seconds = 3;
    private long startedAt;
    private boolean running;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.argb(120, 255, 255, 255));
        circlePaint.setStrokeWidth(2);
        linePaint.setColor(Color.rgb(0xFF, 0x5F, 0x11));
        linePaint.setStrokeWidth(4);
    }

    /** 扫描一圈的秒数 */
    public void setTime(int seconds) {
        // Zero or negative values become one second.
        this.seconds = seconds > 0 ? seconds : 1;
    }

    public void start() {
        // The angle counts from this moment, so each start restarts the sweep at angle 0, pointing
        // right.
        startedAt = System.currentTimeMillis();
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Inset by 2 px so the outer ring's stroke stays inside the view.
        float r = Math.min(cx, cy) - 2;
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, r * i / 3, circlePaint);
        }
        if (running) {
            long period = seconds * 1000L;
            // With 3 seconds, 750 ms after start gives 2π·750/3000 = π/2, the line pointing
            // straight down because screen y grows downward.
            double angle = 2 * Math.PI * ((System.currentTimeMillis() - startedAt) % period) / period;
            canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), linePaint);
            // The next frame is asked for only while running, so stop ends the loop after one last
            // draw without the line.
            postInvalidateOnAnimation();
        }
    }
}
