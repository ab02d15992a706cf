/*
 * Shows the network debug panel as a floating window over the activity in front and keeps it there
 * as the user moves between activities. show creates the singleton and attaches to an activity:
 * that starts the monitor's subscription, turns on debug mode, registers lifecycle callbacks once
 * and adds a panel view to that activity's WindowManager. The callbacks remove the panel when the
 * tracked activity stops and add a new panel to the next resumed activity while visible is set.
 * hide, or the panel's close button, clears visible, removes the panel and unsubscribes the
 * monitor.
 */
package com.dianping.nvnetwork.debug;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.dianping.nvnetwork.NetworkConfig;
import com.meituan.android.paladin.PaladinResources;

import java.lang.ref.WeakReference;

public class FloatingPanelManager {

    static {
        PaladinResources.register("4bea106bee436465d737c10bc714bba1");
    }

    private static FloatingPanelManager instance = null;

    /**
     * Activity that currently hosts the panel; held weakly so this long-lived singleton does not
     * keep a finished activity reachable.
     */
    private WeakReference<Activity> activityRef = null;

    private WeakReference<NVNetworkDebugPanelView> panelRef;

    private boolean callbacksRegistered = false;

    /**
     * Last window params given to a panel; its x and y carry the dragged position over when the
     * panel is rebuilt on another activity.
     */
    private WindowManager.LayoutParams layoutParams = null;

    private boolean visible = false;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resuming the activity that already hosts the panel needs no work.
            if (activityRef != null && activity == activityRef.get()) {
                return;
            }
            // Take the panel off the old activity before switching, so only one panel window is
            // shown.
            if (visible && activityRef != null && activityRef.get() != null && panelRef != null && panelRef.get() != null) {
                removePanel(activityRef.get(), panelRef.get());
            }
            activityRef = new WeakReference<Activity>(activity);
            if (visible) {
                addPanel(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            Activity previous = null;
            View view = null;
            if (activityRef != null && activityRef.get() == activity) {
                if (activityRef.get() != null) {
                    previous = activityRef.get();
                }
                // Cleared so that resuming this same activity later no longer hits the early
                // return in onActivityResumed and the panel is added again.
                activityRef = null;
            }

            if (panelRef != null && panelRef.get() != null) {
                view = panelRef.get();
            }
            if (previous != null && view != null) {
                removePanel(previous, view);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    private FloatingPanelManager() {
    }

    public static void show(Activity activity) {
        if (instance == null) {
            instance = new FloatingPanelManager();
        }
        instance.attach(activity);
    }

    public static void hide() {
        if (instance != null) {
            instance.detach();
        }
    }

    private void attach(Activity activity) {

        // show on the activity that already hosts the panel is a no-op; on a different activity
        // the old panel is removed first.
        if (visible && activityRef != null && panelRef != null) {
            if (activityRef.get() == activity) {
                return;
            }
            if (activityRef.get() != null && panelRef.get() != null) {
                removePanel(activityRef.get(), panelRef.get());
            }
        }
        NVDebugMonitor.getInstance().subscribe();
        activityRef = new WeakReference<Activity>(activity);
        visible = true;

        NetworkConfig.setDebugMode(true, false);

        // 为应用的所有activity注册生命周期监听，实现面板的添加删除
        if (!callbacksRegistered) {
            // Registered on the application, not the activity, so every later activity reports its
            // lifecycle; the callbacks stay registered after hide, and with visible false they
            // only track the current activity without adding a panel.
            Application application = (Application) activity.getApplicationContext();
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
            callbacksRegistered = true;
        }

        addPanel(activity);
    }

    private void detach() {
        visible = false;
        // Dropping the params resets the position, so the next show places the panel at the
        // default spot.
        layoutParams = null;
        if (activityRef != null && activityRef.get() != null && panelRef != null && panelRef.get() != null) {
            removePanel(activityRef.get(), panelRef.get());
            panelRef = null;
        }
        NVDebugMonitor.getInstance().unsubscribe();
    }

    private void addPanel(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        NVNetworkDebugPanelView panelView = new NVNetworkDebugPanelView(activity);
        // Keep the dragged position from the previous panel, since onTouchEvent moves this same
        // params object. Example: dragged to x=120, y=-40, then switching activity recreates the
        // panel at 120, -40.
        int lastX = 0;
        int lastY = 0;
        if (layoutParams != null) {
            lastX = layoutParams.x;
            lastY = layoutParams.y;
        }
        // Not focusable and not touch-modal, so key input and touches outside the panel still
        // reach the activity underneath.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // With left and center-vertical gravity, x is measured from the left edge and y is an
        // offset from the vertical center.
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // A position of exactly 0,0 is treated as none, and the new params keep their defaults.
        if (lastX != 0 || lastY != 0) {
            layoutParams.x = lastX;
            layoutParams.y = lastY;
        }
        // The panel needs this same object to move itself while dragging.
        panelView.setLayoutParams(layoutParams);
        panelView.setCloseListener(new NVNetworkDebugPanelView.CloseListener() {
            @Override
            public void onClose() {
                // Closing from the panel wipes the stored debug settings before detaching.
                DebugPrefs.getInstance().clear();
                detach();
            }
        });
        if (windowManager != null)
            windowManager.addView(panelView, layoutParams);
        panelView.invalidate();
        panelRef = new WeakReference<NVNetworkDebugPanelView>(panelView);
    }

    @TargetApi(17)
    private void removePanel(Activity activity, View panelView) {
        // Skipped for a destroyed activity; isDestroyed needs API 17, which is why the method
        // carries that annotation.
        if (activity.isDestroyed()) {
            return;
        }
        WindowManager windowManager = (WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
        // removeViewImmediate takes the view off synchronously, before the activity switch or stop
        // carries on.
        if (windowManager != null)
            windowManager.removeViewImmediate(panelView);
    }
}
