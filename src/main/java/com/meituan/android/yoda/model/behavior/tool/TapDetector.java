/*
 * Classifies a finished touch gesture from its down and up events. isTap reports true only when
 * the up came later than the platform tap timeout after the down, and the finger also moved more
 * than the scaled touch slop on at least one axis. A down resets the result and an up recomputes
 * it; moves and other actions leave it unchanged.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.meituan.android.paladin.PaladinResources;

class TapDetector {

    static {
        PaladinResources.register("e2aa8a3bf8a1205c8f6b3d94c696c0c2");
    }

    private final static String tag = TapDetector.class.getSimpleName();

    private boolean tapped = false;
    private float downX;
    private float downY;
    private long downTime;
    private int touchSlop = 0;

    TapDetector(Context context) {
        // The slop is a pixel distance scaled for the screen density, read once per detector.
        touchSlop = ViewConfiguration.get(context.getApplicationContext()).getScaledTouchSlop();
    }

    void onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            tapped = false;
            downX = event.getRawX();
            downY = event.getRawY();
            // Wall-clock time is used rather than the event's own timestamps.
            downTime = System.currentTimeMillis();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Example with slop 24: an up after the tap timeout that moved 30 px horizontally sets
            // true; a 10 px move on both axes gives false whatever the duration.
            final long duration = System.currentTimeMillis() - downTime;
            // Set when the gesture lasted longer than a tap and moved beyond the touch slop
            if (duration > ViewConfiguration.getTapTimeout() && (Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop)) {
                tapped = true;
            } else {
                tapped = false;
            }
        }
    }

    boolean isTap() {
        return tapped;
    }
}
