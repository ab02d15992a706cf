/*
 * Turns touch gestures into a zoom matrix, which apply() combines with a fit-to-view matrix and
 * sets on the view as its image matrix. The pinch and gesture detectors only change zoom. A new
 * drawable, a size change or disabling zoom also ends in apply(). apply() writes its edge
 * correction back into zoom, so the next gesture starts from the corrected position. Because base
 * already holds the fit, scale() reads the user's zoom factor from zoom alone, and 1 means the
 * fitted size.
 */
package com.dianping.imagemanager;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.github.chrisbanes.photoview.OnViewTapListener;

/**
 * A DPImageView for full-screen photos: the image is fitted to the view, and can be zoomed with
 * two fingers (up to MAX_SCALE times the fitted size), dragged while zoomed, and toggled between
 * the fitted size and DOUBLE_TAP_SCALE by a double tap. A single tap goes to the view-tap listener,
 * if one is set, else it is a click.
 */
public class DPZoomImageView extends DPNetworkImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * base maps the drawable fit-centred into the view, zoom holds the user's scale and pan in
     * view coordinates, and shown is base followed by zoom, the matrix handed to the view; rect is
     * scratch space reused by apply().
     */
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix shown = new Matrix();
    private final RectF rect = new RectF();
    private boolean zoomable = true;
    private OnViewTapListener onViewTapListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public DPZoomImageView(Context context) {
        this(context, null);
    }

    public DPZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DPZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the total scale to the range 1 to MAX_SCALE and applies only the ratio
                // needed to get there; e.g. at scale 3.5 with a gesture factor of 1.5, target is
                // min(4, 5.25) = 4 and the applied factor is 4 / 3.5 ≈ 1.14, so the total lands
                // exactly on 4.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale() * detector.getScaleFactor()));
                float factor = target / scale();
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At the fitted size a drag is not consumed and the image does not move.
                if (scale() <= 1f) {
                    return false;
                }
                // The scroll distances are positive when the finger moves left or up, so they are
                // negated to move the image with the finger.
                zoom.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 returns to the fitted size (factor 1 / scale), otherwise zooms
                // to DOUBLE_TAP_SCALE about the tap point; e.g. at scale 3 the factor is 1/3, and
                // apply() then recentres the now-fitting image.
                float factor = (scale() > 1f ? 1f : DOUBLE_TAP_SCALE) / scale();
                zoom.postScale(factor, factor, e.getX(), e.getY());
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(DPZoomImageView.this, e.getX(), e.getY());
                    return true;
                }
                // onTouchEvent consumes every event itself when zoomable, so without a listener
                // the click has to be raised here.
                return performClick();
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.onViewTapListener = listener;
    }

    /** When false, touches leave the image at its fitted size. */
    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        // Turning zoom off drops any current zoom so the image goes back to its fitted size.
        if (!zoomable) {
            zoom.reset();
            apply();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets an android:src drawable before this view's fields exist
        if (zoom != null) {
            // Each new drawable starts at the fitted size.
            zoom.reset();
            apply();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // base depends on the view's size, so the matrices must be rebuilt when it changes.
        apply();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without zoom or an image, ImageView's normal touch handling applies, including clicks.
        if (!zoomable || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed in, ancestors are asked not to intercept, so drags pan the image; at the
        // fitted size a parent may take the gesture.
        getParent().requestDisallowInterceptTouchEvent(scale() > 1f);
        return true;
    }

    /**
     * zoom only ever receives uniform scales and translations, so its x scale entry is the zoom
     * factor.
     */
    private float scale() {
        float[] values = new float[9];
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fits the image into the view, applies the zoom, and keeps the image covering the view. */
    private void apply() {
        Drawable drawable = getDrawable();
        // Before layout, or with a drawable without intrinsic size, nothing can be fitted, and
        // zoom is left as it is.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        base.setRectToRect(rect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        shown.set(base);
        shown.postConcat(zoom);
        shown.mapRect(rect);
        // Per axis, an image narrower than the view is centred; otherwise a gap at the left edge
        // is closed by shifting left, and a gap at the right edge by shifting right; e.g. view
        // width 1000 and shown image 1500 wide starting at left 100 gives dx = -100.
        float dx = rect.width() <= getWidth() ? (getWidth() - rect.width()) / 2 - rect.left
                : rect.left > 0 ? -rect.left : rect.right < getWidth() ? getWidth() - rect.right : 0;
        float dy = rect.height() <= getHeight() ? (getHeight() - rect.height()) / 2 - rect.top
                : rect.top > 0 ? -rect.top : rect.bottom < getHeight() ? getHeight() - rect.bottom : 0;
        // The correction goes into zoom as well, so later gestures build on the corrected position
        // instead of the unclamped one.
        zoom.postTranslate(dx, dy);
        shown.postTranslate(dx, dy);
        // ImageView only draws with the image matrix under the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        setImageMatrix(shown);
    }
}
