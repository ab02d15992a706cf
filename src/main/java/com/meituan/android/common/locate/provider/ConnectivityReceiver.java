/*
 * Keeps a process-wide VPN flag in step with connection-state broadcasts. It reads the state name
 * from the intent and sets the static flag true only for CONNECTED. CONNECTING, IDLE and
 * DISCONNECTING clear it, and any other state leaves it as it was.
 */
package com.meituan.android.common.locate.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.android.common.locate.util.LogUtils;

public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = "ConnectivityReceiver " ;
    public static boolean isVpnConnected = false;

    public ConnectivityReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The extra is turned into text with toString, so enum or string extras compare the same
        // way against the state names below.
        String state = intent.getSerializableExtra("connection_state").toString();
        LogUtils.d(TAG + state.toString());

        if (state.equals("CONNECTING")) {
            LogUtils.d(TAG + "CONNECTING");
            isVpnConnected = false;
        } else if (state.equals("CONNECTED")) {
            LogUtils.d(TAG + "CONNECTED");
            isVpnConnected = true;
        } else if (state.equals("IDLE")) {
            // The error code is only logged; when the extra is absent it defaults to 0.
            int errorCode = intent.getIntExtra("err", 0);
            LogUtils.d(TAG + "IDLE errorCode: " + errorCode);
            isVpnConnected = false;
        } else if (state.equals("DISCONNECTING")) {
            LogUtils.d(TAG + "DISCONNECTING");
            isVpnConnected = false;
        }
    }
}
