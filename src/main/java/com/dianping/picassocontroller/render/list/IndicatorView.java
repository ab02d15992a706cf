/*
 * Wraps one platform ProgressBar in a FrameLayout and configures it in two phases. The setters
 * only record color, determinate mode, progress and animation flags. apply() then pushes those
 * values onto the bar, first building a small-style bar if setStyle has not run. Changing the
 * style discards the old bar and builds a new one.
 */
package com.dianping.picassocontroller.render.list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A convenience class to display an activity indicator
 */
public class IndicatorView extends FrameLayout {

    /**
     * Progress is kept as a fraction and multiplied by this value in apply(), so 0.25 becomes 250
     * out of 1000.
     */
    private static final int MAX_PROGRESS = 1000;

    private ProgressBar mProgressBar;

    /**
     * Null means no tint, and apply() then clears any color filter on the active drawable.
     */
    private Integer mColor;
    private boolean mIndeterminate = true;
    private double mProgress;
    private boolean mAnimating = true;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a new bar for the mapped platform style and replaces any existing child, so earlier
     * applied state is lost until apply() runs again.
     */
    public void setStyle(int style) {
        int androidStyle = getStyle(style);
        mProgressBar = new ProgressBar(
                getContext(),
                null,
                androidStyle);
        mProgressBar.setMax(MAX_PROGRESS);

        final LayoutParams layoutParams =
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;

        // Removing all children first leaves exactly one bar as the only child.
        removeAllViews();
        addView(mProgressBar, layoutParams);
    }

    public void setColor(@Nullable Integer color) {
        mColor = color;
    }

    public void setIndeterminate(boolean indeterminate) {
        mIndeterminate = indeterminate;
    }

    public void setProgress(double progress) {
        mProgress = progress;
    }

    public void setAnimating(boolean animating) {
        mAnimating = animating;
    }

    /**
     * The setters have no visible effect until this runs.
     */
    public void apply() {
        if (mProgressBar == null) {
            setStyle(0);
        }
        mProgressBar.setIndeterminate(mIndeterminate);
        // The cast truncates, so 0.9995 gives 999 rather than 1000.
        mProgressBar.setProgress((int) (mProgress * MAX_PROGRESS));
        // When not animating, the bar is hidden with GONE and takes no layout space.
        if (mAnimating) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }

        final Drawable progressDrawable;
        // The mode is read back from the bar so the tint lands on whichever drawable is in use.
        if (mProgressBar.isIndeterminate()) {
            progressDrawable = mProgressBar.getIndeterminateDrawable();
        } else {
            progressDrawable = mProgressBar.getProgressDrawable();
        }

        if (progressDrawable != null) {
            if (mColor != null) {
                // SRC_IN keeps the drawable's shape and replaces its color with the tint.
                progressDrawable.setColorFilter(mColor, PorterDuff.Mode.SRC_IN);
            } else {
                progressDrawable.clearColorFilter();
            }
        }
    }

    /**
     * Maps style 1 to the large platform style; 0 and every other value fall back to small.
     */
    static int getStyle(int style) {
        final int androidStyle;
        switch (style) {
            case 0:
            default:
                androidStyle = android.R.attr.progressBarStyleSmall;
                break;
            case 1:
                androidStyle = android.R.attr.progressBarStyleLarge;
                break;
        }
        return androidStyle;
    }

}
