/*
 * The fallback dialog style, which DialogFactory picks for a missing or unrecognised type. It uses
 * the custom background layout and an empty FrameLayout as its content. It keeps the window size
 * the activity already has, ignores touches outside and sets no exit animation.
 */
package com.dianping.picassomodule.fragments.dialog;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.dppos.R;

class BlankDialog extends DialogContainer implements DialogBehavior {

    static {
        com.meituan.android.paladin.b.a("a03a5650454adb753ef8adb03b4d2735");
    }

    BlankDialog(@NonNull FragmentActivity activity, @NonNull DialogFragmentCreator fragmentCreator) {
        super(activity, fragmentCreator);
    }

    @Override
    protected void setContentLayout(FragmentActivity activity) {
        activity.setContentView(com.meituan.android.paladin.b.a(R.layout.pm_dialog_activity_custom_bg));
    }

    @Override
    protected View createContentView(Intent intent) {
        // A bare FrameLayout, so max_height, min_height and the corner parameters have no effect
        // here.
        return new FrameLayout(activity);
    }

    /**
     * This empty override skips the base class's full-screen sizing.
     */
    @Override
    protected void setWindowSize(Activity activity) {
    }

    @Override
    public void applyExitAnimation() {
    }

    @Override
    public void onTouchOutside(MotionEvent event) {
    }

}
