/*
 * Shows the fragment in a full-size background bounded by max_height and min_height, placed
 * vertically by the top and bottom margins and the animation direction, with the margins applied
 * as root-view padding. The window keeps the base resize to screen width and to screen height
 * minus the status bar. Outside taps can finish the activity, and finishing plays the direction's
 * exit animation.
 */
package com.dianping.picassomodule.fragments.dialog;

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
 * Activity为容器的普通弹框
 */
class CustomDialogProxy extends BaseActivityDialogProxy implements IActivityDialogProxy {

    static {
        b.a("502d41e868f6238d1b0cc42e5495fde7");
    }

    CustomDialogProxy(@NonNull FragmentActivity activity, @NonNull IFragmentCreator creator) {
        super(activity, creator);
    }

    @Override
    protected void setContentView(FragmentActivity activity) {
        //设置背景布局
        activity.setContentView(b.a(R.layout.pm_dialog_activity_custom_bg));
    }

    @Override
    protected View createBackgroundView(Intent intent) {
        //使用默认背景，限制最大和最小高度
        View view = defaultBackgroundView(intent, mMaxHeight);
        // mMinHeight was already read by the base constructor; its default of -1 goes straight to
        // setMinimumHeight.
        view.setMinimumHeight(mMinHeight);
        return view;
    }

    @Override
    protected void addBackgroundView(ViewGroup rootView, View bgView, Intent intent, Rect marginInfo) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With top 20 and bottom -1 the one-sided branch below gives gravity TOP; with both at -1
        // the view is centered.
        if(marginInfo.bottom < 0 && marginInfo.top < 0){
            //未指定上下间距时居中
            lp.gravity = Gravity.CENTER;
        }else if(marginInfo.bottom >= 0 && marginInfo.top >= 0){
            //上下间距都指定时，按动画方向决定位置
            switch (mDirection){
                // Only directions 0 and 1 set a gravity; any other direction leaves the layout
                // params' default gravity.
                case 0:
                    lp.gravity = Gravity.BOTTOM;
                    break;

                case 1:
                    lp.gravity = Gravity.TOP;
                    break;
            }
        }else{
            //只指定了一侧间距时靠向该侧
            if(marginInfo.top >= 0){
                lp.gravity = Gravity.TOP;
            }else{
                lp.gravity = Gravity.BOTTOM;
            }
        }
        rootView.addView(bgView, lp);
        // Only positive margins become padding, so an unset side (-1) and a side of 0 both get no
        // padding.
        rootView.setPadding(marginInfo.left > 0? marginInfo.left : 0,
                marginInfo.top > 0? marginInfo.top : 0,
                marginInfo.right > 0? marginInfo.right : 0,
                marginInfo.bottom > 0? marginInfo.bottom : 0);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (finishOnTouchEvent(event)) {
            mActivity.finish();
        }
    }

    @Override
    public void onFinish() {
        mActivity.overridePendingTransition(0, PMDialogUtils.getOutAnimRes(mDirection));
    }
}
