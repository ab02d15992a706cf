package com.dianping.picasso;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.dianping.picasso.model.params.PicassoModelParams;

/**
 * Stand-in for the Picasso renderer's canvas clipper (the maker's renderer, not in the tree):
 * clips a view's drawing to its rounded corners (the corner radius of its params) and lets a
 * kind of view draw a shadow under it.
 */
public class PicassoCanvasClipper {

    /** A view that draws through a clipper. */
    public interface Clippable {
        PicassoCanvasClipper getClipper();
    }

    protected PicassoModelParams mParams;
    private Path cornerPath;

    public void setViewParam(View target, PicassoModelParams params) {
        mParams = params;
        setCornerPath();
    }

    /** The rounded outline of the view's frame; none when its corners are square. */
    protected void setCornerPath() {
        if (mParams == null || mParams.cornerRadius <= 0) {
            cornerPath = null;
            return;
        }
        cornerPath = new Path();
        cornerPath.addRoundRect(new RectF(0, 0, mParams.width, mParams.height), mParams.cornerRadius, mParams.cornerRadius, Path.Direction.CW);
    }

    public void clip(Canvas canvas) {
        if (cornerPath != null) {
            canvas.clipPath(cornerPath);
        }
    }

    public void clip(Canvas canvas, View target) {
        clip(canvas);
    }

    /** A plain view draws no shadow. */
    public void drawShadow(Canvas canvas, View target) {
    }
}
