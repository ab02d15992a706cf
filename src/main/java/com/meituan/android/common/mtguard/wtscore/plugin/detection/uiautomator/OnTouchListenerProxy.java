package com.meituan.android.common.mtguard.wtscore.plugin.detection.uiautomator;

import android.view.MotionEvent;
import android.view.View;

/**
 * Stands between a view and its own touch listener, which the guard's native library installs on
 * the view (Env.UI_PROXY) to watch its touches: each touch is handed on to the view's listener.
 */
public class OnTouchListenerProxy implements View.OnTouchListener {
    private View.OnTouchListener mOrigin;

    public void setOnTouchListener(View.OnTouchListener origin) {
        mOrigin = origin;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mOrigin != null && mOrigin.onTouch(v, event);
    }
}
