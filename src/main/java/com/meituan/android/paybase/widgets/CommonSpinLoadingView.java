/*
 * Draws a full background ring and, while spinning, a partial arc that moves forward each frame.
 * Attributes set the two stroke widths, the arc's sweep in degrees, the degrees added per frame
 * and the two colours. onMeasure makes the content area square, onSizeChanged centres both arc
 * rectangles and configures the paints, and onDraw paints them. While the spinning flag is set,
 * onDraw calls advanceAngle, which steps the angle and posts another invalidate, so the animation
 * is a redraw loop driven by onDraw itself; show, hide, startSpin and stopSpin switch that flag.
 */
package com.meituan.android.paybase.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.meituan.android.paybase.R;

/**
 * A common loading view for general use
 */
public class CommonSpinLoadingView extends View {

    private int viewWidth;
    private int viewHeight;
    //Left and right of the arc
    private int arcLeft;
    private int arcRight;
    //Top and bottom of the arc
    private int arcTop;
    private int arcBottom;

    private float spinWidth = 2.0f;
    private float spinLength = 160.0f;
    private int spinColor;
    private float bgWidth = 2.0f;
    private float spinSpeed = 10.0f;
    private int delayMillis = 20;

    private float currentAngle = 0.0f;
    private int bgColor;

    private boolean spinning = false;

    private Paint spinPaint = new Paint();
    private RectF spinRect;
    private Paint bgPaint = new Paint();
    private RectF bgRect;

    /**
     * Only an attribute-based constructor exists, so the view is meant to be created with an
     * AttributeSet such as from layout XML.
     */
    public CommonSpinLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.paybase__CommonSpinLoadingView);
        loadAttributes(a);
    }

    /**
     * Load attributes from layout resources
     */
    private void loadAttributes(TypedArray a) {
        spinWidth = a.getDimension(R.styleable.paybase__CommonSpinLoadingView_spinWidth, spinWidth);
        bgWidth = a.getDimension(R.styleable.paybase__CommonSpinLoadingView_bgWidth, bgWidth);
        // spinLength is the arc's sweep passed to drawArc, in degrees, and spinSpeed is the number
        // of degrees the arc moves per drawn frame.
        spinLength = a.getFloat(R.styleable.paybase__CommonSpinLoadingView_spinLength, spinLength);
        spinSpeed = a.getFloat(R.styleable.paybase__CommonSpinLoadingView_spinSpeed, spinSpeed);
        delayMillis = a.getInteger(R.styleable.paybase__CommonSpinLoadingView_delayMillis, delayMillis);
        if (delayMillis < 0) {
            this.delayMillis = 10;
        }
        spinColor = a.getColor(R.styleable.paybase__CommonSpinLoadingView_spinColor, getResources().getColor(R.color.paybase__base_green));
        bgColor = a.getColor(R.styleable.paybase__CommonSpinLoadingView_bgColor, getResources().getColor(R.color.paybase__background_color));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();
        final int measuredWidth = width - getPaddingLeft() - getPaddingRight();
        final int measuredHeight = height - getPaddingTop() - getPaddingBottom();
        int sideLength;
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // For example, with no padding and AT_MOST limits of 100x60 the side is 60, giving 60x60;
        // if either mode is UNSPECIFIED the larger side, 100, is used instead.
        if (heightMode == MeasureSpec.UNSPECIFIED || widthMode == MeasureSpec.UNSPECIFIED) {
            sideLength = Math.max(measuredHeight, measuredWidth);
        } else {
            sideLength = (measuredHeight > measuredWidth) ? measuredWidth : measuredHeight;
        }

        setMeasuredDimension(getPaddingLeft() + sideLength + getPaddingRight(), getPaddingTop() + sideLength + getPaddingBottom());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;

        computeRects();
        updatePaints();
    }

    /**
     * Compute the rect of the arc, make it center aligned in the view
     */
    private void computeRects() {
        // Centres a square in the view: for a 200x100 view with no padding, the side is 100 and
        // the horizontal offset 100, so arcLeft and arcRight are 50 each and the arc box spans x
        // 50..150.
        int sideLength = Math.min(viewWidth, viewHeight);
        int horizontalOffset = viewWidth - sideLength;
        int verticalOffset = viewHeight - sideLength;

        arcTop = getPaddingTop() + (verticalOffset / 2);
        arcBottom = getPaddingBottom() + (verticalOffset / 2);
        arcLeft = getPaddingLeft() + (horizontalOffset / 2);
        arcRight = getPaddingRight() + (horizontalOffset / 2);

        int width = getWidth();
        int height = getHeight();
        // Each rect is inset by its own stroke width, because a stroke is drawn centred on the
        // rect's edge and would otherwise be clipped at the view bounds.
        spinRect = new RectF(arcLeft + spinWidth, arcTop + spinWidth, width - arcRight - spinWidth, height - arcBottom - spinWidth);
        bgRect = new RectF(arcLeft + bgWidth, arcTop + bgWidth, width - arcRight - bgWidth, height - arcBottom - bgWidth);
    }

    /**
     * Update paints of the spin and bg
     */
    private void updatePaints() {
        spinPaint.setColor(spinColor);
        spinPaint.setAntiAlias(true);
        spinPaint.setStyle(Paint.Style.STROKE);
        spinPaint.setStrokeWidth(spinWidth);
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(bgWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The full ring is drawn on every frame, so it stays visible even when the spin is
        // stopped.
        canvas.drawArc(bgRect, 0, 360, false, bgPaint);
        if (spinning) {
            // Subtracting 90 starts the arc at twelve o'clock, since angle 0 in drawArc points to
            // three o'clock.
            canvas.drawArc(spinRect, currentAngle - 90, spinLength, false, spinPaint);
            advanceAngle();
        }
    }

    /**
     * Move the angle of the spin
     */
    private void advanceAngle() {

        currentAngle += spinSpeed;
        // With the default step of 10 the angle runs 0, 10, ... 360, then resets to 0, because
        // only values above 360 wrap.
        if (currentAngle > 360) {
            currentAngle = 0;
        }
        // Requests the next frame from inside onDraw; the loop ends once spinning is false,
        // because onDraw then no longer calls this method.
        postInvalidate();
    }

    /**
     * Show the view and start spinning
     */
    public void show() {
        // Making the view visible before starting the spin lets the posted invalidate actually
        // lead to a draw.
        setVisibility(VISIBLE);
        startSpin();
    }

    /**
     * The spin starts spinning
     */
    public void startSpin() {
        this.spinning = true;
        postInvalidate();
    }

    /**
     * Stop and hide the view
     */
    public void hide() {
        setVisibility(GONE);
        stopSpin();
    }

    /**
     * Stop spinning
     */
    public void stopSpin() {
        this.spinning = false;
        // Resetting the angle makes the next startSpin begin again from twelve o'clock, and the
        // final invalidate redraws the view with only the ring.
        this.currentAngle = 0;
        postInvalidate();
    }
}
