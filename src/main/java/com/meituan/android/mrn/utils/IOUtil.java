package com.meituan.android.mrn.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers of MRN.
 */
public final class IOUtil {

    private IOUtil() {
    }

    /** Closes the stream if there is one; a failure to close is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
