/*
 * Provides the settings and random path building shared by the view animators in this package. A
 * Config is read once from styled attributes and kept for the animator's lifetime. Subclasses
 * implement start and call createPath or createPathInHost to get a cubic Bezier route sized from
 * the host view. A single Random instance supplies both the sideways jitter of the curves and the
 * rotation angle.
 */
package com.dianping.widget;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.android_jla_live_dppos.R;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class AbstractLivePathAnimator {
    protected final Config mConfig;
    private final Random mRandom;

    /**
     * Pixel sizes and a duration; initX and initY set where createPath starts, and xRand bounds
     * the random jitter of both path builders.
     */
    public static class Config {
        public int animDuration;
        public int heartHeight;
        public int heartWidth;
        public int initX;
        public int initY;
        public int xRand;

        /**
         * Each setting comes from the styled attributes. initX and initY fall back to the two
         * given floats, and the other settings fall back to packaged resource values. getDimension
         * yields pixels as a float, which is truncated to int here.
         */
        public static Config fromTypeArray(TypedArray array, float f, float f2) {
            Config config = new Config();
            Resources resources = array.getResources();
            config.initX = (int) array.getDimension(R.styleable.HeartLayout_initX, f);
            config.initY = (int) array.getDimension(R.styleable.HeartLayout_initY, f2);
            config.xRand = (int) array.getDimension(R.styleable.HeartLayout_xRand, (float) resources.getDimensionPixelOffset(R.dimen.heart_anim_bezier_x_rand));
            config.heartWidth = (int) array.getDimension(R.styleable.HeartLayout_heart_width, (float) resources.getDimensionPixelOffset(R.dimen.heart_size_width));
            config.heartHeight = (int) array.getDimension(R.styleable.HeartLayout_heart_height, (float) resources.getDimensionPixelOffset(R.dimen.heart_size_height));
            config.animDuration = array.getInteger(R.styleable.HeartLayout_anim_duration, resources.getInteger(R.integer.anim_duration));
            return config;
        }
    }

    public abstract void start(View view, ViewGroup viewGroup, boolean z);

    public AbstractLivePathAnimator(Config config) {
        this.mConfig = config;
        this.mRandom = new Random();
    }

    /**
     * nextFloat lies in [0, 1), so the result is spread evenly over [-14.3, 14.3) and a draw of
     * 0.5 maps to 0.
     */
    public float randomRotation() {
        return (this.mRandom.nextFloat() * 28.6f) - 14.3f;
    }

    /**
     * The curve runs from the view's width and height minus initX and initY down to (0, 0), so
     * initX and initY inset the start from the view's bottom-right corner.
     */
    public Path createPath(AtomicInteger atomicInteger, View view, int factor) {
        Path path = new Path();
        // offsetX lies in [-xRand/2, xRand - xRand/2) and spread in [0, xRand). nextInt throws
        // IllegalArgumentException when xRand is not positive.
        int offsetX = this.mRandom.nextInt(this.mConfig.xRand) - (this.mConfig.xRand / 2);
        int spread = this.mRandom.nextInt(this.mConfig.xRand);
        int width = view.getWidth() - this.mConfig.initX;
        int height = view.getHeight() - this.mConfig.initY;
        int firstX = width;
        // Only a negative offset moves the first control point sideways, by six times factor. For
        // example, xRand 40, factor 2 and offsetX -10 give firstX = width - 120.
        if (offsetX < 0) {
            firstX = (offsetX * factor * 6) + width;
        }
        spread *= factor;
        path.moveTo((float) width, (float) height);
        // With spread drawn as 15 and factor 2, spread becomes 30, so the control points are
        // (firstX, 30) and (width - 180, 60) before the curve reaches the origin.
        path.cubicTo((float) firstX, (float) (spread + 0), (float) (width - (spread * 6)), (float) ((spread * 2) + 0), 0.0f, 0.0f);
        return path;
    }

    /**
     * This variant ignores initX and initY and keeps the curve inside the view. It starts at three
     * quarters of the width and a tenth of the height, and ends at mid-height, a quarter of the
     * width across plus the jitter. For a 400 by 800 view with offsetX 5 and factor 2, it runs
     * from (300, 80) to (110, 400).
     */
    public Path createPathInHost(AtomicInteger atomicInteger, View view, int factor) {
        Path path = new Path();
        int offsetX = this.mRandom.nextInt(this.mConfig.xRand) - (this.mConfig.xRand / 2);
        int spread = this.mRandom.nextInt(this.mConfig.xRand);
        int width = (view.getWidth() * 3) / 4;
        int height = view.getHeight() / 10;
        int endX = (view.getWidth() / 4) + (offsetX * factor);
        int endY = view.getHeight() / 2;
        int firstX = width;
        if (offsetX < 0) {
            firstX = width + ((offsetX * factor) * 6);
        }
        spread *= factor;
        path.moveTo((float) width, (float) height);
        // Both control points sit below the end height by spread or twice spread. The second
        // control point pulls left by four times spread, where createPath uses six.
        path.cubicTo((float) firstX, (float) (endY + spread), (float) (width - (spread * 4)), (float) ((spread * 2) + endY), (float) endX, (float) endY);
        return path;
    }
}
