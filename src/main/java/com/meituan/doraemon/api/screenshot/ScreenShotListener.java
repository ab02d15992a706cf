package com.meituan.doraemon.api.screenshot;

/**
 * Told by ScreenShotWatcher when the user takes a screenshot.
 */
public interface ScreenShotListener {
    void onScreenshoted();
}
