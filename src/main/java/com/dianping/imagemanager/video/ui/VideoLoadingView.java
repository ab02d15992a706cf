/*
 * Draws a centered overlay icon for a video, chosen by the integer state from setState: either a
 * retry icon, or a waiting icon with a play icon or a white progress arc over it. onDraw picks the
 * drawables, and drawDrawable places each one inside the padded content area. computeBounds sizes
 * each drawable to a percentage of its aspect-preserving fit and leaves a scale matrix in a field,
 * which drawDrawable then applies. setProgress animates the arc's sweep, and setState resets it.
 */
package com.dianping.imagemanager.video.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.util.AttributeSet;
import android.view.View;

import com.dianping.dppos.R;
import com.dianping.util.Logger;
import com.meituan.android.paladin.PaladinResources;

/**
 * Video播放时居中显示的播放、重试、loading
 */
public class VideoLoadingView extends View {

    private float sweepAngle = 0;

    /**
     * The three icons are static, so they load once with the first view's resources and every
     * instance shares them.
     */
    private static Drawable playDrawable;

    private static Drawable retryDrawable;

    private static Drawable waitingDrawable;

    private ValueAnimator animator;

    private ShapeDrawable progressDrawable;

    private Drawable lastDrawable;

    private Rect bounds;

    private boolean hideWaiting;

    private Matrix matrix;

    private int watermark = -1;

    private int state = -1;

    private final RectF srcRect = new RectF();

    private final RectF dstRect = new RectF();

    static {
        PaladinResources.mark("e867c8bc567f4ab19409082843352e97");
    }

    public VideoLoadingView(Context context) {
        this(context, null);
    }

