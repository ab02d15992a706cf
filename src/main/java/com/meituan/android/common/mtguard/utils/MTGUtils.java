package com.meituan.android.common.mtguard.utils;

import java.io.Closeable;

/** The guard's small helpers. */
public final class MTGUtils {

    private MTGUtils() {
    }

    /** Closes it if there is one; a failure to close is of no consequence to the caller. */
    public static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // nothing to do
        }
    }
}
