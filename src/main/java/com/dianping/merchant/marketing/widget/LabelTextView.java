/*
 * Draws a filled tag shape pointing right behind the TextView's text. onLayout records the
 * view-local bounds and half the height, and onDraw traces the shape from them before the text is
 * drawn.
 */
package com.dianping.merchant.marketing.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

public class LabelTextView extends TextView {
    private Path mPath;
    private Paint mPaint;
    private int mLeft, mTop, mRight, mBottom;
    private int center;

    public LabelTextView(Context context) {
        super(context);
        initView();
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LabelTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mPath = new Path();
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#6cbd03"));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Half the height, which is also how far the point sticks out. For a 100x40 view, center
        // is 20 and the path runs (0,0), (80,0), (100,20), (80,40), (0,40).
        center = (bottom - top) / 2;
        // The bounds are kept relative to the view because the canvas in onDraw uses view-local
        // coordinates.
        mLeft = 0;
        mTop = 0;
        mRight = right - left;
        mBottom = bottom - top;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reset on each draw, so the outline is not appended again every frame.
        mPath.reset();
        mPath.moveTo(mLeft, mTop);
        mPath.lineTo(mRight - center, mTop);
        mPath.lineTo(mRight, mTop + center);
        mPath.lineTo(mRight - center, mBottom);
        mPath.lineTo(mLeft, mBottom);
        mPath.lineTo(mLeft, mTop);
        canvas.drawPath(mPath, mPaint);
        // Called after the shape is drawn, so the text sits on top of it.
        super.onDraw(canvas);
    }

    /**
     * 设置背景颜色
     *
     * @param color
     */
    private void setPaintColor(String color) {
        // Color.parseColor throws IllegalArgumentException for an unrecognised string; invalidate
        // then redraws the view with the new fill.
        mPaint.setColor(Color.parseColor(color));
        invalidate();
    }
}
