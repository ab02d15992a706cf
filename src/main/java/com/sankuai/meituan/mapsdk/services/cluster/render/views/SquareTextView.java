/*
 * Measures a text view as a square whose side is the larger of its measured width and height, and
 * shifts drawing so the content sits centred in that square. onMeasure records the size gap in the
 * shorter direction, and draw turns half of that gap into a canvas translation before the normal
 * text drawing runs.
 */
package com.sankuai.meituan.mapsdk.services.cluster.render.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meituan.android.paladin.b;

/**
 * 正方形文字label
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class SquareTextView extends TextView {

    private int verticalOffset = 0;

    private int horizontalOffset = 0;

    static {
        b.a("bdac07fe90528bc721223267b9abaac4");
    }

    public SquareTextView(Context context) {
        super(context);
    }

    public SquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Example: a measured size of 80x50 gives a side of 80 with verticalOffset 30 and
        // horizontalOffset 0; equal sides take the else branch and leave both offsets 0.
        int val = Math.max(width, height);

        if (width > height) {
            verticalOffset = width - height;
            horizontalOffset = 0;
        } else {
            horizontalOffset = height - width;
            verticalOffset = 0;
        }
        setMeasuredDimension(val, val);
    }

    @Override
    public void draw(Canvas canvas) {
        // Integer division drops an odd remainder, so a 31-pixel gap shifts the content by 15
        // pixels.
        canvas.translate(horizontalOffset / 2, verticalOffset / 2);
        super.draw(canvas);
    }
}
