/*
 * Callback that receives the Animation once it has ended.
 */
package com.dianping.utils.animation;

public interface AnimationListener {
    public void onAnimationEnd(Animation animation);
}
