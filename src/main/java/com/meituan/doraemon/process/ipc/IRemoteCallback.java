package com.meituan.doraemon.process.ipc;

/**
 * Delivers a result to the per-request IIPCCallback passed in each call.
 */
public interface IRemoteCallback {
    /**
     * 回调成功
     */
    void notifySuccess(IIPCCallback iIPCCallback, IPCResult ipcResult);

    /**
     * 回调失败
     */
    void notifyFail(IIPCCallback iIPCCallback, IPCResult ipcResult);
}
