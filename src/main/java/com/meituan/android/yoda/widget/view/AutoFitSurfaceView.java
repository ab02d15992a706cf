/*
 * SurfaceView that shrinks its measured size to the largest size with a requested aspect ratio
 * that fits the space offered by its parent.
 */
package com.meituan.android.yoda.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.meituan.android.paladin.PaladinResources;

public class AutoFitSurfaceView extends SurfaceView {

    private int aspectWidth = 0;
    private int aspectHeight = 0;

    static {
        PaladinResources.register("4a67f623e6e64543ba4b91dbce5b4590");
    }

    public AutoFitSurfaceView(Context context) {
        this(context, null);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Zero for either side turns the ratio off and the view fills the offered size; negative
     * values throw, and requestLayout makes the new ratio take effect on the next measure.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        aspectWidth = width;
        aspectHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectWidth == 0 || aspectHeight == 0) {
            setMeasuredDimension(originalWidth, originalHeight);
        } else {
            // Integer arithmetic truncates. Example with 1080x1920 offered and a 3:4 ratio:
            // 1920*3/4 = 1440 exceeds 1080, so width limits and the result is 1080 x 1080*4/3 =
            // 1440.
            if (originalWidth < originalHeight * aspectWidth / aspectHeight) {
                setMeasuredDimension(originalWidth, originalWidth * aspectHeight / aspectWidth);
            } else {
                setMeasuredDimension(originalHeight * aspectWidth / aspectHeight, originalHeight);
            }
        }
    }

}
