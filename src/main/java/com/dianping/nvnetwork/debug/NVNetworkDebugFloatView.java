/*
 * Shows the network debug panel as a window over whichever activity is in front and moves it as
 * the user changes activities. show() creates a singleton, starts NVNetworkDebug, registers
 * activity lifecycle callbacks once and adds a panel. While needShow is true, the callbacks take
 * the panel off a stopped activity and add a new one to the next resumed activity, keeping its
 * last position. dismiss() or the panel's close button clears needShow and the saved position,
 * removes the panel and ends NVNetworkDebug's subscription.
 */
package com.dianping.nvnetwork.debug;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dianping.nvnetwork.NVGlobal;
import com.meituan.android.paladin.b;

import java.lang.ref.WeakReference;

public class NVNetworkDebugFloatView {

    static {
        b.a("4bea106bee436465d737c10bc714bba1");
    }

    /**
     * Created on the first show() and kept after dismiss, so a later show() reuses the same
     * callbacks and flags.
     */
    private static NVNetworkDebugFloatView floatView = null;
    private WeakReference<Activity> currentActivity = null;
    private WeakReference<NVNetworkDebugPanelView> viewRef;
    /**
     * The callbacks stay registered after dismiss; with needShow false they no longer add panels.
     */
    private boolean isRegisterActivityLifecycleCallback = false;
    private WindowManager.LayoutParams wmParams = null;
    private boolean needShow = false;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

            // Resuming the activity that already holds the panel adds nothing, which avoids a
            // second window.
            if (currentActivity != null && activity == currentActivity.get()) {
                return;
            }

            // After onActivityStopped clears currentActivity, the next resumed activity gets a new
            // panel while needShow is true. A panel still on the previous activity is removed first.
            if (currentActivity != null && currentActivity.get() != null && viewRef != null && viewRef.get() != null) {
                removeDebugView(currentActivity.get(), viewRef.get());
            }
            currentActivity = new WeakReference<>(activity);
            if (needShow) {
                addDebugView(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

            Activity oldActivity = null;
            // A stop for any other activity is ignored. With no current activity this passes,
            // finds no old activity and removes nothing.
            if (currentActivity != null && currentActivity.get() != activity) {
                return;
            }
            if (currentActivity != null) {
                oldActivity = currentActivity.get();
                // Clearing this makes the next resume, even of this same activity, pass the check
                // in onActivityResumed and get a new panel.
                currentActivity = null;
            }

            View oldView = null;
            if (viewRef != null && viewRef.get() != null) {
                oldView = viewRef.get();
            }

            if (oldActivity != null && oldView != null) {
                removeDebugView(oldActivity, oldView);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    private NVNetworkDebugFloatView() {
    }

    public static void show(Activity activity) {
        if (floatView == null) {
            floatView = new NVNetworkDebugFloatView();
        }

        floatView._show(activity);
    }

    public static void dismiss() {
        if (floatView != null) {
            floatView._dismiss();
        }
    }

    private void _show(Activity activity) {

        // show() on the activity already holding the panel returns early. On a different activity,
        // the old panel is removed before a new one is added.
        if (needShow && currentActivity != null && viewRef != null) {
            if (currentActivity.get() == activity) {
                return;
            } else {
                if (currentActivity.get() != null && viewRef.get() != null) {
                    removeDebugView(currentActivity.get(), viewRef.get());
                }
            }
        }

        // init() runs before the panel is built, so its query Messages go out as the panel
        // appears.
        NVNetworkDebug.instance().init();
        currentActivity = new WeakReference<>(activity);
        needShow = true;

        NVGlobal.setDebug(true, false);

        if (!isRegisterActivityLifecycleCallback) {
            ((Application) activity.getApplicationContext()).registerActivityLifecycleCallbacks(lifecycleCallbacks);
            isRegisterActivityLifecycleCallback = true;
        }

        addDebugView(activity);
    }

    private void _dismiss() {

        needShow = false;
        wmParams = null;
        if (currentActivity != null && currentActivity.get() != null && viewRef != null && viewRef.get() != null) {
            removeDebugView(currentActivity.get(), viewRef.get());
            viewRef = null;
        }

        NVNetworkDebug.instance().destory();
    }

    private void addDebugView(Activity activity) {

        WindowManager windowmamager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        NVNetworkDebugPanelView view = new NVNetworkDebugPanelView(activity);

        int xPosition = 0;
        int yPosition = 0;

        // The new panel keeps the old panel's position. Example: a panel at (120, -40) reappears
        // at (120, -40) on the next activity. After _dismiss nulls wmParams, it starts at the left
        // edge, vertically centred.
        if (wmParams != null) {
            xPosition = wmParams.x;
            yPosition = wmParams.y;
        }

        wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, 0x00000028, PixelFormat.TRANSLUCENT);
        wmParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        // (0, 0) counts as no saved position and leaves the gravity default unchanged.
        if (xPosition != 0 || yPosition != 0) {
            wmParams.x = xPosition;
            wmParams.y = yPosition;
        }

        view.setLayoutParams(wmParams);
        view.setCloseListener(new NVNetworkDebugPanelView.CloseListener() {
            @Override
            public void onClose() {
                // Closing from the panel clears NvCache before the same teardown as dismiss().
                NvCache.getInstance().clear();
                _dismiss();
            }
        });

        if (windowmamager != null) {
            windowmamager.addView(view, wmParams);
        }

        view.invalidate();
        // Held weakly, so this singleton does not keep a removed panel alive.
        this.viewRef = new WeakReference<>(view);
    }

    @TargetApi(17)
    private void removeDebugView(Activity activity, View view) {

        // isDestroyed() needs API 17. A destroyed activity is skipped, because its window is being
        // torn down.
        if (activity.isDestroyed()) {
            return;
        }

        WindowManager windowmamager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (windowmamager != null) {
            // Removes the window at once rather than later, so a new panel can be added in the
            // same callback.
            windowmamager.removeViewImmediate(view);
        }
    }
}
