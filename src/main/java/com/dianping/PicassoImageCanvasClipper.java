/*
 * Draws a filled, anti-aliased round-rect shadow sized to the view when shadow opacity is
 * positive. setViewParam stores the params and builds the corner path, and must run first, or
 * drawShadow draws nothing.
 */
package com.dianping;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.picasso.PicassoCanvasClipper;
import com.dianping.picasso.model.params.PicassoModelParams;
import com.meituan.android.paladin.b;

public class PicassoImageCanvasClipper extends PicassoCanvasClipper {

    static {
        b.a("d7ccc7e8d9f5a472232e1f364db58879");
    }

    @Override
    public void setViewParam(View target, PicassoModelParams params) {
        mParams = params;
        setCornerPath();
        // The parent's child clipping is turned off so the shadow can show outside the view's
        // bounds; a parent that is not a ViewGroup is left unchanged.
        if (mParams.sdOpacity > 0) {
            if (target.getParent() instanceof ViewGroup) {
                ((ViewGroup) target.getParent()).setClipChildren(false);
            }
        }
    }

    @Override
    public void drawShadow(Canvas canvas, View target) {
        if (mParams != null && mParams.sdOpacity > 0) {
            Paint paint = new Paint();
            paint.setColor(mParams.borderColor);
            paint.setStrokeWidth(mParams.borderWidth);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setShadowLayer(mParams.sdRadius, mParams.sdOffsetX, mParams.sdOffsetY, mParams.sdColor);
            RectF externalRect = new RectF(0, 0, mParams.width, mParams.height);
            // The radius grows by half the border width, so a corner of 8 with a border of 4 draws
            // with radius 10.
            canvas.drawRoundRect(externalRect, mParams.cornerRadius + mParams.borderWidth / 2,
                    mParams.cornerRadius + mParams.borderWidth / 2, paint);
        }
    }

}
