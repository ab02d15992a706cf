/*
 * Image view that runs its background frame animation only while attached and shown: the
 * AnimationDrawable is captured once at construction, started on attach or on turning VISIBLE, and
 * stopped on detach or on turning GONE.
 */
package com.meituan.android.mrn.components;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MRNProgressBar extends ImageView {

    private AnimationDrawable mAnimationDrawable;

    public MRNProgressBar(final Context context) {
        this(context, null);
    }

    public MRNProgressBar(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        final Drawable background = getBackground();
        // Only a background set by XML attributes at construction is picked up; one assigned later
        // is never animated.
        if (background != null && background instanceof AnimationDrawable) {
            mAnimationDrawable = (AnimationDrawable) background;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE matches neither branch, so the animation keeps its state; changedView may be
        // an ancestor, and its visibility is what is tested.
        if (visibility == GONE && mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        } else if (visibility == VISIBLE && mAnimationDrawable != null) {
            mAnimationDrawable.start();
        }
    }
}
