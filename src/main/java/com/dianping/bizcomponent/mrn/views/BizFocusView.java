/*
 * Draws a fixed-size white square outline with a 2dp stroke.
 */
package com.dianping.bizcomponent.mrn.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The square drawn where the camera focuses after a tap.
 */
public class BizFocusView extends View {

    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BizFocusView(Context context, int size) {
        super(context);
        this.size = size;
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs and always asks for size × size pixels.
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so the rectangle is inset by half the stroke width to
        // keep the outline inside the view. At density 3, the stroke is 6 px and the inset 3 px.
        float inset = paint.getStrokeWidth() / 2;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
    }
}
