package com.dianping.nvnetwork.util;

import android.content.Context;

/**
 * The NV network's view of the current network: the data service's NetworkInfoHelper, with the
 * connected check the tunnels ask for without an instance.
 */
public class NetworkInfoHelper extends com.dianping.dataservice.http.NetworkInfoHelper {

    public NetworkInfoHelper(Context context) {
        super(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return context != null && new NetworkInfoHelper(context).isConnected();
    }
}
