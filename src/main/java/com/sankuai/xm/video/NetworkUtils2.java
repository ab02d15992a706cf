/*
 * Reports whether the device has an active network that is connected or connecting, by querying
 * the system ConnectivityManager.
 */
package com.sankuai.xm.video;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * SDK网络状况检测类
 */
public class NetworkUtils2 {
    static {
        com.meituan.android.paladin.b.a("01d2a27b8edd881637b4d92d429a3a71");
    }

    public static final ConnectivityManager getConnectivityManager(Context context) {
        return  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns null when there is no manager, no active network, a network that is neither
     * connected nor connecting, or when the lookup throws.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = getConnectivityManager(context);
        if (cm == null) {
            return null;
        }
        try {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnectedOrConnecting()) {
                return info;
            }
        } catch (Exception e) {}

        return null;
    }

    /**
     * True exactly when getActiveNetworkInfo found a connected or connecting network.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null;
    }
}
