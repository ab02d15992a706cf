/*
 * Runs a floating animation for a child view added to a container. Each call to start picks a
 * path, and the first ten calls build new paths and cache them under keys 1 to 10. A
 * FloatAnimation moves, rotates, pops and fades the child, and runs together with a 1-to-5
 * ScaleAnimation. When the float ends, a posted runnable on the main thread removes the child.
 * mCounter tracks how many float animations are running.
 */
package com.dianping.widget;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public class LivePathAnimator extends AbstractLivePathAnimator {
    private static final int MAX_PATH_COUNTS = 10;
    /**
     * Goes up when a float animation starts and down when it ends, and is passed to the path
     * builders.
     */
    private final AtomicInteger mCounter;
    /**
     * Counts every call to start and is never reset, so once it passes 10 only cached paths are
     * used.
     */
    private int mCurrentPathCounts;
    private Handler mHandler;
    private SparseArray<Path> mPathVec;
    private final Random mRandom;

    /**
     * The position comes from the path's transformation matrix, while rotation and scale are
     * written directly onto the child.
     */
    static class FloatAnimation extends Animation {
        private PathMeasure mPm;
        private float mDistance;
        private View mView;
        private float mRotation;

        public FloatAnimation(Path path, float rotation, View parent, View child) {
            this.mPm = new PathMeasure(path, false);
            this.mDistance = this.mPm.getLength();
            this.mView = child;
            this.mRotation = rotation;
            // Layer type 2 is a hardware layer on the parent container.
            parent.setLayerType(2, null);
        }

        protected void applyTransformation(float progress, Transformation transformation) {
            Matrix matrix = transformation.getMatrix();
            // Flag 1 asks PathMeasure for position only, so the matrix translates along the path
            // without turning to its tangent.
            this.mPm.getMatrix(this.mDistance * progress, matrix, 1);
            this.mView.setRotation(this.mRotation * progress);
            float f;
            // Progress is measured against a 3000-unit timeline. Below 1/15 of the run, the scale
            // grows from 0.2 to 1.1; for example, progress 0.05 gives 0.875. Until 0.1 it settles
            // back to 1.0, and after that it stays at 1.
            if (3000.0f * progress < 200.0f) {
                f = LivePathAnimator.scale((double) progress, 0.0d, 0.06666667014360428d, 0.20000000298023224d, 1.100000023841858d);
            } else if (progress * 3000.0f < 300.0f) {
                f = LivePathAnimator.scale((double) progress, 0.06666667014360428d, 0.10000000149011612d, 1.100000023841858d, 1.0d);
            } else {
                f = 1.0f;
            }
            this.mView.setScaleX(f);
            this.mView.setScaleY(f);
            // Opacity falls linearly to 0 as the path ends.
            transformation.setAlpha(1.0f - progress);
        }
    }

    public LivePathAnimator(Config config) {
        super(config);
        this.mCounter = new AtomicInteger(0);
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mCurrentPathCounts = 0;
        this.mPathVec = new SparseArray<>();
        this.mRandom = new Random();
    }

    /**
     * The child gets the configured heart width and height. Calls after the tenth ignore
     * showHeartInContentView because the path comes from the cache.
     */
    public void start(final View view, final ViewGroup viewGroup, boolean showHeartInContentView) {
        viewGroup.addView(view, new ViewGroup.LayoutParams(this.mConfig.heartWidth, this.mConfig.heartHeight));
        this.mCurrentPathCounts++;
        Path path;
        AnimationSet animationSet;
        if (this.mCurrentPathCounts > 10) {
            // Once the cache is full, reuse one of the stored paths at random
            path = this.mPathVec.get(Math.abs(this.mRandom.nextInt() % 10) + 1);
        } else {
            if (showHeartInContentView) {
                path = createPathInHost(this.mCounter, viewGroup, 2);
            } else {
                path = createPath(this.mCounter, viewGroup, 2);
            }
            // Cached paths keep the container size from when they were built.
            this.mPathVec.put(this.mCurrentPathCounts, path);
        }
        Animation floatAnimation = new FloatAnimation(path, randomRotation(), viewGroup, view);
        // The float runs for twice the configured duration, while the scale runs for six times it.
        // AnimationSet(false) lets each child keep its own duration.
        floatAnimation.setDuration((long) (this.mConfig.animDuration * 2));
        floatAnimation.setInterpolator(new LinearInterpolator());
        floatAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                mCounter.incrementAndGet();
            }

            // Only the float animation carries this listener, so the child is removed after the
            // float ends even though the scale would still be running. Posting defers the removal
            // out of the animation callback.
            public void onAnimationEnd(Animation animation) {
                mHandler.post(new Runnable() {
                    public void run() {
                        viewGroup.removeView(view);
                    }
                });
                mCounter.decrementAndGet();
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        Animation scaleAnimation = new ScaleAnimation(1.0f, 5.0f, 1.0f, 5.0f);
        scaleAnimation.setDuration((long) (this.mConfig.animDuration * 6));
        animationSet = new AnimationSet(false);
        animationSet.addAnimation(floatAnimation);
        animationSet.addAnimation(scaleAnimation);
        view.setAnimation(animationSet);
        animationSet.start();
    }

    /**
     * Maps value linearly from [fromMin, fromMax] to [toMin, toMax] without clamping. For example,
     * 0.05 in [0, 1/15] maps into [0.2, 1.1] as 0.875.
     */
    private static float scale(double value, double fromMin, double fromMax, double toMin, double toMax) {
        return (float) (((value - fromMin) / (fromMax - fromMin)) * (toMax - toMin) + toMin);
    }
}
