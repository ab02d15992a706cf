package com.dianping.utils.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Turns a view once round its horizontal axis, like the digits of a rolling counter. The view at
 * an odd position turns upwards, at an even one downwards.
 */
public class FlipVerticalAnimation extends Animation {

    private final int position;

    public FlipVerticalAnimation(View view, int position) {
        super(view);
        this.position = position;
    }

    @Override
    public void animate() {
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
        float end = position % 2 == 0 ? 360f : -360f;
        animatorSet.playTogether(ObjectAnimator.ofFloat(view, "rotationX", 0f, end));
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                view.setRotationX(0f);
                if (listener != null) {
                    listener.onAnimationEnd(FlipVerticalAnimation.this);
                }
            }
        });
        animatorSet.start();
    }
}
