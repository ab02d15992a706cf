/*
 * Touches go to a ScaleGestureDetector and a GestureDetector. Pinch, double tap and scroll change
 * the shared fields scale, transX and transY, and each change ends in updateMatrix, which rebuilds
 * the image matrix from scratch. updateMatrix takes a base scale from the drawable, the view size
 * and the threshold rect or baseScaleType, then multiplies it by scale and shifts it by the
 * translation. It then clamps the position and writes the clamped offset back, so the translation
 * never runs past the reachable range. The view's own scale type stays MATRIX.
 */
package com.meituan.doraemon.api.component.imagepicker.widgets.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView the user can zoom (pinch, double tap) and pan. The scale stays between 1 and the
 * maximum scale; a threshold rect (the crop frame) keeps the image covering that rect. A single
 * tap is reported to the OnPhotoTapListener.
 */
public class PhotoView extends ImageView {
    private static final float MIN_SCALE = 1f;

    /**
     * Medium and maximum are multiples of the base fit, not of the drawable's own pixel size.
     */
    private float mediumScale = 1.75f;
    private float maximumScale = 3f;
    /**
     * The user's zoom relative to the base fit; 1 means exactly the base fit.
     */
    private float scale = MIN_SCALE;
    /**
     * Offset of the image from its centred position, in view pixels.
     */
    private float transX;
    private float transY;
    /**
     * Only CENTER_INSIDE changes the base scale; every other remembered type is fitted like
     * FIT_CENTER.
     */
    private ScaleType baseScaleType = ScaleType.FIT_CENTER;
    private Rect thresholdRect;
    private OnPhotoTapListener onPhotoTapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This calls the parent directly because the override below never forwards to it.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // getScaleFactor is the ratio since the last scale event, so multiplying adds up
                // the pinch; setScale clamps the product.
                setScale(scale * detector.getScaleFactor(), false);
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // The size check avoids dividing by zero before layout.
                if (onPhotoTapListener != null && getWidth() > 0 && getHeight() > 0) {
                    onPhotoTapListener.onPhotoTap(PhotoView.this, e.getX() / getWidth(), e.getY() / getHeight());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Double tap cycles through the zoom levels: with defaults 1 goes to 1.75, then 3,
                // then back to 1. A pinched scale of 2 goes straight to 3.
                setScale(scale < mediumScale ? mediumScale : scale < maximumScale ? maximumScale : MIN_SCALE, true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The distances are the previous position minus the current one, so subtracting
                // moves the image with the finger.
                transX -= distanceX;
                transY -= distanceY;
                updateMatrix();
                return true;
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // MATRIX requests are ignored and super is never called, so the view keeps drawing through
        // the image matrix.
        if (scaleType != ScaleType.MATRIX) {
            baseScaleType = scaleType;
            updateMatrix();
        }
    }

    public void setThresholdRect(Rect rect) {
        this.thresholdRect = rect;
        updateMatrix();
    }

    public void setMaximumScale(float maximumScale) {
        this.maximumScale = Math.max(MIN_SCALE, maximumScale);
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = Math.max(MIN_SCALE, mediumScale);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        this.onPhotoTapListener = listener;
    }

    /** Zooms about the view's centre; animate has no effect on where the zoom ends. */
    public void setScale(float newScale, boolean animate) {
        // Scaling transX and transY by the same ratio keeps the point under the view centre in
        // place. For example, going from 1 to 2 with transX 10 gives transX 20. scale is at least
        // 1, so the division never has a zero divisor.
        float clamped = Math.max(MIN_SCALE, Math.min(maximumScale, newScale));
        transX *= clamped / scale;
        transY *= clamped / scale;
        scale = clamped;
        updateMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true for every event keeps this view receiving the rest of each gesture.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new drawable starts centred, but the current zoom is kept.
        transX = 0;
        transY = 0;
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // Nothing is placed until the view is laid out and the drawable has an intrinsic size.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF bounds = thresholdRect != null ? new RectF(thresholdRect) : new RectF(0, 0, vw, vh);
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        float base;
        if (thresholdRect != null) {
            // With a threshold, the base makes the image cover the rect. For a 300x300 rect and a
            // 600x400 image, max(0.5, 0.75) = 0.75 gives a 450x300 image.
            base = Math.max(bounds.width() / dw, bounds.height() / dh);
        } else if (baseScaleType == ScaleType.CENTER_INSIDE) {
            // CENTER_INSIDE never enlarges: a 100x100 drawable in a 400x400 view gets base 1.
            base = Math.min(1f, Math.min(vw / dw, vh / dh));
        } else {
            // Fit: the smaller ratio makes the whole image fit inside the view.
            base = Math.min(vw / dw, vh / dh);
        }
        float s = base * scale;
        float w = dw * s;
        float h = dh * s;
        float left = (vw - w) / 2 + transX;
        float top = (vh - h) / 2 + transY;
        // Keep the image over the bounds where it is larger than them, centred where it is not.
        left = w >= bounds.width() ? Math.min(bounds.left, Math.max(bounds.right - w, left)) : bounds.centerX() - w / 2;
        // Vertically, for example, bounds from 100 to 400 with h = 450 keep top between -50 and
        // 100.
        top = h >= bounds.height() ? Math.min(bounds.top, Math.max(bounds.bottom - h, top)) : bounds.centerY() - h / 2;
        // Recomputing the offsets from the clamped position stops later scrolls from building up
        // an offset the clamp would hide.
        transX = left - (vw - w) / 2;
        transY = top - (vh - h) / 2;
        Matrix matrix = new Matrix();
        matrix.setScale(s, s);
        // postTranslate applies after the scale, so left and top are in view pixels.
        matrix.postTranslate(left, top);
        setImageMatrix(matrix);
    }
}
