/*
 * Draws a debug overlay of fill flags: each pixel column with flag 1 gets a 10-pixel green
 * vertical tick along the top edge of the bounds, and each row with flag 1 a 10-pixel green
 * horizontal tick down the left edge, with black ticks for other values. set supplies the arrays
 * and bounds and requests layout, and onMeasure then sizes the view to reach the bounds' right and
 * bottom edges. setFmpTime only stores its value.
 */
package com.meituan.android.fmp.utils.test;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.meituan.android.paladin.b;

public class FillRateView extends ViewGroup {

    private Paint filledPaint = new Paint();
    private Paint emptyPaint = new Paint();
    /**
     * One entry per pixel column, starting at bounds.left; only the value 1 counts as filled, and
     * any other byte draws black.
     */
    private byte[] columnFills;
    /**
     * One entry per pixel row, starting at bounds.top, with the same 1-means-filled rule.
     */
    private byte[] rowFills;

    private Rect bounds;
    private long fmpTime;

    static {
        b.a("70b12f9dfd4ae3f75613e4bde54e3f7c");
    }

    public FillRateView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public void set(byte[] columnFills, byte[] rowFills, Rect bounds) {
        this.bounds = bounds;
        this.columnFills = columnFills;
        this.rowFills = rowFills;
        requestLayout();
    }

    public void setFmpTime(long fmpTime) {
        this.fmpTime = fmpTime;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (bounds == null) {
            return;
        }
        // Uses the right and bottom coordinates rather than width and height, so that a view
        // placed at the origin extends to cover the bounds; bounds (20,40,300,500) gives a 300x500
        // measurement.
        setMeasuredDimension(bounds.right, bounds.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until set has supplied both arrays.
        if (rowFills == null || columnFills == null) {
            return;
        }
        filledPaint.setColor(getResources().getColor(android.R.color.holo_green_light));
        emptyPaint.setColor(getResources().getColor(android.R.color.black));

        for (int i = 0; i < columnFills.length; i++) {
            if (columnFills[i] == 1) {
                // Column i maps to x = bounds.left + i; with left 20 and top 40, columnFills[3] ==
                // 1 draws green from (23,40) to (23,50).
                canvas.drawLine(bounds.left + i, bounds.top, bounds.left + i, bounds.top + 10, filledPaint);
            } else {
                canvas.drawLine(bounds.left + i, bounds.top, bounds.left + i, bounds.top + 10, emptyPaint);
            }
        }

        for (int i = 0; i < rowFills.length; i++) {
            if (rowFills[i] == 1) {
                // Row i maps to y = bounds.top + i, drawn from bounds.left to 10 pixels right of
                // it.
                canvas.drawLine(bounds.left, bounds.top + i, bounds.left + 10, bounds.top + i, filledPaint);
            } else {
                canvas.drawLine(bounds.left, bounds.top + i, bounds.left + 10, bounds.top + i, emptyPaint);
            }
        }
    }
}
