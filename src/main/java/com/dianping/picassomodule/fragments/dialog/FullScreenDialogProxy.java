/*
 * Hosts the fragment in a plain FrameLayout filling the root view, with no window resizing, no
 * corner or height handling, and touch and finish hooks that do nothing.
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
import com.meituan.android.paladin.b;

class FullScreenDialogProxy extends BaseActivityDialogProxy implements IActivityDialogProxy {

    static {
        b.a("a03a5650454adb753ef8adb03b4d2735");
    }

    FullScreenDialogProxy(@NonNull FragmentActivity activity, @NonNull IFragmentCreator creator) {
        super(activity, creator);
    }

    @Override
    protected void setContentView(FragmentActivity activity) {
        // Reuses the custom dialog's background layout, because the base constructor needs
        // R.id.root_view in it.
        activity.setContentView(b.a(R.layout.pm_dialog_activity_custom_bg));
    }

    @Override
    protected void setActivityWindow(Activity activity) {
        //不需要修改window
    }

    @Override
    protected View createBackgroundView(Intent intent) {
        return new FrameLayout(mActivity);
    }

    /**
     * Outside taps are not handled here, so only the activity-level flag set by the base can close
     * it on touch.
     */
    @Override
    public void onTouchEvent(MotionEvent event) {

    }

    @Override
    public void onFinish() {

    }
}
