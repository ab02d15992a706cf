/*
 * Draws the network image view as usual, but clipped to the largest circle centred in the view, so
 * the image shows round.
 */
package com.dianping.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * An image from a URL shown in a circle (avatars).
 */
public class CircleNetworkImageView extends NetworkImageView {

    /**
     * Kept as a field so that onDraw reuses one path instead of allocating a new one each frame.
     */
    private final Path clip = new Path();

    public CircleNetworkImageView(Context context) {
        super(context);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        clip.reset();
        // The radius is the smaller half-side, so a 100×60 view gets a circle of radius 30 centred
        // at (50, 30).
        clip.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        // The save and restore pair keeps the clip from reaching drawing done after this view.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
