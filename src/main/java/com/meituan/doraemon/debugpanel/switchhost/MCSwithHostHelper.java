/*
 * Carries a host-switch flag into the mini-app process by broadcast, in the same way as the
 * swimlane helper. In debug builds, init registers an MCSwithHostRegisterReceiver only when called
 * in the mini-app process. sendRegisterBroadcast puts the boolean under STORAGE_KEY with the
 * receiver's action, and the receiver hands it to MCDebug.swithHost.
 */
package com.meituan.doraemon.debugpanel.switchhost;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.process.MCProcessManager;

public class MCSwithHostHelper {
    public static final String STORAGE_KEY = "appSwithHost";
    static {
        b.a("681b9a4c65c8f91afb22599a4d3335e1");
    }

    public static void init(Context context) {
        if (!MCDebug.isDebug()) {
            return;
        }
        if (MCProcessManager.isMiniAppProcess(context)) {
            registerRegisterBroadcast(MCEnviroment.getAppContext());
        }
    }

    private static void registerRegisterBroadcast(Context context) {
        if(context != null){
            IntentFilter intentFilter = new IntentFilter(MCSwithHostRegisterReceiver.MC_REGISTER_RECEIVER_ACTION);
            // A new receiver is registered on every call, so running init twice in one process
            // makes each broadcast apply twice.
            context.registerReceiver(new MCSwithHostRegisterReceiver(), intentFilter);
        }
    }

    public static void sendRegisterBroadcast(Context context, boolean swithHost){
        if(context != null){
            Intent intent = new Intent(MCSwithHostRegisterReceiver.MC_REGISTER_RECEIVER_ACTION);
            intent.putExtra(STORAGE_KEY, swithHost);
            context.sendBroadcast(intent);
        }
    }
}
