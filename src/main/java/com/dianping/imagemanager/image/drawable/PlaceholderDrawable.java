/*
 * Paints a background color behind the wrapped drawable and can shape the result into a circle or
 * a rectangle with some corners rounded. Shaped drawing never draws the wrapped drawable directly.
 * Instead, buildPaint turns it into a bitmap shader whose local matrix combines the inherited
 * mDrawMatrix with a density correction, and the shape is filled with that shader. The shader is
 * rebuilt only while bitmapShaderDirty is set, and setCurrent sets that flag when the wrapped
 * drawable is swapped. With neither a circle nor rounded corners, draw paints a background
 * rectangle and then falls back to the inherited scale-type drawing.
 */
package com.dianping.imagemanager.image.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dianping.imagemanager.utils.RoundedUtils;
import com.meituan.android.paladin.b;

import java.util.HashSet;
import java.util.Set;

/**
 * Placeholder drawable with a background color, drawn as a circle or with rounded corners.
 */

public class PlaceholderDrawable extends ScaleTypeDrawable {
    /**
     * Fills shapes with the bitmap through bitmapShader. buildPaint creates it on the first shaped
     * draw, so it stays null while only plain rectangles are drawn.
     */
    private Paint bitmapPaint;
    private BitmapShader bitmapShader;

    //corner itself can be drawn independently except for the rounded bitmap

    protected Paint placeholderBackgroundPaint;
    /**
     * Kept so setBackgroundColor can derive isTransparent from it; the paint holds its own copy of
     * the color.
     */
    private int placeholderBackgroundColor = DEFAULT_PLACEHOLDER_BACKGROUND_COLOR;
    private static final int DEFAULT_PLACEHOLDER_BACKGROUND_COLOR = 0xfff0f0f0;
    /**
     * True only when the color equals Color.TRANSPARENT (0). Every background fill in draw is
     * skipped then, while other low-alpha colors are still painted.
     */
    boolean isTransparent = false;

    private boolean mCircle = false;
    private float mCornerRadius = 0;
    /**
     * Flags indexed by the TOP_LEFT to BOTTOM_RIGHT constants below. All corners share the single
     * radius mCornerRadius, and these flags only choose which corners use it.
     */
    private final boolean[] mCornersRounded = {false, false, false, false};
    private static int TOP_LEFT = 0;
    private static int TOP_RIGHT = 1;
    private static int BOTTOM_LEFT = 2;
    private static int BOTTOM_RIGHT = 3;

    /**
     * Starts true so the first shaped draw builds the shader. bitmapScaleX and bitmapScaleY cache
     * the density correction between rebuilds.
     */
    private boolean bitmapShaderDirty = true;
    private float bitmapScaleX = 1.0f;
    private float bitmapScaleY = 1.0f;

    RectF boundRectF = new RectF();
    RectF backgroundBoundRectF = new RectF();
    private RectF mSquareCornersRect = new RectF();

    static {
        b.a("c142ea647432970485afe2d31d46d3ac");
    }

    public PlaceholderDrawable(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        super(drawable, scaleType);
        initBackgroundPaint();
    }

    private void initBackgroundPaint() {
        if (placeholderBackgroundPaint == null) {
            placeholderBackgroundPaint = new Paint();
            placeholderBackgroundPaint.setColor(placeholderBackgroundColor);
            placeholderBackgroundPaint.setAntiAlias(true);
        }
    }

    public void setBackgroundColor(int placeholderBackgroundColor) {
        this.placeholderBackgroundColor = placeholderBackgroundColor;
        isTransparent = this.placeholderBackgroundColor == Color.TRANSPARENT;
        placeholderBackgroundPaint.setColor(this.placeholderBackgroundColor);
        placeholderBackgroundPaint.setAntiAlias(true);
        invalidateSelf();
    }

    public void setCircle(boolean isCircle) {
        mCircle = isCircle;
        invalidateSelf();
    }

