/*
 * Checkbox that widens its tap area and bounces when the user checks it. onLayout installs a
 * TouchDelegate on the parent whenever its bounds change. toggle calls playScaleAnimation only on
 * the change to checked.
 */
package com.sankuai.xm.integration.mediapicker.picchooser.utils;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;

import com.meituan.android.paladin.PaladinResources;

public class SmoothCheckbox extends CheckBox {
    /**
     * Cached layout bounds start at -1, so the first layout normally differs from them and
     * installs the delegate.
     */
    private int left = -1;
    private int right = -1;
    private int bottom = -1;
    private int top = -1;
    /**
     * Pixel padding added around the bounds: bounds (100, 50, 140, 90) give a touch rect of (80,
     * 44, 160, 96) in the parent's coordinates.
     */
    private int touchPaddingVertical = 6;
    private int touchPaddingHorizontal = 20;

    static {
        PaladinResources.register("3f0db0b262d515e38c5290b0836f81f4");
    }

    public SmoothCheckbox(Context context) {
        super(context);
    }

    public SmoothCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmoothCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rebuilding the delegate only when the bounds change avoids a new one on every layout
        // pass; a parent holds a single delegate, so this replaces any other delegate set on it.
        // The parent must be a View.
        if(left != this.left || top != this.top || right != this.right || bottom != this.bottom){
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
            View parent = (View) getParent();
            parent.setTouchDelegate(new TouchDelegate(new Rect(this.left - touchPaddingHorizontal, this.top - touchPaddingVertical
                    , right + touchPaddingHorizontal, bottom + touchPaddingVertical), this));
        }
    }

    @Override
    public void toggle() {
        super.toggle();
        if (isChecked()) {
            playScaleAnimation();
        }
    }

    public void playScaleAnimation() {
        // Scale runs linearly from 0 to 1, then 0.8, then 1 over 500 ms, once, for a small
        // overshoot; the listener applies both axes on each frame.
        ValueAnimator scale = ValueAnimator.ofPropertyValuesHolder(
                PropertyValuesHolder.ofFloat("scaleX", 0.0f, 1.0f, 0.8f, 1.0f),
                PropertyValuesHolder.ofFloat("scaleY", 0.0f, 1.0f, 0.8f, 1.0f));
        scale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scaleFactorX = (float) (animation.getAnimatedValue("scaleX"));
                float scaleFactorY = (float) (animation.getAnimatedValue("scaleY"));
                setScaleX(scaleFactorX);
                setScaleY(scaleFactorY);
            }
        });
        scale.setInterpolator(new LinearInterpolator());
        scale.setDuration(500);
        scale.setRepeatCount(0);
        scale.setRepeatMode(ValueAnimator.REVERSE);
        scale.setTarget(this);
        scale.start();
    }
}
