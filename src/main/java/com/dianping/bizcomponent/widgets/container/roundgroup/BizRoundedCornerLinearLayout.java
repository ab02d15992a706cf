/*
 * Draws a LinearLayout clipped to a rounded outline, with the helper holding the radii, the layer
 * bounds and the clipBackground flag. onSizeChanged passes the new size to the helper. Each draw
 * paints into an offscreen layer, lets the helper draw over it, and then composites the layer
 * back.
 */
package com.dianping.bizcomponent.widgets.container.roundgroup;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout with rounded corners (and an optional stroke): its content, and its background
 * when clipBackground is set, are clipped to the rounded outline by BizRoundedCornerLayoutHelper.
 */
public class BizRoundedCornerLinearLayout extends LinearLayout {

    private final BizRoundedCornerLayoutHelper helper = new BizRoundedCornerLayoutHelper();

    public BizRoundedCornerLinearLayout(Context context) {
        this(context, null);
    }

    public BizRoundedCornerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper.initAttrs(context, attrs);
    }

    /** Every corner takes this radius (px). */
    public void setRadius(float radius) {
        // Fills every entry of the helper's radii array with the same value, then refreshRegion
        // recomputes the outline so the next draw uses it.
        for (int i = 0; i < helper.radii.length; i++) {
            helper.radii[i] = radius;
        }
        helper.refreshRegion(this);
        invalidate();
    }

    public void setClipBackground(boolean clipBackground) {
        helper.mClipBackground = clipBackground;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        helper.onSizeChanged(this, w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children draw into a separate layer bounded by helper.mLayer, so onClipDraw acts
        // only on their pixels before restore merges the layer onto the canvas.
        canvas.saveLayer(helper.mLayer, null);
        super.dispatchDraw(canvas);
        helper.onClipDraw(canvas);
        canvas.restore();
    }

    @Override
    public void draw(Canvas canvas) {
        // super.draw paints the background and also calls dispatchDraw, so with clipping on, the
        // children pass through a second, nested layer.
        if (helper.mClipBackground) {
            canvas.saveLayer(helper.mLayer, null);
            super.draw(canvas);
            helper.onClipDraw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }
}
