package com.dianping.util;

import android.content.Context;

/**
 * Whether a video may start by itself: only on Wi-Fi, so that it uses no mobile data unasked.
 */
public final class AutoPlayUtils {

    private AutoPlayUtils() {
    }

    public static boolean canAutoPlay(Context context) {
        return NetworkUtils.isWifiConnected(context);
    }
}
