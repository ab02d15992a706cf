/*
 * Handles every broadcast it receives by checking the active network, then starting push through
 * PushConfig.startPush with the broadcast action when connected, or stopping it when not.
 */
package com.dianping.base.push.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.meituan.android.paladin.PaladinResources;

public class PhoneStatusReceiver extends BroadcastReceiver {
    /**
     * Protected and not final, so a subclass can replace the tag.
     */
    protected String logTag = PhoneStatusReceiver.class.getSimpleName();

    static {
        PaladinResources.record("e8a9e96696f37800385c31d1f2e2fffe");
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        PushLog.debug(logTag, "PhoneStatusReceiver:onReceive " + (intent==null? "" : intent.getAction()));

        boolean isConnected = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // A null active network and a failing lookup both count as disconnected, which leads
            // to stopPush below.
            isConnected = (networkInfo != null) && networkInfo.isConnected();
        } catch (Exception e) {
        }
        // From API 26 on, the receiver returns after the check without starting or stopping push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return;
        }
        if (isConnected) {
            PushConfig.startPush(context, intent.getAction());
        } else {
            PushConfig.stopPush(context);
        }
    }
}
