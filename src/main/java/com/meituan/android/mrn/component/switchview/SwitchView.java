/*
 * Custom-drawn toggle switch for React Native, painted in three layers (background, white inner
 * shape, thumb) from the progress fields ratio, subRatio and crossRatio. Touch down starts the
 * short sub animation, which shrinks the inner shape and stretches the thumb. Touch up starts the
 * main animation, which slides the thumb and blends the background color. When the main animation
 * ends, the value flips and a topChange event carrying the new value goes to JavaScript. setValue
 * snaps all three progress fields to the final state, so property updates coming from JavaScript
 * skip the animation.
 */
package com.meituan.android.mrn.component.switchview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.meituan.android.paladin.PaladinResources;

public class SwitchView extends View {

    private static final String COLOR_BACKGROUND = "#E5E5E5";
    private static final String COLOR_ON_BACKGROUND = "#2A99F1";
    private static final String COLOR_THUMB = "#FFFFFF";

    private static final long MAIN_ANIM_DURATION = 220L;
    private static final long SUB_ANIM_DURATION = 215L;
    private static final int WIDTH_DP = 51;
    private static final int HEIGHT_DP = 31;
    private static final float OUTER_GAP_DP = 2f;
    private static final float RADIUS_DP = 13.5f;
    private static final float INNER_GAP_DP = 0.5f;

    private int backgroundColor = Color.parseColor(COLOR_BACKGROUND);
    private int onBackgroundColor = Color.parseColor(COLOR_ON_BACKGROUND);
    private int thumbColor = Color.parseColor(COLOR_THUMB);

    private boolean value;
    private boolean disabled;

    private ValueAnimator mainAnimator;

    private ValueAnimator subAnimator;

    /**
     * Main progress, 0 for off and 1 for on; it drives the thumb position and the background
     * blend.
     */
    private float ratio = 0f;

    /**
     * Press progress, also 0 for off and 1 for on; crossRatio receives the same value on each sub
     * animation frame.
     */
    private float subRatio = 0f;

    private float crossRatio = 0f;

    /**
     * Pixel sizes are computed once at construction from the display density; drawing also calls
     * dp2px directly for other sizes.
     */
    private int width = dp2px(WIDTH_DP);
    private int height = dp2px(HEIGHT_DP);
    private int outerGap = dp2px(OUTER_GAP_DP);
    private int radius = dp2px(RADIUS_DP);
    private int innerGap = dp2px(INNER_GAP_DP);

    private Paint mPaint = new Paint();
    private RectF mRectF = new RectF();
    private Path mPath = new Path();

    static {
        PaladinResources.register("a4701f6976a126dd566a7e64b64a06c9");
    }

