/*
 * Carries a swimlane name into the mini-app process by broadcast. In debug builds, init registers
 * an MCSwimlaneRegisterReceiver only when called in the mini-app process. From any process,
 * sendRegisterBroadcast puts the name under STORAGE_KEY with the receiver's action, and that
 * receiver passes it to MCDebug.
 */
package com.meituan.doraemon.debugpanel.swimlane;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.sdk.MCEnviroment;
import com.meituan.doraemon.sdk.debug.MCDebug;
import com.meituan.doraemon.sdk.process.MCProcessManager;

public class MCSwimlaneHelper {
    public static final String STORAGE_KEY = "appSwimlane";
    static {
        b.a("196602d25ba6240f01a8b5e335f34296");
    }

    public static void init(Context context) {
        if (!MCDebug.isDebug()) {
            return;
        }
        if (MCProcessManager.isMiniAppProcess(context)) {
            // Registers on MCEnviroment's app context, not the given one, so if that context is
            // still null nothing is registered.
            registerRegisterBroadcast(MCEnviroment.getAppContext());
        }
    }

    private static void registerRegisterBroadcast(Context context) {
        if(context != null){
            IntentFilter intentFilter = new IntentFilter(MCSwimlaneRegisterReceiver.MC_REGISTER_RECEIVER_ACTION);
            context.registerReceiver(new MCSwimlaneRegisterReceiver(), intentFilter);
        }
    }

    public static void sendRegisterBroadcast(Context context, String swimlane){
        if(context != null){
            Intent intent = new Intent(MCSwimlaneRegisterReceiver.MC_REGISTER_RECEIVER_ACTION);
            intent.putExtra(STORAGE_KEY, swimlane);
            context.sendBroadcast(intent);
        }
    }
}
