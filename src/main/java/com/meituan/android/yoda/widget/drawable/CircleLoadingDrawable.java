/*
 * Draws a spinner made of two 140° arcs that face each other. Each arc has a short hooked tick at
 * its leading end, and the whole figure rotates about the centre of the bounds. setBounds caches
 * the full rectangle and a copy inset by 1 dp on each side, and draw rebuilds both paths from the
 * inset copy on every frame. setAnimating builds a looping animator on first use; its listener
 * passes each angle to updateRotation, which stores it and invalidates so that draw applies it.
 * cancel ends the animator and drops it.
 */
package com.meituan.android.yoda.widget.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.animation.LinearInterpolator;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.interfaces.Cancellable;
import com.meituan.android.yoda.util.DisplayUtils;

/**
 * 圈圈圆圈
 */
public final class CircleLoadingDrawable extends Drawable implements Cancellable {

    static {
        PaladinResources.register("31156700ecbc534b6a76604a591979cd");
    }

    private static final String TAG = CircleLoadingDrawable.class.getSimpleName();

    private Paint paint;
    private ValueAnimator animator;

    public CircleLoadingDrawable() {
        // Field initialisers run before this body, so strokeWidth already holds 1 here and becomes
        // 1 dp in pixels.
        strokeWidth = DisplayUtils.dpToPx(strokeWidth);
        paint = new Paint();
        paint.setColor(Color.parseColor("#06c1ae"));
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        // strokeInsets must be set before any setBounds call, because updateRects reads it with no
        // null check.
        float inset = DisplayUtils.dpToPx(1.0f);
        strokeInsets = new RectF(inset, inset, inset, inset);
    }

    @UiThread
    public CircleLoadingDrawable setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
        return this;
    }

    @UiThread
    public void setAnimating(boolean animating) {
        if (animator == null) {
            // Built once and then reused. A linear sweep from 0 to 360 every 700 ms, restarting
            // forever, gives one steady full turn each 0.7 s.
            animator = ValueAnimator.ofFloat(0, 360f);
            animator.setDuration(700);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(RotationUpdateListener.create(this));
        }
        if (animating) {
            animator.start();
        } else {
            animator.end();
        }
    }

    /**
     * Called on every animation frame through RotationUpdateListener. The animated value is a
     * Float in degrees from 0 to 360, which draw later applies as a canvas rotation.
     */
    void updateRotation(ValueAnimator animator) {
        rotationAngle = (float) animator.getAnimatedValue();
        invalidateSelf();
    }

    //*---------------------------------------- drawable overwrite start. ----------------------------------------*//

    private float rotationAngle = 0f;

    private RectF arcBounds = new RectF();
    private RectF insetBounds = new RectF();

    /**
     * Degrees clockwise from the positive x axis. draw uses only its magnitude in the hook
     * geometry, so the value is kept non-positive.
     */
    @FloatRange(from = -90.0, to = 0)
    private float startAngle = -5;

    private float sweepAngle = 140f;

    private Path firstPath = new Path();
    private Path secondPath = new Path();

    private float strokeWidth = 1f;
    private RectF strokeInsets = null;

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        updateRects(left, top, right, bottom);
    }

    @Override
    public void setBounds(@NonNull Rect bounds) {
        super.setBounds(bounds);
        updateRects(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    private void updateRects(int left, int top, int right, int bottom) {
        arcBounds.set(left, top, right, bottom);
        // Shrinking by 1 dp per side leaves room for the stroke, which extends half its width
        // outside the path.
        insetBounds.set(
                left + strokeInsets.left,
                top + strokeInsets.top,
                right - strokeInsets.right,
                bottom - strokeInsets.bottom);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.save();

        // Rotating the canvas keeps the path maths fixed at angle zero. save and restore undo the
        // rotation for anything drawn afterwards.
        canvas.rotate(rotationAngle, arcBounds.centerX(), arcBounds.centerY());

        // (x1, y1) is the offset from the inset rectangle's right-centre to the arc start at
        // |startAngle|. (x2, y2) is a quarter-width segment at 2·|startAngle| + 25 degrees. For a
        // width of 100 and startAngle −5, this gives x1≈0.19, y1≈4.36, x2≈20.48, y2≈14.34.
        float x1 = (float) (insetBounds.width() * (1 - Math.cos(Math.abs(startAngle) * Math.PI / 180)) / 2);
        float y1 = (float) (insetBounds.width() * Math.sin(Math.abs(startAngle) * Math.PI / 180) / 2);
        float x2 = (float) (insetBounds.width() * Math.cos((Math.abs(startAngle) * 2 + 25) * Math.PI / 180) / 4);
        float y2 = (float) (insetBounds.width() * Math.sin((Math.abs(startAngle) * 2 + 25) * Math.PI / 180) / 4);

        // (x, y) is the first arc's start point. (x0, y0) lies down and to the left of it, so the
        // line from x0,y0 to x,y forms the hook.
        float x = insetBounds.right - x1;
        float y = insetBounds.centerY() - y1;

        float x0 = x - x2;
        float y0 = y + y2;

        firstPath.reset();
        firstPath.moveTo(x0, y0);
        firstPath.lineTo(x, y);

        // addArc opens a new contour, so the hook and the arc are two strokes that meet at (x, y).
        firstPath.addArc(insetBounds, startAngle, sweepAngle);
        canvas.drawPath(firstPath, paint);

        secondPath.reset();
        // The second hook is the first one reflected through the centre. Each reflect call
        // overwrites the shared Point2, so its fields are read before the next call.
        Point2 p2 = Point2.reflect(x0, y0, insetBounds.centerX(), insetBounds.centerY());
        secondPath.moveTo(p2.x, p2.y);

        p2 = Point2.reflect(x, y, insetBounds.centerX(), insetBounds.centerY());
        secondPath.lineTo(p2.x, p2.y);

        // Starting 180° later places this arc opposite the first; with the defaults it runs from
        // 175° to 315°.
        secondPath.addArc(insetBounds, 180 + startAngle, sweepAngle);
        canvas.drawPath(secondPath, paint);

        canvas.restore();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // Before any setBounds call the rectangle is empty, so the Drawable default is returned
        // instead.
        return arcBounds.width() == 0f ? super.getIntrinsicWidth() : (int) arcBounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return arcBounds.height() == 0f ? super.getIntrinsicHeight() : (int) arcBounds.height();
    }

    @UiThread
    @Override
    public void cancel() {
        // Setting the field to null lets a later setAnimating call build a fresh animator.
        if (animator != null) {
            animator.end();
            animator = null;
        }
    }

    private static class Point2 {

        /**
         * A single mutable instance shared by every reflect call, so each result is only valid
         * until the next call.
         */
        private static Point2 shared = new Point2();

        float x, y;

        Point2 set(float x, float y) {
            this.x = x;
            this.y = y;
            return this;
        }

        static Point2 reflect(float x0, float y0, float x1, float y1 /* anchor position */) {
            // Reflects a point through an anchor as 2·anchor − point; for example, (10, 4) through
            // (5, 5) gives (0, 6).
            return shared.set(2 * x1 - x0, 2 * y1 - y0);
        }
    }

//*---------------------------------------- drawable overwrite end. ----------------------------------------*//

}
