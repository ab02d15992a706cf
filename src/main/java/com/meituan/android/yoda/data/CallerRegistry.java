package com.meituan.android.yoda.data;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The verification flows running now, each by its request code: what the server said
 * (CallerPackage.yodaResult), who waits for the answer, and the verification types offered.
 */
public final class CallerRegistry {

    private static final ConcurrentHashMap<String, CallerPackage> PACKAGES = new ConcurrentHashMap<>();

    private CallerRegistry() {
    }

    public static void put(String requestCode, CallerPackage callerPackage) {
        if (TextUtils.isEmpty(requestCode) || callerPackage == null) {
            return;
        }
        PACKAGES.put(requestCode, callerPackage);
    }

    /** The flow of this request code; null when none runs. */
    public static CallerPackage get(String requestCode) {
        return requestCode == null ? null : PACKAGES.get(requestCode);
    }

    public static CallerPackage remove(String requestCode) {
        return requestCode == null ? null : PACKAGES.remove(requestCode);
    }

    public static void clear() {
        PACKAGES.clear();
    }
}
