/*
 * Base for map animation descriptions, holding the type, duration, interpolator and start/end
 * listener shared by every subclass. It only stores settings and runs nothing itself; subclasses
 * add their own parameters and read the shared ones back through getters.
 */
package com.meituan.qcs.android.map.model.animation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public abstract class Animation {

    /**
     * Defaults to ALPHA; a subclass that needs another type must overwrite it, as
     * TranslateAnimation2 does in its constructor.
     */
    protected AnimationType type = AnimationType.ALPHA;

    /**
     * Used until setDuration is called.
     */
    protected long duration = 500;

    protected Interpolator interpolator;

    protected AnimationListener2 listener;

    public Animation() {
        // Starting with a linear interpolator means getInterpolator returns non-null unless
        // setInterpolator(null) is called.
        interpolator = new LinearInterpolator();
    }

    public AnimationType getType() {
        return type;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setListener(AnimationListener2 listener) {
        this.listener = listener;
    }

    public AnimationListener2 getListener() {
        return listener;
    }

    public Interpolator getInterpolator() {
        return interpolator;
    }

    public static enum AnimationType {
        SET,        //组合动画
        ALPHA,      //透明度动画
        ROTATE,     //旋转动画
        SCALE,      //缩放动画
        TRANSLATE,  //平移动画
        EMERGE
    }

    public interface AnimationListener2 {

        void onAnimationStart();

        void onAnimationEnd();
    }
}
