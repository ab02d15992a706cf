/*
 * Shows a small loading image that spins to signal progress. Rotation can either be set directly
 * from a progress fraction or be driven by an endlessly repeating animator. That animator is
 * created on the first start and reused for later starts.
 */
package com.dianping.picassocontroller.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class CircleProgressBar extends AppCompatImageView implements IPullable {
    private ObjectAnimator circleAnimator;

    static {
        b.a("f1e7733ee72887efa46cb1394150f8d7");
    }

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundResource(b.a(R.drawable.pcs_loading_small_bg));
        setScaleType(ImageView.ScaleType.FIT_XY);
        setImageResource(b.a(R.drawable.pcs_loading_small_main));
    }

    @Override
    public void startAnimation() {
        if (circleAnimator == null) {
            // One full turn every 1000 ms; the linear interpolator and infinite repeat give a
            // steady spin.
            circleAnimator = ObjectAnimator.ofFloat(this, "rotation", 0, 360).setDuration(1000);
            circleAnimator.setInterpolator(new LinearInterpolator());
            circleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }
        // start() restarts from 0 degrees even when the animator already exists.
        circleAnimator.start();
    }

    @Override
    public void stopAnimation() {
        if (circleAnimator != null) {
            // end() stops the animator and sets the rotation to its end value of 360, which looks
            // the same as 0.
            circleAnimator.end();
        }
    }

    @Override
    public void setProgressRotation(float rotation) {
        // The rotation argument is a fraction of a turn, so 0.25 gives 90 degrees.
        setRotation(rotation * 360);
    }

    @Override
    public int successAnimation() {
        // Returns 0 and runs no animation.
        return 0;
    }
}
