/*
 * Binder stub that receives success and fail calls from another process and forwards them to a
 * local IPCCallback. On success it first unpacks any shared-memory payload in the result's Bundle
 * through BundleTransfer and logs how long that took; fail results are forwarded untouched.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.os.RemoteException;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.log.MCLog;

public class IPCCallbackWrapper extends IIPCCallback.Stub {

    private IPCCallback callback;

    static {
        PaladinResources.record("94a2188d250244591c7216b97d9850e7");
    }

    public IPCCallbackWrapper(@NonNull IPCCallback callback) {
        this.callback = callback;
    }

    @Override
    public void success(IPCResult result) throws RemoteException {
        long start = SystemClock.elapsedRealtime();
        result.setData(BundleTransfer.maybeReadShareBufferToBundle(result.getData()));
        MCLog.logan("IPCCallbackWrapper", "receiver cost:" + (SystemClock.elapsedRealtime() - start));
        callback.success(result);
    }

    @Override
    public void fail(IPCResult result) throws RemoteException {
        callback.fail(result);
    }
}
