/*
 * Loading indicator that pairs an animated image with a caption, both looked up in
 * onFinishInflate. The image's drawable must be an AnimationDrawable, or the cast fails.
 * startLoading and stopLoading drive that animation, and visibility changes show or hide the
 * drawable without asking it to restart.
 */
package com.dianping.ktv.base.view;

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

    private AnimationDrawable mLoadingAnim;
    private TextView mLoadingText;

    static {
        b.a("cce37dfdfbb9bd30294e296d6a2db19e");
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
        ImageView loadingImg = (ImageView) findViewById(R.id.ktv_loading_img);
        mLoadingAnim = (AnimationDrawable) loadingImg.getDrawable();
        mLoadingText = (TextView) findViewById(R.id.ktv_loading_text);
    }

    public void setLoadingText(String loadingText) {
        mLoadingText.setText(loadingText);
    }

    /**
     * Call only after onFinishInflate, since mLoadingAnim is set there.
     */
    public void startLoading() {
        mLoadingAnim.start();
    }

    public void stopLoading() {
        mLoadingAnim.stop();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // visibility belongs to changedView, which may be an ancestor. mLoadingAnim stays null
        // until inflation finishes, hence the null checks. Passing false as the second argument
        // asks the drawable not to restart from its first frame.
        if (visibility != View.VISIBLE) {
            if (mLoadingAnim != null) {
                mLoadingAnim.setVisible(false, false);
            }
        } else {
            if (mLoadingAnim != null) {
                mLoadingAnim.setVisible(true, false);
            }
        }
    }
}
