/*
 * Forwards every tick of a shimmer animator to its ShimmerDrawable, whose onAnimationTick
 * invalidates it. The owner is fixed at creation and set only through create.
 */
package com.sankuai.ehcore.skeleton.view;

import android.animation.ValueAnimator;

/**
 * Updates a ShimmerDrawable upon every animation tick.
 */
final class ShimmerUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final EHShimmerLayout.ShimmerDrawable owner;

    private ShimmerUpdateListener(EHShimmerLayout.ShimmerDrawable owner) {
        this.owner = owner;
    }

    public static ValueAnimator.AnimatorUpdateListener create(EHShimmerLayout.ShimmerDrawable owner) {
        return new ShimmerUpdateListener(owner);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        owner.onAnimationTick(animation);
    }
}
