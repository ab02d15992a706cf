/*
 * Draws a back chevron as two stroked lines that meet at the left middle, scaled to whatever
 * bounds it is given. Its intrinsic width and height both come from the size field, which setSize
 * sets from dp, so a toolbar that uses the intrinsic size gets a square.
 */
package com.meituan.android.yoda.widget.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.meituan.android.yoda.util.DisplayUtils;

/**
 * The back arrow of a page's toolbar: a "<" of the set colour, size (dp) square.
 */
public final class NavigationIconDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stored in pixels and truncated by the int cast: 20 dp at density 1.5 gives 30 px.
     */
    private int size = (int) DisplayUtils.dpToPx(20);

    public NavigationIconDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DisplayUtils.dpToPx(2));
        paint.setColor(0xff333333);
    }

    public NavigationIconDrawable setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
        return this;
    }

    public NavigationIconDrawable setSize(float dp) {
        size = (int) DisplayUtils.dpToPx(dp);
        invalidateSelf();
        return this;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float w = b.width(), h = b.height();
        // The tip is at 30% of the width and half the height, and the arms end at 65% of the
        // width. In a 30 px square the lines run (19.5, 4.5) to (9, 15) to (19.5, 25.5).
        canvas.drawLine(b.left + w * 0.65f, b.top + h * 0.15f, b.left + w * 0.3f, b.top + h * 0.5f, paint);
        canvas.drawLine(b.left + w * 0.3f, b.top + h * 0.5f, b.left + w * 0.65f, b.top + h * 0.85f, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
