package com.meituan.android.common.mtguard.utils;

import android.content.Context;

import com.meituan.android.common.utils.mtguard.MtguardUtils;

import java.io.Closeable;
import java.lang.reflect.Method;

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

    /** Whether this is the app's main process (its name is the package name). */
    public static boolean isMainProcess(Context context) {
        return MtguardUtils.isMainProcess(context);
    }

    /** A system property's value (android.os.SystemProperties), "" when unset or unreadable. */
    public static String getSysProp(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (Throwable e) {
            return "";
        }
    }
}
