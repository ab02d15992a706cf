/*
 * Loading indicator that takes, after inflation, the frame animation from its image child and a
 * text label. Callers start and stop the animation explicitly, and visibility changes pause or
 * resume its frame scheduling.
 */
package com.dianping.jla.ktv.base.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

public class KTVLoadingView extends LinearLayout {
    private TextView mLoadingText;
    private AnimationDrawable mLoadingAnim;

    static {
        b.a("5c58e3b530ab2dfaf7aa39b8c762fabf");
    }

    public KTVLoadingView(Context context) {
        super(context);
    }
    
    public KTVLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ImageView loadingIconView = (ImageView) findViewById(R.id.ktv_loading_img);
        // The image's drawable must be an AnimationDrawable, because the cast is unchecked.
        mLoadingAnim = (AnimationDrawable) loadingIconView.getDrawable();
        mLoadingText = (TextView) findViewById(R.id.ktv_loading_text);
    }

    public void setLoadingText(String text) {
        mLoadingText.setText(text);
    }

    public void startLoading() {
        // startLoading and stopLoading need onFinishInflate to have run, since mLoadingAnim is
        // only assigned there.
        mLoadingAnim.start();
    }

    public void stopLoading() {
        mLoadingAnim.stop();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // The null check matters because visibility callbacks can arrive before
            // onFinishInflate assigns the animation.
            if (mLoadingAnim != null) {
                // The restart argument is false, so showing resumes scheduling from the current
                // frame and hiding stops it, without resetting to the first frame.
                mLoadingAnim.setVisible(true, false);
            }
        } else {
            if (mLoadingAnim != null) {
                mLoadingAnim.setVisible(false, false);
            }
        }
    }

}
