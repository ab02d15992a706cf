/*
 * Tracks charging state in a static flag that power-connected and power-disconnected broadcasts
 * set and getIsCharging reads. The flag starts false, so it reflects only broadcasts received
 * after the class loaded, not the charging state at launch.
 */
package com.dianping.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.android.paladin.b;

/**
 * 用来监听手机充电状态
 */
public class PowerConnectedReceiver extends BroadcastReceiver {
    private static boolean sIsCharging;

    static {
        b.a("6971baea6703692354c3fe964f3b9e49");
        sIsCharging = false;
    }

    public static boolean getIsCharging() {
        return sIsCharging;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action leaves the flag unchanged.
        String action = intent.getAction();
        // 这是充电状态变为充电
        switch (action) {
            case Intent.ACTION_POWER_CONNECTED:
                sIsCharging = true;
                break;
            case Intent.ACTION_POWER_DISCONNECTED:
                // 这是充电状态变为未充电
                sIsCharging = false;
                break;
            default:
                break;
        }
    }
}
