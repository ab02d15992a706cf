/*
 * Touch-outside and exit-animation hooks that each dialog style implements.
 */
package com.dianping.picassomodule.fragments.dialog;

import android.view.MotionEvent;

public interface DialogBehavior {
    void onTouchOutside(MotionEvent event);

    void applyExitAnimation();
}
