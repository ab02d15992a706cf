/*
 * Shows the fragment in a background sized to its content and centered in the root view, leaving
 * the window size and the margin and max-height settings unused. Outside taps can finish the
 * activity, and finishing plays the exit animation chosen by the anim direction.
 */
package com.dianping.picassomodule.fragments.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;

/**
 * Activity为容器的中间弹框
 */
public class CenterDialogProxy extends BaseActivityDialogProxy implements IActivityDialogProxy {
    static {
        b.a("7dec3212e30f89c7de90f445e616a4ae");
    }

    CenterDialogProxy(@NonNull FragmentActivity activity, @NonNull IFragmentCreator creator) {
        super(activity, creator);
    }

    @Override
    protected void setContentView(FragmentActivity activity) {
        //设置背景布局
        activity.setContentView(b.a(R.layout.pm_dialog_activity_center_bg));
    }

    /**
     * Keeps the window unchanged, skipping the base resize to full screen width and screen height
     * minus status bar.
     */
    @Override
    protected void setActivityWindow(Activity activity) {
        //不修改窗口大小
    }

    @Override
    protected void addBackgroundView(ViewGroup rootView, View bgView, Intent intent, Rect marginInfo) {
        //居中样式
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        rootView.addView(bgView, lp);
    }

    /**
     * Passing -1 rather than mMaxHeight means max_height has no effect on this dialog.
     */
    @Override
    protected View createBackgroundView(Intent intent) {
        //使用默认背景
        return defaultBackgroundView(intent, -1);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (finishOnTouchEvent(event)) {
            mActivity.finish();
        }
    }

    @Override
    public void onFinish() {
        // No enter animation is set here; the exit animation follows the direction, so direction 1
        // maps to the bottom-to-top out animation.
        mActivity.overridePendingTransition(0, PMDialogUtils.getOutAnimRes(mDirection));
    }
}