    public SwitchView(Context context) {
        super(context);
        // Software rendering lets the shadow layer set in drawThumb appear on the rounded
        // rectangle; hardware-accelerated canvases on older Android versions ignore shadow layers
        // on shapes.
        setLayerType(LAYER_TYPE_SOFTWARE, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measure specs are ignored, so the view is always 51 by 31 dp whatever the layout asks
        // for.
        setMeasuredDimension(dp2px(WIDTH_DP), dp2px(HEIGHT_DP));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Each layer paints over the previous one, so the thumb ends up above the inner shape.
        drawBackground(canvas);

        drawCross(canvas);

        drawThumb(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled refuses the whole gesture, so no animation starts and no
        // event is sent.
        if (disabled) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_DOWN:
                // A second press while the sub animation is running is ignored rather than
                // restarting it.
                if (subAnimator == null || !subAnimator.isRunning())
                    startSubAnim();
                return true;
            case MotionEvent.ACTION_UP:
                // A release is ignored while a main animation is still running, so rapid taps
                // cannot start a second slide partway through the first.
                if (mainAnimator == null || !mainAnimator.isRunning()) {
                    startMainAnim();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void drawBackground(Canvas canvas) {
        mPaint.reset();
        //绘制背景
        mPaint.setAntiAlias(true);
        // The background blends from the off color at ratio 0 to the on color at ratio 1.
        mPaint.setColor(transColor(backgroundColor, onBackgroundColor, ratio));
        mRectF.left = 0;
        mRectF.top = 0;
        mRectF.right = width;
        mRectF.bottom = height;
        canvas.drawRoundRect(mRectF, dp2px(RADIUS_DP + OUTER_GAP_DP), dp2px(RADIUS_DP + OUTER_GAP_DP), mPaint);
    }

    private void drawCross(Canvas canvas) {
        canvas.save();
        // Scales the white shape around a point two thirds of the way across. When on it follows
        // ratio, and when off it follows subRatio. At 1 the factors are one third wide and 0 tall,
        // which hides the shape; at 0 it is full size.
        canvas.scale(1 - (value ? ratio : subRatio) / 1.5f, (1 - (value ? ratio : subRatio)), width * 0.66f, height * 0.5f);
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPath.reset();
        // The outline runs along the top from 15.5 dp to 35.5 dp, adds a right half circle 27 dp
        // tall, and returns to a flat left edge.
        mPath.moveTo(dp2px(RADIUS_DP + OUTER_GAP_DP), outerGap);
        mPath.lineTo(dp2px(35.5f), outerGap);
        mRectF.left = dp2px(22f);
        mRectF.top = outerGap;
        mRectF.right = dp2px(WIDTH_DP - OUTER_GAP_DP);
        mRectF.bottom = dp2px(HEIGHT_DP - OUTER_GAP_DP);
        mPath.addArc(mRectF, -90, 180);
        mPath.lineTo(dp2px(RADIUS_DP + OUTER_GAP_DP), dp2px(HEIGHT_DP - OUTER_GAP_DP));
        mPath.lineTo(dp2px(RADIUS_DP + OUTER_GAP_DP), outerGap);
        mPath.close();

        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }

    private void drawThumb(Canvas canvas) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(thumbColor);
        mPaint.setStyle(Paint.Style.FILL);
        //滑块随进度的水平偏移（dp）
        float x = ratio * (WIDTH_DP - HEIGHT_DP);
        // While pressed, the thumb widens toward the inner side. When on, its left edge moves left
        // by up to half the radius (6.75 dp) as crossRatio falls. When off, its right edge moves
        // right by up to 6.75 dp as crossRatio rises.
        mRectF.left = dp2px(x + OUTER_GAP_DP - (value ? ratio * (1 - crossRatio) * RADIUS_DP / 2 : 0));
        mRectF.top = outerGap;
        mRectF.right = dp2px(x + HEIGHT_DP - OUTER_GAP_DP + (value ? 0 : (1 - ratio) * crossRatio * RADIUS_DP / 2));
        mRectF.bottom = dp2px(HEIGHT_DP - OUTER_GAP_DP);
        mPaint.setShadowLayer(outerGap, 0f, outerGap, Color.parseColor("#4c000000"));
        canvas.drawRoundRect(mRectF, radius, radius, mPaint);

        // The thin gray outline is drawn only with the default white thumb; any custom thumb color
        // skips it.
        if (thumbColor == Color.parseColor(COLOR_THUMB)) {
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.parseColor(COLOR_BACKGROUND));
            mPaint.setStrokeWidth(innerGap);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(mRectF, radius, radius, mPaint);
        }
    }

    private void startMainAnim() {
        if (mainAnimator != null) {
            mainAnimator.cancel();
        }
        // The animation starts from the current ratio rather than from an end, so the slide
        // continues from wherever the thumb is; the target is the opposite of the current value.
        mainAnimator = ValueAnimator.ofFloat(ratio, value ? 0.0f : 1.0f);
        mainAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ratio = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mainAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // value flips only after the slide ends; setValue also snaps subRatio and
                // crossRatio to the new state, which ends the press stretch.
                setValue(!value);
                sendNativeMessage();
            }
        });
        mainAnimator.setDuration(MAIN_ANIM_DURATION);
        mainAnimator.setInterpolator(new DecelerateInterpolator());
        mainAnimator.start();
    }

    private void stopMainAnim() {
        if (mainAnimator != null) {
            mainAnimator.cancel();
        }
    }

    private void startSubAnim() {
        if (subAnimator != null) {
            subAnimator.cancel();
        }
        // The target comes from the current value, so pressing an off switch drives subRatio
        // toward 1 and pressing an on switch drives it toward 0, the same direction the main slide
        // takes.
        subAnimator = ValueAnimator.ofFloat(subRatio, value ? 0.0f : 1.0f);
        subAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                subRatio = (Float) animation.getAnimatedValue();
                crossRatio = subRatio;
                invalidate();
            }
        });
        subAnimator.setDuration(SUB_ANIM_DURATION);
        subAnimator.setInterpolator(new DecelerateInterpolator());
        subAnimator.start();
    }

    private void stopSubAnim() {
        if (subAnimator != null) {
            subAnimator.cancel();
        }
    }

    /**
     * The result is truncated toward zero; for example, 13.5 dp at density 2.75 is 37.125, giving
     * 37 px.
     */
    private int dp2px(float dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * 计算两个颜色过渡色
     *
     * @param startColor        开始颜色
     * @param endColor          结束颜色
     * @param fraction          当前位置进度0~1.0
     */
    private int transColor(int startColor, int endColor, float fraction) {
        float fstartR = (float) Color.red(startColor);
        float fstartG = (float) Color.green(startColor);
        float fstartB = (float) Color.blue(startColor);

        float fendR = (float) Color.red(endColor);
        float fendG = (float) Color.green(endColor);
        float fendB = (float) Color.blue(endColor);

        // Each channel is interpolated linearly and truncated, and alpha is dropped so the result
        // is opaque; halfway between 229 and 42, for example, gives 135.5, which becomes 135.
        float fcurR = fstartR + ((fendR - fstartR) * fraction);
        float fcurG = fstartG + ((fendG - fstartG) * fraction);
        float fcurB = fstartB + ((fendB - fstartB) * fraction);

        return Color.rgb((int) fcurR, (int) fcurG, (int) fcurB);
    }

    private void sendNativeMessage() {
        WritableMap event = Arguments.createMap();
        event.putBoolean("value", value);
        // The view's context must be a ReactContext; the event is addressed to this view's id as
        // topChange.
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(this.getId(), "topChange", event);
    }

    public void setValue(boolean value) {
        this.value = value;
        // Snaps every progress field to the end state and redraws with no animation; any running
        // animator is left running.
        ratio = value ? 1.0f : 0.0f;
        subRatio = value ? 1.0f : 0.0f;
        crossRatio = value ? 1.0f : 0.0f;
        invalidate();
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        // Besides blocking touches, disabling lowers the opacity to 30%.
        this.setAlpha(disabled ? 0.3f : 1.0f);
    }

    public void setTintColor(Integer color) {
        // Null is ignored, keeping the previous color rather than restoring the default.
        if (color == null) return;
        backgroundColor = color;
        invalidate();
    }

    public void setOnTintColor(Integer color) {
        if (color == null) return;
        onBackgroundColor = color;
        invalidate();
    }

    public void setThumbTintColor(Integer color) {
        if (color == null) return;
        thumbColor = color;
        invalidate();
    }
}