    public VideoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawables();
    }

    private void initDrawables() {
        if (playDrawable == null) {
            playDrawable = getContext().getResources().getDrawable(PaladinResources.resolve(R.drawable.videoplayer_play_center));
        }
        if (retryDrawable == null) {
            retryDrawable = getContext().getResources().getDrawable(PaladinResources.resolve(R.drawable.video_retry));
        }
        if (waitingDrawable == null) {
            waitingDrawable = getContext().getResources().getDrawable(PaladinResources.resolve(R.drawable.video_waiting));
        }

        progressDrawable = new ShapeDrawable();
        progressDrawable.getPaint().setColor(Color.WHITE);
        // Start angle 270 puts the arc's start at the top of the circle, and the zero sweep draws
        // nothing until setProgress runs.
        progressDrawable.setShape(new ArcShape(270, 0));
        progressDrawable.setIntrinsicWidth(playDrawable.getIntrinsicWidth());
        progressDrawable.setIntrinsicHeight(playDrawable.getIntrinsicWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bounds = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // State 4 shows only the retry icon. Otherwise the waiting icon is drawn at 50% unless the
        // state is 3 or hideWaiting is set. Over it, the play icon is drawn at 30% in states 0 and
        // 2, or the arc in state 1.
        if (state == 4) {
            drawDrawable(canvas, retryDrawable, 50);
        } else {
            if (state != 3 && !hideWaiting) {
                drawDrawable(canvas, waitingDrawable, 50);
            }
            if (state == 0 || state == 2) {
                drawDrawable(canvas, playDrawable, 30);
            } else if (state == 1) {
                drawDrawable(canvas, progressDrawable, 30);
            }
        }
    }

    private void drawDrawable(Canvas canvas, Drawable drawable, int percent) {
        // This local holds the canvas save count, not the view state; restoring to it undoes the
        // clip, the translate and the matrix.
        int state = canvas.getSaveCount();
        canvas.save();
        boolean needsUpdateBounds = (lastDrawable == null || drawable != lastDrawable) ? true : false;
        // bounds and matrix describe one drawable at a time. Because onDraw can alternate between
        // the waiting icon and another one in each pass, both are rebuilt whenever the drawable
        // changes or the size has changed.
        if (bounds == null || needsUpdateBounds) {
            bounds = computeBounds(drawable, 0, percent);
        }
        // Bounds are in content coordinates, so padding is added before clipping and translating.
        canvas.clipRect(getPaddingLeft() + bounds.left, getPaddingTop() + bounds.top, getPaddingLeft() + bounds.right, getPaddingTop() + bounds.bottom);
        canvas.translate(getPaddingLeft() + bounds.left, getPaddingTop() + bounds.top);
        if (matrix != null) {
            canvas.concat(matrix);
        }
        drawable.draw(canvas);
        canvas.restoreToCount(state);
        lastDrawable = drawable;
    }

    public void setProgress(int progress) {
        // Maps 0-100 to degrees and caps anything above 100: 25 becomes 90 and 150 becomes 360.
        // Negative values are not clamped.
        float angle = (progress > 100 ? 100 : progress) * 360.0F / 100.0F;
        if (null != animator && animator.isRunning()) {
            animator.cancel();
        }
        // The new animation starts from the current sweepAngle, so after a running one is
        // cancelled the arc continues from where it stopped.
        animator = ValueAnimator.ofFloat(sweepAngle, angle);
        animator.setDuration(200);
        animator.setTarget(this);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                sweepAngle = (float) valueAnimator.getAnimatedValue();
                progressDrawable.setShape(new ArcShape(270, sweepAngle));
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Returns the box in content coordinates and also sets the drawable's bounds and the matrix
     * field. Example: a 100x100 drawable in a 400x300 area at 30% fits at 100x100, shrinks to
     * 30x30, and gets a matrix mapping 100x100 onto 30x30. Its centered box is (185, 135, 215,
     * 165).
     */
    protected Rect computeBounds(Drawable drawable, int gravity, int percent) {
        int dwidth = drawable.getIntrinsicWidth();
        int dheight = drawable.getIntrinsicHeight();
        int vwidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int vheight = getHeight() - getPaddingTop() - getPaddingBottom();

        float w = 0;
        float h = 0;

        // Fits within the content area while keeping the aspect ratio. A 100x100 drawable in
        // 50x200 gets w capped to 50 and h to 100; each is then limited by the other's ratio,
        // giving 50x50.
        if (dwidth > 0 && dheight > 0) {
            w = Math.min(vwidth, dwidth);
            float scale = w * dheight / dwidth;
            h = Math.min(vheight, dheight);
            float scale2 = h * dwidth / dheight;
            w = Math.min(w, scale2);
            h = Math.min(h, scale);

            w = w * percent / 100;
            h = h * percent / 100;
            drawable.setBounds(0, 0, dwidth, dheight);
        } else {
            w = vwidth * percent / 100.0F;
            h = vheight * percent / 100.0F;
            drawable.setBounds(0, 0, (int) w, (int) h);
        }
        // The matrix is dropped only when the drawn size equals the intrinsic size on both axes;
        // otherwise it scales the intrinsic rectangle into the w by h box, centered.
        if ((dwidth < 0 || w == dwidth) && (dheight < 0 || h == dheight)) {
            matrix = null;
        } else {
            srcRect.set(0, 0, dwidth, dheight);
            dstRect.set(0, 0, w, h);
            if (matrix == null) {
                matrix = new Matrix();
            }
            matrix.reset();
            matrix.setRectToRect(srcRect, dstRect, Matrix.ScaleToFit.CENTER);
        }

        Rect rect = new Rect();
        switch (gravity) {
            case 0: // center
                rect.left = (int) ((vwidth - w) / 2);
                rect.top = (int) ((vheight - h) / 2);
                rect.right = (int) ((vwidth + w) / 2);
                rect.bottom = (int) ((vheight + h) / 2);
                break;
            case 1: // top left
                rect.left = 0;
                rect.top = 0;
                rect.right = (int) w;
                rect.bottom = (int) h;
                break;
            case 2: // bottom left
                rect.left = 0;
                rect.top = (int) (vheight - h);
                rect.right = (int) w;
                rect.bottom = vheight;
                break;
            case 3: // top right
                rect.left = (int) (vwidth - w);
                rect.top = 0;
                rect.right = vwidth;
                rect.bottom = (int) h;
                break;
            case 4: // bottom right
                rect.left = (int) (vwidth - w);
                rect.top = (int) (vheight - h);
                rect.right = vwidth;
                rect.bottom = vheight;
                break;
        }
        return rect;
    }

    public void setWatermark(int res) {
        watermark = res;
        invalidate();
    }

    /**
     * The waiting icon stands in for the cover: once the cover image has loaded it is hidden.
     */
    public void setPreviewLoaded(boolean previewLoaded) {
        setHideWaiting(previewLoaded);
    }

    public void setHideWaiting(boolean hideWaiting) {
        this.hideWaiting = hideWaiting;
        invalidate();
    }

    public void setState(int state) {
        Logger.debug("VideoOverlayView", "VideoOverlayView" + hashCode() + " state change: " + this.state + " -> " + state);
        this.state = state;
        // States 0 and -1 stop any progress animation and zero sweepAngle, so the next setProgress
        // animates from 0. The arc shape keeps its old sweep until then.
        if (this.state == 0 || this.state == -1) {
            if (null != animator && animator.isRunning()) {
                animator.cancel();
            }
            sweepAngle = 0;
        }
        invalidate();
    }
}
