/*
 * Base description of a map model animation: a type tag, a duration, an optional interpolator and
 * an optional listener, all held as plain settable fields with no playback logic here; subclasses
 * set type and add their own values.
 */
package com.sankuai.meituan.mapsdk.maps.model.animation;

import android.view.animation.Interpolator;

/**
 * Animation类
 */
public abstract class Animation {

  protected AnimationType type;
  //duration of the animation
  protected long duration = 1;
  protected Interpolator interpolator;
  private AnimationListener listener;

  public enum AnimationType {
    SET, ALPHA, ROTATE, SCALE, TRANSLATE, EMERGE
  }

  /**
   * Runs before every subclass constructor, so subclasses overwrite type afterwards; a subclass
   * that doesn't set it stays ALPHA.
   */
  public Animation(){
    duration = 1;
    type = AnimationType.ALPHA;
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

  public void setInterpolator(Interpolator i) {
    interpolator = i;
  }

  public Interpolator getInterpolator() {
    return interpolator;
  }

  public void setAnimationListener(AnimationListener l) {
    listener = l;
  }

  public AnimationListener getAnimationListener() {
    return listener;
  }

  public interface AnimationListener {
    void onAnimationStart();
    void onAnimationEnd();
  }

}
