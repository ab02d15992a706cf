/*
 * Draws one straight stroke across the view, horizontally along the top edge or vertically down
 * the left edge, dashed with an interval pattern from XML attributes or setters. Each onDraw
 * builds a new Paint and Path; the horizontal case takes its length and thickness from sizes
 * cached on first non-zero read or set explicitly.
 */
package com.dianping.picassocommonmodules.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class DashLineView extends View {

    private float[] dashIntervals;
    /**
     * Zero means not yet known, so the getters fall back to the view's current size and keep the
     * first non-zero value they read.
     */
    private int cachedLineWidth;
    private int cachedLineHeight;

    public int orientation;
    public int dashColor;

    static {
        b.a("92d58ca1b3e3917de3398b0499074dfa");
    }

    public DashLineView(Context context) {
        super(context);
        this.cachedLineWidth = 0;
        this.cachedLineHeight = 0;
        this.orientation = 0;
        this.dashColor = 0;
    }

    public DashLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.cachedLineWidth = 0;
        this.cachedLineHeight = 0;
        this.orientation = 0;
        this.dashColor = 0;
        // Styled values are read by their position in this array: index 0 is colour, 1 gap, 2
        // orientation, 3 second gap, 4 second width and 5 width. Each length defaults to 6, so the
        // default pattern has four entries.
        TypedArray attributes = this.getContext().obtainStyledAttributes(attrs, new int[]{R.attr.dashColor, R.attr.dashGap, R.attr.dashOrientation, R.attr.dashSecondGap, R.attr.dashSecondWidth, R.attr.dashWidth});
        this.orientation = attributes.getInteger(2, 0);
        this.dashColor = attributes.getColor(0, -592138);
        float dashGap = attributes.getDimension(1, 6.0f);
        float dashSecondGap = attributes.getDimension(3, 6.0f);
        this.setDashEffectParams(attributes.getDimension(5, 6.0f), dashGap, attributes.getDimension(4, 6.0f), dashSecondGap);
        attributes.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(this.dashColor);
        Path mPath = new Path();
        mPath.moveTo(0.0f, 0.0f);
        // Only 0 and 1 draw a line; any other orientation leaves the path at its start point.
        if (this.orientation == 0) {
            mPaint.setStrokeWidth(this.getLineHeight());
            mPath.lineTo(this.getLineWidth(), 0.0f);
        } else if (1 == this.orientation) {
            // The vertical branch reads the live view size and ignores the cached width and
            // height.
            mPaint.setStrokeWidth(this.getWidth());
            mPath.lineTo(0.0f, this.getHeight());
        }
        mPaint.setPathEffect((this.dashIntervals == null || this.dashIntervals.length < 2) ? null : new DashPathEffect(this.dashIntervals, 0.0f));
        canvas.drawPath(mPath, mPaint);
    }

    private int getLineWidth() {
        if (this.cachedLineWidth == 0) {
            this.cachedLineWidth = this.getWidth();
        }
        return this.cachedLineWidth;
    }

    private int getLineHeight() {
        if (this.cachedLineHeight == 0) {
            this.cachedLineHeight = this.getHeight();
        }
        return this.cachedLineHeight;
    }

    public void setWidth(final int width) {
        this.cachedLineWidth = width;
    }

    public void setHeight(final int height) {
        this.cachedLineHeight = height;
    }

    public void setDashEffectParams(final float[] args) {
        this.dashIntervals = args;
    }

    /**
     * A zero second width yields a two-entry pattern, e.g. (4, 2, 0, 0) gives {4, 2}: a 4 px dash
     * then a 2 px gap, repeating.
     */
    public void setDashEffectParams(final float dashWidth, final float dashGap, final float dashSecondWidth, final float dashSecondGap) {
        if (dashSecondWidth == 0.0f) {
            this.dashIntervals = new float[] { dashWidth, dashGap };
        } else {
            this.dashIntervals = new float[] { dashWidth, dashGap, dashSecondWidth, dashSecondGap };
        }
    }
}
