/*
 * Builds a clip path for a rounded or circular view from its XML attributes and padding, then
 * paints that path onto the view's canvas with Porter-Duff modes to mask the content and,
 * optionally, draw a border. Calls must come in order: initAttrs allocates the rect, path, region
 * and paint, onSizeChanged records the size and rebuilds the path, and onClipDraw paints with that
 * path. The radii array, mClipPath and mPaint are shared state reused across every refresh and
 * draw.
 */
package com.dianping.bizcomponent.widgets.container.roundgroup;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

/**
 * Assistant object for auto corner layout implementations. like clip & stroke ...
 */
public class BizRoundedCornerLayoutHelper {

    /** Radius of each corner in px, two values per corner */
    public float[] radii = new float[8];

    /**
     * Set to the same starting value as mStrokeColor and not changed again here.
     */
    public int mDefaultStrokeColor;
    public int mStrokeWidth;
    public RectF mLayer;
    public Region mAreaRegion;
    public Path mClipPath;
    /** The stroke color, white if no stroke color is specified */
    public int mStrokeColor;

    public boolean mClipBackground;
    public boolean mRoundAsCircle = false;

    public Paint mPaint;
    /**
     * Offset in px for the two extra path points placed outside the view, at (-10,-10) and
     * (w+10,h+10) with the default.
     */
    public int mEdgeFix = 10;

    public ColorStateList mStrokeColorStateList;

    static {
        b.a("ed0d13ab7146154fbbd2e48b4df3d852");
    }

    public void initAttrs(Context context, AttributeSet attrs) {
        // TypedArray indices follow this array's order, so the reads below use positions 0 to 8;
        // reordering these entries means changing every index.
        int[] attrIds = new int[]{
                R.attr.round_as_circle,
                R.attr.round_corner,
                R.attr.round_corner_bottom_left,
                R.attr.round_corner_bottom_right,
                R.attr.round_corner_clip_background,
                R.attr.round_corner_stroke_color,
                R.attr.round_corner_stroke_width,
                R.attr.round_corner_top_left,
                R.attr.round_corner_top_right,
        };
        TypedArray ta = context.obtainStyledAttributes(attrs,
                attrIds);

        // Index 0 is round_as_circle and index 5 is the stroke color list; without a color list
        // the stroke falls back to white.
        mRoundAsCircle = ta.getBoolean(0, false);
        mStrokeColorStateList = ta.getColorStateList(5);

        if (mStrokeColorStateList != null) {
            mStrokeColor = mStrokeColorStateList.getDefaultColor();
            mDefaultStrokeColor = mStrokeColorStateList.getDefaultColor();
        } else {
            mStrokeColor = Color.WHITE;
            mDefaultStrokeColor = Color.WHITE;
        }


        mStrokeWidth = ta.getDimensionPixelSize(6, 0);

        mClipBackground = ta.getBoolean(4, false);

        // Index 1, round_corner, is the fallback for each corner: with round_corner 8px and only
        // top_left 16px set, top-left becomes 16 and the other three 8.
        int defaultRadii = ta.getDimensionPixelSize(1, 0);//defaultRadii
        int radii_top_left = ta.getDimensionPixelSize(7, defaultRadii);//radii_top_left
        int radii_top_right = ta.getDimensionPixelSize(8, defaultRadii);//radii_top_right
        int radii_bottom_left = ta.getDimensionPixelSize(2, defaultRadii);//radii_bottom_left
        int radii_bottom_right = ta.getDimensionPixelSize(3, defaultRadii);//radii_bottom_right
        // Every attribute is read before the TypedArray is recycled.
        ta.recycle();

        // Path.addRoundRect wants x,y pairs in the order top-left, top-right, bottom-right,
        // bottom-left, so bottom-right fills slots 4 and 5 and bottom-left fills 6 and 7.
        radii[0] = radii[1] = radii_top_left;
        radii[2] = radii[3] = radii_top_right;
        radii[4] = radii[5] = radii_bottom_right;
        radii[6] = radii[7] = radii_bottom_left;

        mLayer = new RectF();
        mClipPath = new Path();
        mAreaRegion = new Region();

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        mPaint.setAntiAlias(true);
    }

    public void onSizeChanged(View view, int w, int h) {
        // mLayer holds the full view size; refreshRegion reads it, so the size must be set first.
        mLayer.set(0, 0, w, h);
        refreshRegion(view);
    }

    /**
     * When layer size changed, we must refresh the area region. If not, view will draw at the old area.
     * @param view target view
     */
    public void refreshRegion(View view) {
        int w = (int) mLayer.width();
        int h = (int) mLayer.height();

        // The shape is inset by the view's padding on each side.
        RectF rectF = new RectF();
        rectF.left = view.getPaddingLeft();
        rectF.top = view.getPaddingTop();
        rectF.right = w - view.getPaddingRight();
        rectF.bottom = h - view.getPaddingBottom();

        mClipPath.reset();
        if (mRoundAsCircle) {
            float distance;
            // The circle radius is half the smaller inner side, so a 200x100 inner rect gives
            // radius 50; the center uses the full w/2,h/2 with integer division, not the padded
            // rect's center.
            if (rectF.width() >= rectF.height()) {
                distance = rectF.height();
            } else {
                distance = rectF.width();
            }

            distance = distance / 2;
            PointF center = new PointF(w / 2, h / 2);
            mClipPath.addCircle(center.x, center.y, distance, Path.Direction.CW);
        } else {
            mClipPath.addRoundRect(rectF, radii, Path.Direction.CW);
        }
        //preventive treatment
        mClipPath.moveTo(-mEdgeFix, -mEdgeFix);
        // Both calls only start new contours with no segments, so they add points outside the view
        // but draw nothing.
        mClipPath.moveTo(w + mEdgeFix, h + mEdgeFix);

        // The region is limited to the padded rect, so mAreaRegion ends up as the part of the clip
        // path that lies inside it.
        Region region = new Region(
                (int) rectF.left,
                (int) rectF.top,
                (int) rectF.right,
                (int) rectF.bottom);
        mAreaRegion.setPath(mClipPath, region);
    }

    public void onClipDraw(Canvas canvas) {
        // With a stroke, DST_OUT first erases a band centered on the path at twice the width, then
        // SRC_OVER paints the stroke color over the same band at the same width.
        if (mStrokeWidth > 0) {
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(mStrokeWidth * 2);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(mClipPath, mPaint);

            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            mPaint.setColor(mStrokeColor);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(mClipPath, mPaint);
        }

        // DST_IN with an opaque fill keeps existing pixels only where the path covers them, which
        // clears everything outside the rounded shape.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mClipPath, mPaint);
    }

}
