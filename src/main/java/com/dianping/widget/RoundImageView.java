/*
 * Clips the image drawing to a rounded rectangle with a separate radius for each corner. The radii
 * are read from attributes with a default of 20, and negatives are raised to 0. onLayout stores
 * the view size, which onDraw uses to build the clip path from straight edges and quadratic corner
 * curves. When the size cannot fit the radii, the image is drawn without clipping.
 */
package com.dianping.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

/**
 * 圆角Imageview
 */
public class RoundImageView extends AppCompatImageView {
    static {
        b.a("6afb75fe45aff54f32374dd4ccac0f61");
    }

    float width, height;
    int topLeftRadius = 20;
    int topRightRadius = 20;
    int bottomLeftRadius = 20;
    int bottomRightRadisu = 20;

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // canvas.clipPath is not supported with hardware acceleration before API 18, so older
        // devices draw this view in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // The getInt indices follow this array's order: 0 bottom-left, 1 bottom-right, 2 top-left,
        // 3 top-right. Values are taken as pixels, with no density scaling.
        TypedArray a = getContext().obtainStyledAttributes(attrs, new int[]{R.attr.bottomLeftRadius, R.attr.bottomRightRadisu, R.attr.topLeftRadius, R.attr.topRightRadius});
        topLeftRadius = a.getInt(2, 20);
        topRightRadius = a.getInt(3, 20);
        bottomLeftRadius = a.getInt(0, 20);
        bottomRightRadisu = a.getInt(1, 20);

        if (topLeftRadius < 0) {
            topLeftRadius = 0;
        }
        if (topRightRadius < 0) {
            topRightRadius = 0;
        }
        if (bottomLeftRadius < 0) {
            bottomLeftRadius = 0;
        }
        if (bottomRightRadisu < 0) {
            bottomRightRadisu = 0;
        }
        a.recycle();
    }

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Until the first layout these stay 0, so the size check in onDraw fails and the image
        // draws unclipped.
        width = getWidth();
        height = getHeight();
    }

    public int getTopLeftRadius() {
        return topLeftRadius;
    }

    public int getTopRightRadius() {
        return topRightRadius;
    }

    public int getBottomLeftRadius() {
        return bottomLeftRadius;
    }

    public int getBottomRightRadisu() {
        return bottomRightRadisu;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each side must exceed the sum of any two radii that could meet along it, including
        // diagonal pairs. With the default radii of 20, a 40 x 100 view fails because 40 is not
        // greater than 40, and it is drawn with square corners.
        if (!(width > topLeftRadius + topRightRadius && width > topLeftRadius + bottomRightRadisu && width > bottomLeftRadius + topRightRadius && width > bottomLeftRadius + bottomRightRadisu &&
                height > topLeftRadius + bottomLeftRadius && height > topLeftRadius + bottomRightRadisu && height > topRightRadius + bottomLeftRadius && height > topRightRadius + bottomRightRadisu)) {
            super.onDraw(canvas);
            return;
        }

        Path path = new Path();
        path.moveTo(topLeftRadius, 0);
        path.lineTo(width - topRightRadius, 0);
        // Using the true corner as the control point bends each corner into a curve close to a
        // quarter circle of that radius.
        path.quadTo(width, 0, width, topRightRadius);
        path.lineTo(width, height - bottomRightRadisu);
        path.quadTo(width, height, width - bottomRightRadisu, height);
        path.lineTo(bottomLeftRadius, height);
        path.quadTo(0, height, 0, height - bottomLeftRadius);
        path.lineTo(0, topLeftRadius);
        path.quadTo(0, 0, topLeftRadius, 0);
        canvas.clipPath(path);

        super.onDraw(canvas);
    }

    /**
     * Negative values are clamped to 0 as in the constructor; the new radii apply from the next
     * onDraw.
     */
    public void setCornerRadius(int topLeftRadius, int topRightRadius, int bottomLeftRadius, int bottomRightRadisu) {
        this.topLeftRadius = topLeftRadius;
        this.topRightRadius = topRightRadius;
        this.bottomLeftRadius = bottomLeftRadius;
        this.bottomRightRadisu = bottomRightRadisu;

        if (this.topLeftRadius < 0) {
            this.topLeftRadius = 0;
        }
        if (this.topRightRadius < 0) {
            this.topRightRadius = 0;
        }
        if (this.bottomLeftRadius < 0) {
            this.bottomLeftRadius = 0;
        }
        if (this.bottomRightRadisu < 0) {
            this.bottomRightRadisu = 0;
        }
    }
}
