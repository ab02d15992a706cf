package com.dianping.imagemanager.utils;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImageManagerUtils {

    /**
     * Blocking work (file processing, uploads) must not run on the main thread.
     */
    public static void assertNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("must not be called on the main thread");
        }
    }

    /**
     * A copy to iterate over while listeners add or remove themselves.
     */
    public static <T> List<T> getSnapshot(Collection<T> collection) {
        return new ArrayList<>(collection);
    }
}
