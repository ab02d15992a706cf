package com.sankuai.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Stand-in for the maker's common utils library (absent here), under the name its callers use:
 * whether a background upload may go now, i.e. the device is connected on a network that is not
 * metered (Wi-Fi).
 */
public final class PaddingHolder {

    private PaddingHolder() {
    }

    public static boolean isUploadAllowed(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()
                && !cm.isActiveNetworkMetered();
    }
}
