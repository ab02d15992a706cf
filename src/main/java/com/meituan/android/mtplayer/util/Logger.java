package com.meituan.android.mtplayer.util;

import android.util.Log;

/** The player's log lines, each under its class's tag. */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
