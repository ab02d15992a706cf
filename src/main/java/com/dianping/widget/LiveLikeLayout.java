package com.dianping.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dianping.dppos.R;

/**
 * The live room's "like" layer: each like sends a heart floating up along a random path from the
 * start point (setLocation).
 */
public class LiveLikeLayout extends RelativeLayout {

    private final AbstractLivePathAnimator animator;

    public LiveLikeLayout(Context context) {
        this(context, null);
    }

    public LiveLikeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HeartLayout);
        animator = new LivePathAnimator(AbstractLivePathAnimator.Config.fromTypeArray(array, 0, 0));
        array.recycle();
    }

    /** Where hearts start, as offsets from the layout's bottom right corner. */
    public void setLocation(int x, int y) {
        animator.mConfig.initX = x;
        animator.mConfig.initY = y;
    }

    /** Sends one heart up; the host's own likes start inside the content. */
    public void addFavor(boolean showInContentView) {
        ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.live_like_heart);
        animator.start(heart, this, showInContentView);
    }
}
