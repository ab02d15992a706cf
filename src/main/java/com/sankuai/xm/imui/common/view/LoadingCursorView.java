/*
 * Draws a gradient light band twice the screen width and scrolls it sideways in an endless
 * one-second loop, then fades and hides it on request. initAnimators must run once the view has
 * LinearLayout params and before startAnimation, which uses scrollAnimator. startAnimation resets
 * the height to 4dp and the alpha to 1, then starts scrolling. requestStop sets loopEnabled, so
 * the fade starts at the next scroll repeat, and the fade's first repeat cancels both animators
 * and hides the view. stopAnimations cancels whatever is running without hiding anything.
 */
package com.sankuai.xm.imui.common.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.imui.common.util.ClipboardUtils;

public class LoadingCursorView extends View {
    /**
     * The first and last colors match, so where the left half ends and the right half begins the
     * colors join without a visible edge.
     */
    private int[] gradientColors = new int[]{
            Color.parseColor("#71A7FF"),
            Color.parseColor("#4FE7FF"),
            Color.parseColor("#5BFF91"),
            Color.parseColor("#71A7FF"),};
    private float[] gradientPositions = new float[]{0, 0.33f, 0.66f, 1};
    private Paint paint;
    private LinearGradient leftGradient, rightGradient;

    private ValueAnimator scrollAnimator, fadeAnimator;

    /**
     * Screen width in pixels. Each half of the band is this wide, and the scroll covers this
     * distance.
     */
    private int cursorWidth = -1;

    /**
     * When true, the next scroll repeat starts the fade and so ends the loop; startAnimation
     * clears it again.
     */
    private boolean loopEnabled = false;

    static {
        PaladinResources.register("7449847644f27eb2c779b9173a1b16bf");
    }

    public LoadingCursorView(Context context) {
        this(context, null);
    }

    public LoadingCursorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingCursorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cursorWidth = ClipboardUtils.getScreenWidth(getContext());
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * 停止光标
     */
    public void stopAnimations() {
        if (fadeAnimator != null && fadeAnimator.isRunning()) {
            fadeAnimator.cancel();
        }
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.cancel();
        }
    }

    /**
     * 显示光标，启动动画
     */
    public void startAnimation() {
        loopEnabled = false;
        setVisibility(VISIBLE);
        // Calling start on a running animator would restart it, so the scroll is only started when
        // it is idle.
        if (!scrollAnimator.isRunning()) {
            scrollAnimator.start();
        }

        // Requires LinearLayout params. A previous fade may have shrunk the height, so it is reset
        // to 4dp along with full alpha.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        layoutParams.height = ClipboardUtils.dp2px(getContext(), 4);
        setAlpha(1.0f);
        setLayoutParams(layoutParams);
    }

    /**
     * 隐藏光标
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * 下次循环时停止动画
     */
    public void requestStop() {
        loopEnabled = true;
    }

    public void initAnimators() {
        // Captured once and changed by the fade listener below; the cast requires a LinearLayout
        // parent.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) getLayoutParams();
        cursorWidth = ClipboardUtils.getScreenWidth(getContext());

        // init animation
        scrollAnimator = ValueAnimator.ofInt(0, cursorWidth);
        scrollAnimator.setDuration(1000);
        scrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value runs from 0 to cursorWidth, so the scroll offset falls from
                // cursorWidth to 0 each second; e.g. on a 1080-pixel screen the halfway point
                // gives an offset of 540. Both halves draw the same gradient, so each repeat looks
                // continuous.
                scrollTo(cursorWidth - (int) animation.getAnimatedValue(), (int) getY());
            }
        });
        scrollAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                scrollTo(0, (int) getY());
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Checked only at a repeat boundary, so a stop request waits for the current pass
                // to finish.
                if (loopEnabled) {
                    fadeAnimator.start();
                }
            }
        });

        fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeAnimator.setDuration(500);
        // With one repeat, onAnimationRepeat fires after the first 500 ms pass, and that is where
        // the cursor is torn down.
        fadeAnimator.setRepeatCount(1);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // The height is multiplied by the current value on every frame, so the factors
                // compound. The alpha maps values 1.0 to 0.0 onto 1.0 to 0.5.
                layoutParams.height = (int) (layoutParams.height * value);
                setLayoutParams(layoutParams);
                setAlpha(value * 0.5f + 0.5f);
            }
        });
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Ends both loops and hides the view; startAnimation must be called to show it
                // again.
                fadeAnimator.cancel();
                scrollAnimator.cancel();
                hide();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 光带长度为cursorWidth的2倍
        setMeasuredDimension(cursorWidth * 2, heightMeasureSpec);
        updateGradients();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setShader(leftGradient);
        // The left half, up to cursorWidth, uses leftGradient and the right half uses
        // rightGradient.
        canvas.drawRect(getLeft(), getTop(), cursorWidth, getBottom(), paint);
        paint.setShader(rightGradient);
        canvas.drawRect(cursorWidth, getTop(), getRight(), getBottom(), paint);
    }

    private void updateGradients() {
        // Rebuilt on every measure, so the shaders follow the current bounds.
        leftGradient = new LinearGradient(getLeft(), getTop(), cursorWidth, getBottom(), gradientColors, gradientPositions, Shader.TileMode.CLAMP);
        rightGradient = new LinearGradient(cursorWidth, getTop(), getRight(), getBottom(), gradientColors, gradientPositions, Shader.TileMode.CLAMP);
    }
}
