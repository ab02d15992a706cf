/*
 * A frame layout whose children are drawn through a PicassoCanvasClipper. A clip set on the object
 * returned by getClipper or getPicassoCanvasClipper, such as a rounded-corner path, applies when
 * the children are drawn. Both getters return the same instance, creating it if needed.
 */
package com.dianping.picasso;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * PicassoGroupView
 * <p>
 * 为了实现给view添加圆角的canvas.clipPath能力的ViewGroup
 */

public class PicassoGroupView extends FrameLayout implements PicassoCanvasClipper.Clippable{
    private PicassoCanvasClipper picassoCanvasClipper = new PicassoCanvasClipper();

    public PicassoGroupView(@NonNull Context context) {
        this(context, null);
    }

    public PicassoGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicassoGroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PicassoCanvasClipper getPicassoCanvasClipper() {
        if(picassoCanvasClipper == null) {
            picassoCanvasClipper = new PicassoCanvasClipper();
        }
        return picassoCanvasClipper;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The clip is applied to the canvas passed in for each child, before the superclass draws
        // that child. Child content outside the clip region is not painted.
        if (picassoCanvasClipper != null) {
            picassoCanvasClipper.clip(canvas);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @NonNull
    @Override
    public PicassoCanvasClipper getClipper() {
        if(picassoCanvasClipper == null) {
            picassoCanvasClipper = new PicassoCanvasClipper();
        }
        return picassoCanvasClipper;
    }
}
