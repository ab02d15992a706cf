/*
 * Base for skeleton placeholder animations: the constructor asks the subclass for its animator and
 * routes every animation frame to onSkeletonAnimUpdate. onDrawRect lets the subclass style each
 * placeholder rectangle as it is drawn. Since getAnimator runs from this constructor, subclass
 * fields are not yet initialized when it is called.
 */
package com.meituan.android.mrn.component.skeleton.anim;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public abstract class MrnSkeletonAnim {

    protected View container;

    protected ValueAnimator mAnimator;

    protected MrnSkeletonAnim(View view) {
        container = view;
        mAnimator = getAnimator();
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                onSkeletonAnimUpdate(animation);
            }
        });
    }

    protected abstract ValueAnimator getAnimator();

    protected abstract void onSkeletonAnimUpdate(ValueAnimator animation);

    public abstract void onDrawRect(Canvas canvas, RectF rectF, Paint paint);

    /**
     * 停止动画
     */
    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    /**
     * 开始动画
     */
    public void start(long startDelayMills) {
        // The isRunning check stops a second start call from restarting a running animation or
        // changing its delay.
        if (mAnimator != null && !mAnimator.isRunning()) {
            mAnimator.setStartDelay(startDelayMills);
            mAnimator.start();
        }
    }
}
