/*
 * The dialog style for type 1. Its content wraps its own size and sits centred in the root.
 * createContainer builds it without the max_height cap. The window keeps its current size. An
 * outside touch closes the activity only when finish_on_touch_outside is set. On exit, the
 * animation chosen by anim_direction is used.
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

public class CenterDialog extends DialogContainer implements DialogBehavior {

    static {
        com.meituan.android.paladin.b.a("7dec3212e30f89c7de90f445e616a4ae");
    }

    CenterDialog(@NonNull FragmentActivity activity, @NonNull DialogFragmentCreator fragmentCreator) {
        super(activity, fragmentCreator);
    }

    @Override
    protected void setContentLayout(FragmentActivity activity) {
        activity.setContentView(com.meituan.android.paladin.b.a(R.layout.pm_dialog_activity_center_bg));
    }

    @Override
    protected void addContentView(ViewGroup root, View container, Intent intent, Rect spaces) {
        // The container takes the size of its content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // The space_* margins are ignored in this style, since no padding is set.
        root.addView(container, params);
    }

    @Override
    protected void setWindowSize(Activity activity) {
    }

    @Override
    protected View createContentView(Intent intent) {
        // It passes -1 rather than maxHeight, so max_height and min_height are not applied to this
        // style.
        return createContainer(intent,-1);
    }

    @Override
    public void onTouchOutside(MotionEvent event) {
        // This is false when the option is off or the touch lands inside the container's bounds.
        if (isTouchOutside(event)) {
            activity.finish();
        }
    }

    @Override
    public void applyExitAnimation() {
        // An enter animation of 0 means none. For example, anim_direction 1 gives
        // pm_dialog_activity_out_bottom_top.
        activity.overridePendingTransition(0, DialogAnimations.getExitAnim(animDirection));
    }
}
