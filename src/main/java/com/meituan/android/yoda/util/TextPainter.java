package com.meituan.android.yoda.util;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextPainter {
    static {
        com.meituan.android.paladin.b.a("7a1188e62b811f7c20f2a966f3e26602");
    }

    private Paint paint;
    private float baseline;

    /**
     * @param paint    绘制文字的画笔；
     * @param baseline 文字中心的Y坐标。
     */
    public TextPainter(Paint paint, float baseline) {
        this(paint, baseline, false);
    }

    /**
     * @param paint       绘制文字的画笔；
     * @param textCenterY 文字中心的Y坐标。
     * @param isTextMode  {@code true}：仅按 ascent 计算基线位置。
     *                    {@code false}：按 ascent 与 descent 计算基线位置。
     */
    public TextPainter(Paint paint, float textCenterY, boolean isTextMode) {
        this.paint = paint;

        // Metrics are read once, so changing the paint's text size later does not move the
        // baseline.
        Paint.FontMetrics metrics = paint.getFontMetrics();
        this.baseline = textCenterY;

        if (isTextMode) {
            // Centers on the ascent only. Example: ascent -20 gives baseline = centerY + 10.
            this.baseline += -metrics.ascent / 2f;
        } else {
            // Centers the ascent-to-descent box. Example: ascent -20 and descent 6 give (20+6)/2-6
            // = 7, so baseline = centerY + 7.
            this.baseline += (-metrics.ascent + metrics.descent) / 2f - metrics.descent;
        }
    }

    public void drawText(String text, float x, Canvas canvas) {
        canvas.drawText(text, x, baseline, paint);
    }
}
