package com.meituan.android.screenshot.listener;

/**
 * Names the page the user is on, so screenshots of excluded pages are left alone.
 */
public interface ScreenShotPageProvider {
    String getCurrentPage();
}
