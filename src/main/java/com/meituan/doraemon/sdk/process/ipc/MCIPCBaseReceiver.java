/*
 * Logs that the current process is alive whenever any broadcast reaches one of these receivers.
 * The nested subclasses add no behaviour of their own; they give six distinct receiver classes,
 * numbered from zero to five.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.sdk.process.MCProcessManager;

/**
 * 收到广播时记录当前进程存活
 */
public class MCIPCBaseReceiver extends BroadcastReceiver {

    private static final String TAG = "MCIPCBaseReceiver";

    static {
        b.a("be464413f2cb8a240a453d2e052315c6");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent and its action are ignored; only the process name from MCProcessManager is
        // logged.
        MCLog.i(TAG, "process alive, name=" + MCProcessManager.getCurrentProcessName());
    }

    //进程0
    public static class MCIPCReceiver extends MCIPCBaseReceiver {

    }

    //进程1
    public static class MCIPCReceiver1 extends MCIPCBaseReceiver {

    }

    //进程2
    public static class MCIPCReceiver2 extends MCIPCBaseReceiver {

    }

    //进程3
    public static class MCIPCReceiver3 extends MCIPCBaseReceiver {

    }

    //进程4
    public static class MCIPCReceiver4 extends MCIPCBaseReceiver {

    }

    //进程5
    public static class MCIPCReceiver5 extends MCIPCBaseReceiver {

    }

}
