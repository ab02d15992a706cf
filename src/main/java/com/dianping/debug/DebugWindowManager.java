/*
 * Keeps at most one GA window and one push window, each in a static field that is set only after
 * WindowManager accepts the view, so the field also serves as the is-shown flag. floatingParams
 * builds the shared overlay layout, which DebugWindowService also uses. add and remove wrap
 * WindowManager so that a missing overlay permission or an already removed view does not throw.
 */
package com.dianping.debug;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows and removes the floating debug windows over other apps: the statistics (GA) event window
 * and the push message window.
 */
public class DebugWindowManager {

    public static DebugWindowGAView gaWindow;
    public static DebugWindowPushView pushWindow;

    private static WindowManager windowManager(Context context) {
        // The application context's WindowManager is used so the windows are not tied to one
        // activity.
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    static WindowManager.LayoutParams floatingParams(int width, int height, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY; TYPE_PHONE is kept
        // for older systems.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // Touches outside the window reach the windows behind it, and the window never takes key
        // focus, so the app underneath stays usable.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // A size of 0 or less means wrap content; e.g. floatingParams(0, 0, 200) gives a
        // wrap-content window 200 px below the top.
        params.width = width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = 0;
        params.y = y;
        return params;
    }

    private static boolean add(Context context, View view, WindowManager.LayoutParams params) {
        try {
            windowManager(context).addView(view, params);
            return true;
        } catch (RuntimeException e) {
            // no permission to draw over other apps
            return false;
        }
    }

    private static void remove(Context context, View view) {
        try {
            windowManager(context).removeView(view);
        } catch (RuntimeException e) {
            // already gone
        }
    }

    public static boolean isGAWindowShown() {
        return gaWindow != null;
    }

    public static void createGAWindow(Context context) {
        if (gaWindow != null) {
            return;
        }
        DebugWindowGAView view = new DebugWindowGAView(context.getApplicationContext());
        WindowManager.LayoutParams params = floatingParams(DebugWindowGAView.viewWidth, DebugWindowGAView.viewHeight, 0);
        view.setParams(params);
        // On a failed add, gaWindow stays null, so isGAWindowShown stays false and a later call
        // may try again.
        if (add(context, view, params)) {
            gaWindow = view;
            view.showGA();
        }
    }

    public static void removeGAWindow(Context context) {
        if (gaWindow != null) {
            remove(context, gaWindow);
            // Cleared even if removeView threw, since remove ignores that failure.
            gaWindow = null;
        }
    }

    public static boolean isPushWindowShown() {
        return pushWindow != null;
    }

    public static void createPushWindow(Context context) {
        if (pushWindow != null) {
            return;
        }
        DebugWindowPushView view = new DebugWindowPushView(context.getApplicationContext());
        WindowManager.LayoutParams params = floatingParams(DebugWindowPushView.viewWidth, DebugWindowPushView.viewHeight, 0);
        view.setParams(params);
        if (add(context, view, params)) {
            pushWindow = view;
            view.showPush();
        }
    }

    public static void removePushWindow(Context context) {
        if (pushWindow != null) {
            remove(context, pushWindow);
            pushWindow = null;
        }
    }
}
