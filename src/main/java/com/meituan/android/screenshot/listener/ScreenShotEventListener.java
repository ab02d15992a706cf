package com.meituan.android.screenshot.listener;

/**
 * Opens the app's feedback for a screenshot: the page it was taken on and the uploaded image.
 */
public interface ScreenShotEventListener {
    void openFeedback(String page, String imagePath);
}
