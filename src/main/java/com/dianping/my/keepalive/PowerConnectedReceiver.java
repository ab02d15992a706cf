/*
 * Tracks charging state in a static flag that power connected and disconnected broadcasts set;
 * isCharging reads it.
 */
package com.dianping.my.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PowerConnectedReceiver extends BroadcastReceiver {
    /**
     * Starts false and resets with the process, so it reads as not charging until a connected
     * broadcast arrives. Other actions leave it unchanged.
     */
    private static boolean charging;

    static {
        com.meituan.android.paladin.b.a("d4edf1c75c49b867f4036e15b8f78819");
        charging = false;
    }

    public static boolean isCharging(){
        return charging;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action){
            case Intent.ACTION_POWER_CONNECTED:
                charging = true;
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
                charging = false;
                break;
        }
    }
}
