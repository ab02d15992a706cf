/*
 * A FrameLayout that passes each touch it receives to the activity ActivityUtils2 reports as
 * current, skipping it when that activity is null or finished.
 */
package com.meituan.android.uitool.biz.mark;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.meituan.android.paladin.b;
import com.meituan.android.uitool.utils.ActivityUtils2;

public class PxeMarkFunView extends FrameLayout {

    static {
        b.a("d077bc1ea6b1ee69fd27a0cc93f5d790");
    }

    public PxeMarkFunView(@NonNull Context context) {
        super(context);
    }

    public PxeMarkFunView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    // Forwards every touch to the current activity and consumes it here
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Activity activity = ActivityUtils2.getCurrentActivity();
        if (activity != null && !ActivityUtils2.isActivityFinished(activity)) {
            activity.dispatchTouchEvent(ev);
        }
        // Returning true without calling super keeps the whole gesture here, so child views never
        // receive it.
        return true;
    }
}
