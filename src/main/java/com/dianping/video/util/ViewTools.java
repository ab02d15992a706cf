/*
 * Static helpers that start one-off animations on a View. The property animators change the view's
 * real rotation or translation. The tween animations change only how the view is drawn. A
 * ValueAnimator streams interpolated int values to a listener. No animator is returned or kept, so
 * callers cannot cancel them through this class.
 */
package com.dianping.video.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import com.meituan.android.paladin.b;

public class ViewTools {
    static {
        b.a("927d19bad16b4980d98faeb276f77f86");
    }

    public static void rotateView(View v, int time, float startAngle, float stopAngle) {
        // The angle is in degrees and the time in milliseconds. The pivot is whatever the view
        // already has, which is its center unless it was set earlier.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(v, "rotation", startAngle, stopAngle);
        rotation.setDuration(time);
        rotation.start();
    }

    public static void rotateView(View v, int time, float startAngle, float stopAngle, float centerX, float centerY) {
        ObjectAnimator rotation = ObjectAnimator.ofFloat(v, "rotation", startAngle, stopAngle);
        rotation.setDuration(time);
        // The pivot is in pixels relative to the view's left and top edges, and it stays set after
        // the animation ends.
        v.setPivotX(centerX);
        v.setPivotY(centerY);
        rotation.start();
    }

    public static void translationView(View v, int time, float stopX, float stopY) {
        AnimatorSet set = new AnimatorSet();
        // Both axes start from the current translation, so a moved view continues from where it
        // is. The two animators play together with one shared duration.
        float startX = v.getTranslationX();
        float startY = v.getTranslationY();
        ObjectAnimator x = ObjectAnimator.ofFloat(v, "translationX", startX, stopX);
        ObjectAnimator y = ObjectAnimator.ofFloat(v, "translationY", startY, stopY);
        set.play(x).with(y);
        set.setDuration(time);
        set.start();
    }

    public static void rotateViewbyTweenAni(final View v, int time, float startAngle, float stopAngle){
        // RELATIVE_TO_SELF with 0.5 rotates around the view's own center.
        RotateAnimation rotate = new RotateAnimation(startAngle, stopAngle,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // Keeps the final frame drawn after the animation ends. The view's rotation property and
        // touch area are left unchanged.
        rotate.setFillAfter(true);
        rotate.setDuration(time);
        v.startAnimation(rotate);
    }

    public static void translationViewbyTweenAni(final View v, int time, float stopX,float stopY) {
        float startX = v.getTranslationX();
        float startY = v.getTranslationY();
        // The offsets are in pixels relative to the view's laid-out position. As with the rotation
        // above, only the drawing moves.
        TranslateAnimation translateAnim = new TranslateAnimation(startX,stopX,startY,stopY);
        translateAnim.setFillAfter(true);
        translateAnim.setDuration(time);
        v.startAnimation(translateAnim);
    }

    public static void handleViewSizeChange(int startSize, int endSize, int time, final HandleViewSizeChangeListener handleViewSizeChangeListener) {
        // Interpolates integers with deceleration. From 100 to 200, the values rise quickly at
        // first and then slow as they near 200.
        ValueAnimator mAnimator = ValueAnimator.ofInt(startSize, endSize);
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.setDuration(time);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                final Integer value = (Integer) valueAnimator.getAnimatedValue();
                // The listener may be null, in which case the animation runs with no effect.
                if (handleViewSizeChangeListener != null) {
                    handleViewSizeChangeListener.onHandleViewSizeChange(value);
                }
            }
        });
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (handleViewSizeChangeListener != null) {
                    handleViewSizeChangeListener.onHandleViewSizeChangeStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (handleViewSizeChangeListener != null) {
                    handleViewSizeChangeListener.onHandleViewSizeChangeFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimator.start();
    }

    /**
     * Receives the animated size values, with the start and finish callbacks around them.
     */
    public interface HandleViewSizeChangeListener {
        void onHandleViewSizeChange(int value);
        void onHandleViewSizeChangeStart();
        void onHandleViewSizeChangeFinish();
    }
}
