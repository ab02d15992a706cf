/*
 * Draws one open chevron as a stroked path inside the drawable's bounds. The direction set by the
 * as...Arrow methods decides which edge the two arms start from and where the tip lies. draw
 * rebuilds the path on every call from the current bounds, so the shape follows size changes. The
 * setters return this for chaining, and the stroke width setter converts dp to pixels.
 */
package com.meituan.android.yoda.widget.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.meituan.android.yoda.util.DisplayUtils;

/**
 * A chevron drawn in its bounds (the "choose" arrows of the pages): pointing right, left, up or
 * down, with the stroke width (dp) and colour set.
 */
public final class ArrowDrawable extends Drawable {

    private static final int RIGHT = 0;
    private static final int LEFT = 1;
    private static final int UP = 2;
    private static final int DOWN = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int direction = RIGHT;

    public ArrowDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(DisplayUtils.dpToPx(1));
        paint.setColor(0xff999999);
    }

    public ArrowDrawable asRightArrow() {
        direction = RIGHT;
        return this;
    }

    public ArrowDrawable asLeftArrow() {
        direction = LEFT;
        return this;
    }

    public ArrowDrawable asUpArrow() {
        direction = UP;
        return this;
    }

    public ArrowDrawable asDownArrow() {
        direction = DOWN;
        return this;
    }

    public ArrowDrawable setStrokeWidth(float dp) {
        paint.setStrokeWidth(DisplayUtils.dpToPx(dp));
        invalidateSelf();
        return this;
    }

    public ArrowDrawable setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // The points are pulled in by the stroke width so the round caps stay inside the bounds.
        // For example, a 24 px box with a 3 px stroke draws between 3 and 21.
        float inset = paint.getStrokeWidth();
        float l = b.left + inset, t = b.top + inset, r = b.right - inset, bo = b.bottom - inset;
        // The tip uses the exact centre of the full bounds. This matches the centre of the inset
        // box because the inset is the same on every side.
        float cx = b.exactCenterX(), cy = b.exactCenterY();
        path.reset();
        switch (direction) {
            case LEFT:
                path.moveTo(r, t);
                path.lineTo(l, cy);
                path.lineTo(r, bo);
                break;
            case UP:
                path.moveTo(l, bo);
                path.lineTo(cx, t);
                path.lineTo(r, bo);
                break;
            case DOWN:
                path.moveTo(l, t);
                path.lineTo(cx, bo);
                path.lineTo(r, t);
                break;
            // Any direction other than LEFT, UP or DOWN draws the right-pointing arrow.
            default:
                path.moveTo(l, t);
                path.lineTo(r, cy);
                path.lineTo(l, bo);
                break;
        }
        canvas.drawPath(path, paint);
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