    public void setCornerRadius(float cornerRadius) {
        setCornerRadius(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
    }

    /**
     * Accepts zeros mixed with one shared positive value. For example, (8, 8, 0, 0) leaves {8}
     * once 0 is removed, so the radius becomes 8 with only the top corners flagged. (8, 4, 0, 0)
     * leaves two values and throws. All zeros give a radius of 0.
     */
    public void setCornerRadius(float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        Set<Float> radiusSet = new HashSet<>(4);
        radiusSet.add(topLeftRadius);
        radiusSet.add(topRightRadius);
        radiusSet.add(bottomRightRadius);
        radiusSet.add(bottomLeftRadius);
        radiusSet.remove((float) 0);
        if (radiusSet.size() > 1) {
            throw new IllegalArgumentException("Multiple nonzero corner radii not yet supported.");
        }
        if (!radiusSet.isEmpty()) {
            float cornerRadius = radiusSet.iterator().next();
            // Only the single surviving nonzero value is checked, so a negative, infinite or NaN
            // radius is rejected here.
            if (Float.isInfinite(cornerRadius) || Float.isNaN(cornerRadius) || cornerRadius < 0) {
                throw new IllegalArgumentException("Invalid radius value: " + cornerRadius);
            }
            mCornerRadius = cornerRadius;
        } else {
            mCornerRadius = 0;
        }
        // Flags come from each argument rather than from the set, so a zero corner stays square
        // while the others use the shared radius.
        mCornersRounded[TOP_LEFT] = topLeftRadius > 0;
        mCornersRounded[TOP_RIGHT] = topRightRadius > 0;
        mCornersRounded[BOTTOM_RIGHT] = bottomRightRadius > 0;
        mCornersRounded[BOTTOM_LEFT] = bottomLeftRadius > 0;
    }

    /**
     * Changes only which corners are rounded; the radius stays whatever setCornerRadius last
     * stored.
     */
    public void setCorner(boolean topLeft, boolean topRight, boolean bottomRight, boolean bottomLeft) {
        mCornersRounded[TOP_LEFT] = topLeft;
        mCornersRounded[TOP_RIGHT] = topRight;
        mCornersRounded[BOTTOM_RIGHT] = bottomRight;
        mCornersRounded[BOTTOM_LEFT] = bottomLeft;
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
        // Guards against a null paint in case setAlpha runs before the constructor reaches
        // initBackgroundPaint, for instance during the superclass constructor.
        initBackgroundPaint();
        placeholderBackgroundPaint.setAlpha(alpha);
    }

    @Override
    public void draw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        // Recomputes mDrawMatrix first, because buildPaint copies it into the shader's local
        // matrix.
        configureBoundsIfUnderlyingChanged();

        if (mCircle) {
            buildPaint();

            boundRectF.set(getBounds());
            backgroundBoundRectF.set(getBounds());
            // The background is drawn one pixel inside the bounds on every side, so it lies within
            // the full-size bitmap shape painted over it.
            backgroundBoundRectF.inset(1, 1);

            int wrapPoint = canvas.save();

            if (!isTransparent) {
                // The circle is centered in the bounds, with a radius of half what
                // RoundedUtils.getMinSideLength returns for the rectangle.
                canvas.drawCircle(backgroundBoundRectF.centerX(), backgroundBoundRectF.centerY(), RoundedUtils.getMinSideLength(backgroundBoundRectF) / 2, placeholderBackgroundPaint);
            }
            canvas.drawCircle(boundRectF.centerX(), boundRectF.centerY(), RoundedUtils.getMinSideLength(boundRectF) / 2, bitmapPaint);

            canvas.restoreToCount(wrapPoint);
        } else if (RoundedUtils.needDrawCorners(mCornerRadius, mCornersRounded)) {
            buildPaint();

            boundRectF.set(getBounds());
            backgroundBoundRectF.set(getBounds());
            backgroundBoundRectF.inset(1, 1);

            int wrapPoint = canvas.save();

            //need testing antialias effect
            if (!isTransparent) {
                canvas.drawRoundRect(backgroundBoundRectF, mCornerRadius, mCornerRadius, placeholderBackgroundPaint);
            }
            // drawRoundRect rounds all four corners, so the corners whose flag is off are squared
            // again right after.
            canvas.drawRoundRect(boundRectF, mCornerRadius, mCornerRadius, bitmapPaint);

            redrawBitmapForSquareCorners(canvas, boundRectF, bitmapPaint);

            canvas.restoreToCount(wrapPoint);

        } else {
            // Plain path: the background covers the full bounds, then the drawable is drawn as
            // ScaleTypeDrawable.draw does, clipped and transformed by mDrawMatrix when it is set.
            if (!isTransparent) {
                canvas.drawRect(getBounds(), placeholderBackgroundPaint);
            }
            if (mDrawMatrix != null) {
                int saveCount = canvas.save();
                canvas.clipRect(getBounds());
                canvas.concat(mDrawMatrix);

                getDrawable().draw(canvas);
                canvas.restoreToCount(saveCount);
            } else {
                getDrawable().draw(canvas);
            }
        }
    }

