package com.dianping.util;

import android.os.Looper;

/**
 * The app's background daemon thread, for work that must not run on the main thread.
 */
public class Daemon {
    public static Looper looper() {
        return BackgroundLooper.getLooper();
    }
}
