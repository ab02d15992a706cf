/*
 * Clips the children to a rounded rectangle. The constructor fills a table of corner radii once.
 * Each draw builds a path from the current size and that table, and clips only the children's
 * drawing to it. Measuring is left to MaxHeightLayout.
 */
package com.dianping.picassomodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * A dialog's content frame with rounded corners (all four, or the ones chosen), capped at a
 * maximum height like MaxHeightLayout.
 */
public class RoundedCornerLayout extends MaxHeightLayout {

    /**
     * Radii in the order Path.addRoundRect reads them: x then y for top-left, top-right,
     * bottom-right and bottom-left. A corner not chosen gets 0 on both axes, so it stays square.
     */
    private final float[] radii = new float[8];
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundedCornerLayout(Context context, int maxHeight, int radiusX, int radiusY) {
        this(context, maxHeight, radiusX, radiusY, true, true, true, true);
    }

    public RoundedCornerLayout(Context context, int maxHeight, int radiusX, int radiusY,
                               boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        super(context, maxHeight);
        boolean[] corners = {topLeft, topRight, bottomRight, bottomLeft};
        for (int i = 0; i < 4; i++) {
            radii[2 * i] = corners[i] ? radiusX : 0;
            radii[2 * i + 1] = corners[i] ? radiusY : 0;
        }
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radii, Path.Direction.CW);
        // Saving and restoring to this count stops the clip from reaching anything drawn after the
        // children.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }
}
