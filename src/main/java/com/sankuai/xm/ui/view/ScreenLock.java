/*
 * Dims the screen by covering the activity with a full-size popup and holding a dim wake lock
 * while it shows. lock acquires the lock, then shows the popup over the content view; release
 * dismisses the popup, then drops the lock. isLocking reports whether the popup is showing. After
 * destory the fields are null, so no other method may be called on the instance.
 */
package com.sankuai.xm.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 屏幕锁定帮助类
 */
public class ScreenLock {

    private PopupWindow popupWindow;
    private Activity activity;
    private WakeLock dimWakeLock;

    public ScreenLock(Activity activity) {
        super();
        this.activity = activity;
        // The -1 arguments are MATCH_PARENT for width and height, so the popup covers the whole
        // window; its content is an empty View and only its background is visible.
        popupWindow = new PopupWindow(new View(activity), -1, -1);
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        dimWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dim_wake_loc");
        // Without reference counting, a single release frees the lock however many times it was
        // acquired.
        dimWakeLock.setReferenceCounted(false);
    }

    /**
     * 释放屏幕
     * @param wakeLock wakeLock
     */
    private static final void releaseWakeLock(WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * 锁屏
     * @param wakeLock wakelock
     */
    private static final void acquireWakeLock(WakeLock wakeLock) {
        // The isHeld check makes repeated lock calls acquire at most once.
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    public final boolean isLocking() {
        return popupWindow.isShowing();
    }

    public final void lock() {
        // The default veil is black with alpha 224 out of 255, which leaves the screen faintly
        // visible.
        lock(new ColorDrawable(Color.argb(224, 0, 0, 0)));
    }

    public final void lock(Drawable drawable) {
        acquireWakeLock(dimWakeLock);
        popupWindow.setBackgroundDrawable(drawable);
        // Anchored to android.R.id.content with zero offsets, so the full-size popup sits over the
        // activity's content.
        popupWindow.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    public final void release() {
        popupWindow.dismiss();
        releaseWakeLock(dimWakeLock);
    }

    public final void destory() {
        releaseWakeLock(dimWakeLock);
        popupWindow.dismiss();
        // From here on isLocking, lock and release dereference a null popupWindow, so destory must
        // be the last call on the instance.
        popupWindow = null;
        activity = null;
    }

}
