/*
 * Takes the host-switch broadcast and passes its boolean extra to MCDebug.swithHost, ignoring null
 * intents and other actions.
 */
package com.meituan.doraemon.debugpanel.switchhost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.sdk.debug.MCDebug;

public class MCSwithHostRegisterReceiver extends BroadcastReceiver {
    public static final String MC_REGISTER_RECEIVER_ACTION = "com.meituan.doraemon.debug.mcswithhostregisterreceiver";

    static {
        b.a("40e674b4246dda251a34e956bfb08936");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!MC_REGISTER_RECEIVER_ACTION.equals(action)) {
            return;
        }
        // getBooleanExtra defaults to false, so a broadcast sent without the extra passes false.
        MCDebug.swithHost(intent.getBooleanExtra(MCSwithHostHelper.STORAGE_KEY, false));
    }
}
