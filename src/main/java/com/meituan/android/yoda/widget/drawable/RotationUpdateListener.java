/*
 * Relays each animator frame to the owning CircleLoadingDrawable's updateRotation. The owner is
 * fixed at creation through create, and setAnimating attaches the listener.
 */
package com.meituan.android.yoda.widget.drawable;

import android.animation.ValueAnimator;

final class RotationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final CircleLoadingDrawable owner;

    private RotationUpdateListener(CircleLoadingDrawable owner) {
        this.owner = owner;
    }

    public static ValueAnimator.AnimatorUpdateListener create(CircleLoadingDrawable circleLoadingDrawable) {
        return new RotationUpdateListener(circleLoadingDrawable);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Runs once per frame, passing the animator so the owner can read its value.
        owner.updateRotation(animation);
    }
}
