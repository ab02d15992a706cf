/*
 * Forwards page commands from script handlers to an EHPageBase: show pauses the page, transStep
 * swipes it to a step, and the animated transition swipes with an optional animation. Each one
 * reports back through ResultCallback: onSuccess(null) once the page call returns, or onError
 * after logging the message of any Exception it threw.
 */
package com.sankuai.ehcore.bridge;

import android.os.Handler;

import com.sankuai.ehcore.module.core.EHPageBase;
import com.sankuai.ehcore.tools.EhLogger;

public class EhBridge {

    static private Handler handler;

    static {
        com.meituan.android.paladin.b.a("f88d777c5a4c4ded3cb378896695dc19");
        // Created when the class first loads, so posted work runs on the looper of that thread.
        handler = new Handler();
    }

    private EhBridge() {
    }

    public static void show(EHPageBase page, ResultCallback<Void> callback) {
        try {
            page.onPause();
            callback.onSuccess(null);
        } catch (Exception e) {
            EhLogger.logError(e.getMessage());
            callback.onError();
        }
    }

    public static void transStep(EHPageBase page, int step, ResultCallback<Void> callback) {
        try {
            page.onSwipe(step);
            callback.onSuccess(null);
        } catch (Exception e) {
            EhLogger.logError(e.getMessage());
            callback.onError();
        }
    }

    public static void transitionDelayed(final EHPageBase page, final int step, final boolean animated, final ResultCallback<Void> callback) {
        // The swipe runs 20 ms later, so its errors reach only the callback, never this caller.
        handler.postDelayed(() -> transitionAnimated(page, step, animated, callback), 20);
    }

    static void transitionAnimated(EHPageBase page, int step, boolean animated, ResultCallback callback) {
        try {
            page.onSwipeAnimated(step, animated);
            callback.onSuccess(null);
        } catch (Exception e) {
            EhLogger.logError(e.getMessage());
            callback.onError();
        }
    }

    public interface ResultCallback<T> {
        void onSuccess(T t);

        void onError();
    }
}
