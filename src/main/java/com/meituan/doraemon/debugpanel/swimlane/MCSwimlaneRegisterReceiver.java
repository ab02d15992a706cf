/*
 * Takes the swimlane broadcast sent by MCSwimlaneHelper and stores its string extra with
 * MCDebug.setAppSwimlane.
 */
package com.meituan.doraemon.debugpanel.swimlane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.sdk.debug.MCDebug;

public class MCSwimlaneRegisterReceiver extends BroadcastReceiver {
    public static final String MC_REGISTER_RECEIVER_ACTION = "com.meituan.doraemon.debug.mcswimlaneregisterreceiver";

    static {
        b.a("a7d85624aac52da088e47f3ab88453dd");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !MC_REGISTER_RECEIVER_ACTION.equals(intent.getAction())) {
            return;
        }
        // When the extra is absent, getStringExtra returns null and that null is passed on.
        MCDebug.setAppSwimlane(intent.getStringExtra(MCSwimlaneHelper.STORAGE_KEY));
    }
}
