/*
 * Reports an IPCResult to an IIPCCallback as failure or success.
 */
package com.meituan.doraemon.sdk.process.ipc;

public interface IRemoteCallback {

    boolean notifyFail(IIPCCallback callback, IPCResult result);

    boolean notifySuccess(IIPCCallback callback, IPCResult result);
}