    /**
     * Paints a radius-by-radius square over each unflagged corner, background first and then the
     * bitmap shader, which restores a square corner. For example, bounds (0, 0, 100, 80) with
     * radius 10 and only top-left unflagged fill (0, 0, 10, 10). Returns early when every corner
     * is flagged, or when the radius is 0 and nothing was rounded.
     */
    private void redrawBitmapForSquareCorners(Canvas canvas, RectF rectF, Paint paint) {
        if (RoundedUtils.all(mCornersRounded)) {
            return;
        }
        if (mCornerRadius == 0) {
            return;
        }
        float left = rectF.left;
        float top = rectF.top;
        float right = left + rectF.width();
        float bottom = top + rectF.height();
        float radius = mCornerRadius;

        if (!mCornersRounded[TOP_LEFT]) {
            mSquareCornersRect.set(left, top, left + radius, top + radius);
            if (!isTransparent) {
                canvas.drawRect(mSquareCornersRect, placeholderBackgroundPaint);
            }
            // Uses the same paint as the rounded shape, so the shader's local matrix lines this
            // patch up with the rest of the image.
            canvas.drawRect(mSquareCornersRect, paint);
        }
        if (!mCornersRounded[TOP_RIGHT]) {
            mSquareCornersRect.set(right - radius, top, right, top + radius);
            if (!isTransparent) {
                canvas.drawRect(mSquareCornersRect, placeholderBackgroundPaint);
            }
            canvas.drawRect(mSquareCornersRect, paint);
        }
        if (!mCornersRounded[BOTTOM_RIGHT]) {
            mSquareCornersRect.set(right - radius, bottom - radius, right, bottom);
            if (!isTransparent) {
                canvas.drawRect(mSquareCornersRect, placeholderBackgroundPaint);
            }
            canvas.drawRect(mSquareCornersRect, paint);
        }
        if (!mCornersRounded[BOTTOM_LEFT]) {
            mSquareCornersRect.set(left, bottom - radius, left + radius, bottom);
            if (!isTransparent) {
                canvas.drawRect(mSquareCornersRect, placeholderBackgroundPaint);
            }
            canvas.drawRect(mSquareCornersRect, paint);
        }
    }

    @Override
    public Drawable setCurrent(Drawable current) {
        // Compared before super.setCurrent replaces the current drawable; the flag is cleared only
        // by buildPaint.
        bitmapShaderDirty = bitmapShaderDirty || current != getCurrent();
        return super.setCurrent(current);
    }

    /**
     * Creates the shader paint lazily and, when the flag is dirty, converts the current drawable
     * into a bitmap with RoundedUtils.drawableToBitmap. For a BitmapDrawable, the shader is scaled
     * by intrinsic size over bitmap size. For example, intrinsic 200 by 100 over a 400 by 200
     * bitmap gives 0.5, which maps bitmap pixels onto the drawable's own coordinates.
     */
    private void buildPaint() {
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setStyle(Paint.Style.FILL);
            bitmapPaint.setDither(true);
        }
        float scaleX = bitmapScaleX;
        float scaleY = bitmapScaleY;
        if (bitmapShaderDirty) {
            scaleX = 1.0f;
            scaleY = 1.0f;
            Bitmap bitmap = RoundedUtils.drawableToBitmap(getDrawable());
            if (bitmap != null) {
                bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                bitmapPaint.setShader(bitmapShader);
                if (getDrawable() instanceof BitmapDrawable) {
                    // Guards the division, so a zero-sized bitmap keeps a scale of 1.
                    if (bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                        scaleX = (float) getDrawable().getIntrinsicWidth() * 1.0f / bitmap.getWidth();
                        scaleY = (float) getDrawable().getIntrinsicHeight() * 1.0f / bitmap.getHeight();
                    }
                }
            }
            // Stored even when no bitmap was produced, so later draws reuse a scale of 1 until the
            // drawable changes again.
            bitmapScaleX = scaleX;
            bitmapScaleY = scaleY;
            bitmapShaderDirty = false;
        }
        // The local matrix is rebuilt on every call because mDrawMatrix can change with the bounds
        // while the shader is not dirty. preScale applies the density scale before the scale-type
        // transform.
        if (mDrawMatrix != null) {
            Matrix matrix = new Matrix();
            matrix.set(mDrawMatrix);
            if (Float.compare(scaleX, 1.0f) != 0 || Float.compare(scaleY, 1.0f) != 0) {
                matrix.preScale(scaleX, scaleY);
            }
            bitmapShader.setLocalMatrix(matrix);
        } else if (Float.compare(scaleX, 1.0f) != 0 || Float.compare(scaleY, 1.0f) != 0) {
            Matrix matrix = new Matrix();
            matrix.preScale(scaleX, scaleY);
            bitmapShader.setLocalMatrix(matrix);
        }

    }
}
