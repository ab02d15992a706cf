/*
 * Clips the ImageView's normal drawing to a rounded-rectangle path that covers the whole view; a
 * radius of 0 or below draws exactly like an ImageView. The path and rectangle are reused on every
 * draw, and setRectAdius invalidates the view so a new radius shows on the next frame.
 */
package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with round corners of the radius set (0:
 * square corners).
 */
public class RoundImageView extends ImageView {

    private float radius;
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRectAdius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public float getRectAdius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (radius > 0) {
            // The path is rebuilt on every draw from the current width and height, so resizing
            // needs no extra handling.
            clip.reset();
            bounds.set(0, 0, getWidth(), getHeight());
            clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            // save and restore limit the clip to the image, so drawing done after onDraw on the
            // same canvas is not clipped.
            canvas.save();
            canvas.clipPath(clip);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
