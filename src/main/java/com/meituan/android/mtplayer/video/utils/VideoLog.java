package com.meituan.android.mtplayer.video.utils;

import android.util.Log;

/** The video player's log lines, under one tag. */
public final class VideoLog {

    private static final String TAG = "MTPlayer";

    private VideoLog() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
