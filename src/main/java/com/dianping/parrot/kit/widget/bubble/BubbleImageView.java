/*
 * Measures itself from the photo's proportions and ignores the parent's specs. The longer side
 * becomes 150 dp and the shorter side is scaled by the same factor, but raised to at least 60 dp.
 * Until setSize gives a positive size, the view is a 150 dp square. CENTER_CROP fills the box when
 * the 60 dp floor changes the proportions.
 */
package com.dianping.parrot.kit.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A photo in a chat bubble, sized to the photo's proportions within the bubble's bounds.
 */
public class BubbleImageView extends ImageView {

    private float photoWidth;
    private float photoHeight;

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setSize(float width, float height) {
        photoWidth = width;
        photoHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        float max = 150 * density;
        float min = 60 * density;
        if (photoWidth <= 0 || photoHeight <= 0) {
            setMeasuredDimension((int) max, (int) max);
            return;
        }
        // At density 2 with a 1000x250 photo: max is 300, scale is 0.3, width is 300, and the
        // height of 75 is raised to the minimum of 120.
        float scale = max / Math.max(photoWidth, photoHeight);
        int w = (int) Math.max(min, photoWidth * scale);
        int h = (int) Math.max(min, photoHeight * scale);
        setMeasuredDimension(w, h);
    }
}
