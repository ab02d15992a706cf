package com.meituan.doraemon.process.ipc;

/**
 * Null means no direct reply; later replies go through iRemoteCallback.
 */
public interface IIPCEventHandler {
    /**
     * 事件处理
     */
    IPCResult process(MCIPCBaseService.WorkerInfo workerInfo, IRemoteCallback iRemoteCallback);
}
