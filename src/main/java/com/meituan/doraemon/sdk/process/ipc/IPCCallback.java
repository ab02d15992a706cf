/*
 * Local, in-process base for IIPCCallback implementations; IPCCallbackWrapper wraps one in a
 * Binder stub when it has to cross processes.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.os.IBinder;

public abstract class IPCCallback implements IIPCCallback {
    /**
     * 我们不玩什么Binder。
     */
    @Override
    public IBinder asBinder() {
        return null;
    }
}
