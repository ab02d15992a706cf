/*
 * Turns connectivity-change broadcasts into one of three listener callbacks, chosen from the
 * active network group type that NetworkUtil reports. Broadcasts arrive only between register and
 * unregister, and both calls must use the same context.
 */
package com.dianping.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class NetWorkStateChangeReceiver extends BroadcastReceiver {
    private NetWorkStateChangeListener mListener;
    
    public NetWorkStateChangeReceiver(Context context, NetWorkStateChangeListener listener) {
        mListener = listener;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any type other than TYPE_MOBILE or TYPE_WIFI is reported as disconnected.
        int type = NetworkUtil.getActiveNetworkGroupType(context);
        if (type == android.net.ConnectivityManager.TYPE_MOBILE) {
            mListener.onNetWorkInMobile();
        } else if (type == android.net.ConnectivityManager.TYPE_WIFI) {
            mListener.onNetWorkInWifi();
        } else {
            mListener.onNetWorkDisconnected();
        }
    }
    
    public void register(Context context) {
        IntentFilter filter  = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
    }
    
    /**
     * Android throws IllegalArgumentException if this receiver is not currently registered.
     */
    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }
    
    public interface NetWorkStateChangeListener {
        void onNetWorkInMobile();
        void onNetWorkInWifi();
        void onNetWorkDisconnected();
    }
}
