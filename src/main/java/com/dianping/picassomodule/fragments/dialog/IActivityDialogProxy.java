package com.dianping.picassomodule.fragments.dialog;

import android.view.MotionEvent;

/**
 * What a dialog-style activity hands on to its proxy: touches and the finish.
 */
public interface IActivityDialogProxy {
    void onTouchEvent(MotionEvent event);

    void onFinish();
}
