package com.meituan.android.screenshot.listener;

/**
 * Told what the user does in the screenshot editor: picks a tool (its name), commits the
 * edited screenshot, or goes back.
 */
public interface ScreenShotActionListener {
    void onAction(String action);

    void onCommit();

    void onBack();
}
