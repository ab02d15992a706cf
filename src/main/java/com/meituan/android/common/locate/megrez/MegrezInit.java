package com.meituan.android.common.locate.megrez;

import android.content.Context;

import com.meituan.android.common.locate.util.LogUtils;

/**
 * Starts the Megrez inertial navigation engine: its native library is loaded once per process,
 * the one the collector package brought (MegrezNativeLibManager's folder) before the app's own.
 * The engine is ready only when a library loaded (this app's sources do not hold it).
 */
public class MegrezInit {

    private static volatile boolean sTried;
    private static volatile boolean sReady;

    public static synchronized void ensureInit(Context context) {
        if (sTried) {
            return;
        }
        sTried = true;
        try {
            java.io.File downloaded = new java.io.File(new java.io.File(context.getFilesDir(), "megrez"), "libmegrez.so");
            if (downloaded.isFile()) {
                System.load(downloaded.getAbsolutePath());
            } else {
                System.loadLibrary("megrez");
            }
            sReady = true;
        } catch (Throwable e) {
            LogUtils.d("Megrez native library not loaded: " + e.getMessage());
            sReady = false;
        }
    }

    public static boolean isReady() {
        return sReady;
    }
}
