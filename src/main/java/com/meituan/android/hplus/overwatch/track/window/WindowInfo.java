/*
 * Pairs a window's root view with the layout params the window manager holds for that window.
 */
package com.meituan.android.hplus.overwatch.track.window;

import android.view.View;
import android.view.WindowManager;

public class WindowInfo {
    static {
        com.meituan.android.paladin.b.a("f8abe89cb4385e479daaf0b2d126cd3a");
    }

    public View view;

    public WindowManager.LayoutParams layoutParams;
}
