package com.sankuai.xm.login.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sankuai.xm.base.util.net.NetUtil;

/**
 * The device's network as the login module reports it (NetUtil's types: 0 none, 1 Wi-Fi, 2 2G,
 * 3 3G, 4 4G, 5 another mobile network).
 */
public class NetMonitor {

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean hasNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static int detectNetwork(Context context) {
        return NetUtil.toNetworkType(activeNetwork(context));
    }

    /** The mobile access point's name ("wifi" on Wi-Fi, "" without a network). */
    public static String getAPNName(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        String extra = info.getExtraInfo();
        return extra == null ? "" : extra.toLowerCase();
    }
}
