/*
 * Logs each connectivity broadcast and, when the device is connected, posts message 1004 (arg1 0,
 * arg2 1) to the handler given at construction.
 */
package com.dianping.sharkpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dianping.networklog.NetworkLog;
import com.dianping.nvnetwork.util.NetworkInfoHelper;

class NetworkChangeReceiver extends BroadcastReceiver {
    private Handler handler;

    NetworkChangeReceiver(Handler handle) {
        this.handler = handle;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        boolean out = NetworkInfoHelper.isNetworkConnected(context);
        NetworkLog.log("NetworkChange, is Connected ? "+ out, 11);

        // Any 1004 message still queued is removed first, so a burst of broadcasts leaves only one
        // pending.
        if (out) {
            handler.removeMessages(1004);
            handler.sendMessage(handler.obtainMessage(1004, 0, 1));
        }
    }
}
