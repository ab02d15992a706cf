/*
 * Gathers the motion events of one gesture from a window and reports it when the gesture ends. A
 * down starts the list and, when the dispatch flag is true, finds the innermost view holding the
 * touch. Moves are added only when the throttle lets them through. On up, TapDetector decides: a
 * long moving gesture has its copies passed to BehaviorCollector.addTouchEvents and is reported
 * with onSlide. Any other gesture has its copies dropped and is added and reported as a click. All
 * state is static and shared across windows.
 */
package com.meituan.android.yoda.model.behavior.tool;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.android.yoda.model.behavior.BehaviorReporter;
import com.meituan.android.yoda.model.behavior.collection.BehaviorCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TouchRecorder {

    static {
        PaladinResources.register("914df5c50070b91900d0259bb01ae551");
    }

    private final static String tag = TouchRecorder.class.getSimpleName();
    private static TapDetector detector;
    /**
     * Holds copies, not the framework's events, since the framework reuses its own after dispatch;
     * every copy is recycled in discardEvents.
     */
    private static List<MotionEvent> events = new ArrayList<>(128);
    private static View currentView;
    private static long lastSubmitTime = 0;
    private static Random random = new Random();

    public static void record(View view, MotionEvent event, boolean flag) {
        ensureDetector(view.getContext());

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            detector.onTouchEvent(event);
            events.add(MotionEvent.obtain(event));
            if (flag) {
                // WindowCallbackInstaller passes the dispatch result as flag, so when no view
                // consumed the down, currentView stays null for this gesture.
                currentView = TouchTargetFinder.findTouchTarget(view);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Skipped moves are not fed to the detector either, which only reads down and up.
            if (shouldSubmit()) {
                detector.onTouchEvent(event);
                events.add(MotionEvent.obtain(event));
            } else {
                BehaviorReporter.onMoveSkipped();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            boolean isTap = false;
            detector.onTouchEvent(event);
            if (detector.isTap()) {
                isTap = true;
                events.add(MotionEvent.obtain(event));
                flushEvents();
            } else {
                discardEvents();
                // currentView may be null here, so addClick and onClick can receive null.
                BehaviorCollector.getInstance().addClick(currentView, event);
            }
            if (isTap) {
                BehaviorReporter.onSlide(currentView);
            } else {
                BehaviorReporter.onClick(currentView, event);
            }
            // Cleared so the next gesture cannot report a stale view.
            currentView = null;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            discardEvents();
            currentView = null;
        }
    }


    private static void ensureDetector(Context context) {
        if (detector == null) {
            detector = new TapDetector(context.getApplicationContext());
        }
    }


    private static void flushEvents() {
        if (events.size() > 0) {
            // The collector gets the live list, which is recycled and cleared right after, so it
            // must copy what it needs before returning.
            BehaviorCollector.getInstance().addTouchEvents(events);
            discardEvents();
        }
    }


    private static void discardEvents() {
        for (MotionEvent event : events) {
            event.recycle();
        }
        events.clear();
    }


    // Throttles move events to one per random 10-19 ms interval
    private static boolean shouldSubmit() {
        long current = System.currentTimeMillis();
        // A new threshold is drawn on every check, and the first move after reset always passes
        // because lastSubmitTime is 0. Example: last submit at 1000, move at 1015: with delay 17
        // it is skipped; with delay 12 it is kept and lastSubmitTime becomes 1015.
        if (lastSubmitTime > 0 && (current - lastSubmitTime) <= nextDelay()) {
            return false;
        }
        lastSubmitTime = current;
        return true;
    }


    private static long nextDelay() {
        // nextInt(10) is 0 to 9, so the delay falls in 10 to 19 ms.
        return random.nextInt(10) + 10;
    }


    public static void reset() {
        // The detector is kept; only the gesture state and throttle are reset.
        discardEvents();
        currentView = null;
        lastSubmitTime = 0;
    }
}
