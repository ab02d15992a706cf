/*
 * Small stateless helpers used across the image library: copying a collection to a list, checking
 * URL schemes, checking Wi-Fi state, guarding against running on the main thread, and matching and
 * encoding bytes.
 */
package com.dianping.imagemanager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MiscUtils {
    static {

        com.meituan.android.paladin.b.a("128aabf839d0c7b429306238a8f3f5f8");
    }

    /**
     * Presizes the ArrayList to the collection size and keeps the collection's iteration order.
     */
    public static <T> List<T> toList(Collection<T> collection) {
        List<T> list = new ArrayList<T>(collection.size());
        for (T obj : collection) {
            list.add(obj);
        }
        return list;
    }

    public static boolean isHttpUrl(String url) {
        if (url != null) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when there is no context or no active network. Any other transport, such as
     * mobile data, is also false.
     */
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Compares the current thread with the main looper's thread and throws on a match. It is meant
     * for blocking work that must stay off the UI thread.
     */
    public static void checkNotOnMainThread() {
        Thread thread = Thread.currentThread();
        if (Looper.getMainLooper().getThread() == thread) {
            throw new RuntimeException("you can't execute this method in UI Thread");
        }
    }

    public static boolean matchesAt(byte[] data, int position, byte[] pattern) {
        if (pattern == null || data == null) {
            return false;
        }

        // Bounds check before the loop: with a data length of 10, a position of 8 and a pattern of
        // length 3, 3 + 8 = 11 > 10, so the result is false instead of an index exception. An
        // empty pattern matches at any position up to data.length.
        if (pattern.length + position > data.length) {
            return false;
        }

        for (int i = 0; i < pattern.length; ++i) {
            if (data[i + position] != pattern[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * The checked UnsupportedEncodingException is wrapped in an unchecked RuntimeException so
     * callers need no try block.
     */
    public static byte[] getAsciiBytes(String s) {
        try {
            return s.getBytes("ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("ASCII not found!", e);
        }
    }
}
