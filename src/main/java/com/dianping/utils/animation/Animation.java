/*
 * Holds the shared settings of a single-view animation and one AnimatorSet: duration (500 ms
 * unless set), interpolator (accelerate-decelerate by default) and an end listener. Subclasses
 * copy these values into the set inside animate(), so the chained setters take effect only when
 * called before animate().
 */
package com.dianping.utils.animation;

import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * An animation of one view, set up by chained setters and started by animate(); the listener
 * hears its end.
 */
public abstract class Animation implements Combinable {

    protected final View view;
    protected long duration = 500;
    protected TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    protected AnimationListener listener;
    /**
     * One set per object, created with it. getAnimatorSet returns this same set, the one that
     * animate() fills and starts.
     */
    protected final AnimatorSet animatorSet = new AnimatorSet();

    protected Animation(View view) {
        this.view = view;
    }

    @Override
    public Animation setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    @Override
    public Animation setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    @Override
    public Animation setListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public AnimatorSet getAnimatorSet() {
        return animatorSet;
    }
}
