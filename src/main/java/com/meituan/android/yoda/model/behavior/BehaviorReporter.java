package com.meituan.android.yoda.model.behavior;

import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.yoda.util.YodaLog;

/**
 * Counts the gestures the touch recorder sorted out (clicks, slides, moves left out by the
 * throttle), and logs them when the verification log is on.
 */
public final class BehaviorReporter {

    private static final String TAG = "BehaviorReporter";

    private static int clicks;
    private static int slides;
    private static int skippedMoves;

    private BehaviorReporter() {
    }

    public static synchronized void onClick(View target, MotionEvent event) {
        clicks++;
        YodaLog.logIfEnabled(TAG, "click on " + describe(target) + " at " + event.getRawX() + "," + event.getRawY());
    }

    public static synchronized void onSlide(View target) {
        slides++;
        YodaLog.logIfEnabled(TAG, "slide on " + describe(target));
    }

    public static synchronized void onMoveSkipped() {
        skippedMoves++;
    }

    /** "clicks,slides,skipped moves" so far. */
    public static synchronized String summary() {
        return clicks + "," + slides + "," + skippedMoves;
    }

    static synchronized void reset() {
        clicks = 0;
        slides = 0;
        skippedMoves = 0;
    }

    private static String describe(View view) {
        return view == null ? "nothing" : view.getClass().getSimpleName() + "#" + view.getId();
    }
}
