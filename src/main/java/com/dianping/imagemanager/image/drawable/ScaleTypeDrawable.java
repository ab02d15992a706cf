/*
 * Fits a wrapped drawable into its own bounds according to a scale type. It does this either by
 * giving the child the full bounds, or by keeping the child at its intrinsic size and applying a
 * transform. configureBounds makes that choice and stores the transform in mDrawMatrix, where null
 * means none. draw applies mDrawMatrix after clipping to the bounds. configureBounds reruns when
 * the bounds, scale type, custom matrix or current drawable change, and draw also reruns it if the
 * child's intrinsic size has changed.
 */
package com.dianping.imagemanager.image.drawable;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ForwardingDrawable;
import com.meituan.android.paladin.b;

/**
 * Drawable that automatically scales/translates/rotates the underlying drawable.
 */

public class ScaleTypeDrawable extends ForwardingDrawable {
    ScalingUtils.ScaleType mScaleType;
    Object mScaleTypeState;
    int mUnderlyingWidth = 0;
    /**
     * Intrinsic size seen by the last configureBounds run, compared in
     * configureBoundsIfUnderlyingChanged.
     */
    int mUnderlyingHeight = 0;
    /**
     * Refers to mMatrix or mTempMatrix, or is null; it is the same object, not a copy.
     */
    Matrix mDrawMatrix;

    private Matrix mTempMatrix = new Matrix();
    private Matrix mMatrix = new Matrix();

    static {
        b.a("54173e6124d69a252d3bafefc2e21eae");
    }

    public ScaleTypeDrawable(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        super(drawable);
        mScaleType = scaleType;
    }

    @Override
    public Drawable setCurrent(Drawable current) {
        Drawable previous = super.setCurrent(current);
        configureBounds();
        return previous;
    }

    public ScalingUtils.ScaleType getScaleType() {
        return mScaleType;
    }

    public void setScaleType(ScalingUtils.ScaleType scaleType) {
        if (mScaleType == scaleType) {
            return;
        }
        mScaleType = scaleType;
        mScaleTypeState = null;
        configureBounds();
        invalidateSelf();
    }

    /**
     * Returns the internal object, so changes to it reach drawing under the MATRIX scale type,
     * where mDrawMatrix refers to it.
     */
    public Matrix getMatrix() {
        return mMatrix;
    }

    public void setMatrix(Matrix matrix) {
        mMatrix.set(matrix);
        configureBounds();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        configureBoundsIfUnderlyingChanged();
        if (mDrawMatrix != null) {
            int saveCount = canvas.save();
            // Clipping keeps a scaled-up child inside the bounds; restoring to the saved count
            // undoes both the clip and the transform.
            canvas.clipRect(getBounds());
            canvas.concat(mDrawMatrix);
            super.draw(canvas);
            canvas.restoreToCount(saveCount);
        } else {
            super.draw(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        configureBounds();
    }

    protected void configureBoundsIfUnderlyingChanged() {
        boolean sizeChanged = mUnderlyingWidth != getCurrent().getIntrinsicWidth()
                || mUnderlyingHeight != getCurrent().getIntrinsicHeight();
        // A non-positive cached size forces a rerun on every draw, so a child that gains an
        // intrinsic size later still gets laid out.
        if (sizeChanged || mUnderlyingWidth <= 0 || mUnderlyingHeight <= 0) {
            configureBounds();
        }
    }

    void configureBounds () {
        Drawable current = getCurrent();
        Rect bounds = getBounds();
        int viewWidth = bounds.width();
        int viewHeight = bounds.height();
        int intrinsicWidth = current.getIntrinsicWidth();
        int intrinsicHeight = current.getIntrinsicHeight();

        mUnderlyingWidth = intrinsicWidth;
        mUnderlyingHeight = intrinsicHeight;

        // A child without an intrinsic size just fills the bounds with no transform.
        if (intrinsicWidth <= 0 || intrinsicHeight <= 0) {
            current.setBounds(bounds);
            mDrawMatrix = null;
            return;
        }
        // Checked before the equal-size shortcut, so the caller's matrix applies even when the
        // sizes match.
        if (mScaleType == ScalingUtils.ScaleType.MATRIX) {
            current.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            mDrawMatrix = mMatrix;
            return;
        }
        // An exact fit, such as 100 by 50 in 100 by 50 bounds, needs no transform whatever the
        // scale type.
        if (intrinsicWidth == viewWidth && intrinsicHeight == viewHeight) {
            current.setBounds(bounds);
            mDrawMatrix = null;
            return;
        }
        if (mScaleType == ScalingUtils.ScaleType.FIT_XY) {
            current.setBounds(bounds);
            mDrawMatrix = null;
            return;
        }

        // Other scale types keep the child at its intrinsic size and have the scale type fill
        // mTempMatrix with the mapping into the bounds.
        current.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
        mScaleType.getTransform(mTempMatrix, bounds, intrinsicWidth, intrinsicHeight);
        mDrawMatrix = mTempMatrix;
    }

    public Matrix getDrawMatrix() {
        return mDrawMatrix;
    }
}
