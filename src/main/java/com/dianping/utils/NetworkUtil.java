package com.dianping.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The group of the active network: ConnectivityManager.TYPE_WIFI (1) for wifi,
 * ConnectivityManager.TYPE_MOBILE (0) for any other connected network, -1 for none.
 */
public class NetworkUtil {

    public static int getActiveNetworkGroupType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
    }
}
