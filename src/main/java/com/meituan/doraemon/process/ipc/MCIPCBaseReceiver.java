/*
 * A broadcast receiver whose onReceive only logs that the current process is alive, using the name
 * from MCProcessManager. The six empty static subclasses add nothing and differ from the base only
 * by class name.
 */
package com.meituan.doraemon.process.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.process.MCProcessManager;

/**
 * 管理进程存活
 */
public class MCIPCBaseReceiver extends BroadcastReceiver {
    private static final String TAG = "MCIPCBaseReceiver";

    static {
        b.a("3bb76d967df17d349db7e3bbc77883a6");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MCLog.i(TAG, "process alive, name=" + MCProcessManager.getCurrentProcessName(context));
    }

    /**
     * These subclasses inherit onReceive unchanged, so a broadcast to any of them logs the name of
     * the process it runs in.
     */
    public static class MCIPCReceiver extends MCIPCBaseReceiver {
    }

    public static class MCIPCReceiver1 extends MCIPCBaseReceiver {
    }

    public static class MCIPCReceiver2 extends MCIPCBaseReceiver {
    }

    public static class MCIPCReceiver3 extends MCIPCBaseReceiver {
    }

    public static class MCIPCReceiver4 extends MCIPCBaseReceiver {
    }

    public static class MCIPCReceiver5 extends MCIPCBaseReceiver {
    }

}
