package com.meituan.android.screenshot.listener;

/**
 * Told when a screenshot was taken, with the page it was taken on.
 */
public interface ScreenShotCallback {
    void onScreenShot(String page);
}
