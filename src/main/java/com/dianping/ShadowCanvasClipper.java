/*
 * Draws a drop shadow behind a view's rounded shape using the model params. setViewParam has to
 * run first: it stores the params, builds the corner path and, when shadow opacity is positive,
 * turns off child clipping on the parent so the shadow can draw past the view's bounds. drawShadow
 * then paints a filled rounded rectangle of the params' width and height with a shadow layer. If
 * no params are set, or opacity is zero or less, nothing is drawn.
 */
package com.dianping;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.picasso.PicassoCanvasClipper;
import com.dianping.picasso.model.params.PicassoModelParams;
import com.meituan.android.paladin.PaladinResources;

public class ShadowCanvasClipper extends PicassoCanvasClipper {
    static {
        PaladinResources.register("d7ccc7e8d9f5a472232e1f364db58879");
    }

    @Override // com.dianping.picasso.PicassoCanvasClipper
    public void drawShadow(Canvas canvas, View view) {
        // Opacity is only used as an on/off threshold here and is not applied to the paint.
        if (this.mParams != null && this.mParams.sdOpacity > 0.0f) {
            Paint paint = new Paint();
            paint.setColor(this.mParams.borderColor);
            paint.setStrokeWidth(this.mParams.borderWidth);
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            // The shadow comes from the paint's shadow layer: its radius, x and y offset and
            // colour all come from the params. The fill uses the border colour.
            paint.setShadowLayer(this.mParams.sdRadius, this.mParams.sdOffsetX, this.mParams.sdOffsetY, this.mParams.sdColor);
            // The corner radius grows by half the border width. For example, cornerRadius 8 with
            // borderWidth 4 gives corners of 10.
            canvas.drawRoundRect(new RectF(0.0f, 0.0f, this.mParams.width, this.mParams.height), this.mParams.cornerRadius + (this.mParams.borderWidth / 2), this.mParams.cornerRadius + (this.mParams.borderWidth / 2), paint);
        }
    }

    @Override // com.dianping.picasso.PicassoCanvasClipper
    public void setViewParam(View view, PicassoModelParams picassoModelParams) {
        this.mParams = picassoModelParams;
        setCornerPath();
        // Let the shadow draw outside the view's bounds.
        if (picassoModelParams.sdOpacity > 0.0f && (view.getParent() instanceof ViewGroup)) {
            ((ViewGroup) view.getParent()).setClipChildren(false);
        }
    }
}
