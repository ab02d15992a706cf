/*
 * Image view that clips its drawing to a rectangle with rounded top corners and square bottom
 * corners, then lets the normal image drawing run inside that clip. The path and rectangle are
 * allocated once in init and reused on every draw.
 */
package com.dianping.communication.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.meituan.android.paladin.b;

public class RadiusImageView extends AppCompatImageView {

    /**
     * Eight radii as x/y pairs per corner, clockwise from top-left, so only the two top corners
     * get a 20-pixel curve.
     */
    private float[] rids = {20.0f, 20.0f, 20.0f, 20.0f, 0.0f, 0.0f, 0.0f, 0.0f};
    Path path;
    RectF rectF;

    static {
        b.a("8b54838ed5b79c119aa8bccf106768a3");
    }

    public RadiusImageView(Context context) {
        super(context);
        init();
    }

    public RadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RadiusImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        path = new Path();
        rectF = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rectF.right = getWidth();
        rectF.bottom = getHeight();
        rectF.left = 0;
        rectF.top = 0;
        // Reset drops the previous frame's outline so shapes do not pile up; the clip has to be
        // set before super.onDraw or the image is drawn uncut.
        path.reset();
        path.addRoundRect(rectF, rids, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
