package com.dianping.utils.animation;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;

/**
 * Setters return an Animation, so calls can be chained in one expression.
 */
public interface Combinable {
    public void animate();
    public Animation setDuration(long duration);
    public Animation setInterpolator(TimeInterpolator interpolator);
    public Animation setListener(AnimationListener listener);
    public long getDuration();
    /**
     * The AnimatorSet associated with this animation.
     *
     * @return The AnimatorSet used for this animation.
     */
    public AnimatorSet getAnimatorSet();
}
