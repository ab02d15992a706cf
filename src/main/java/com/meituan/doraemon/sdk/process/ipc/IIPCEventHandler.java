/*
 * Contract for handlers that turn an incoming IPC record into a result, or into null.
 */
package com.meituan.doraemon.sdk.process.ipc;

/**
 * 多进程消息事件处理Handler
 */
public interface IIPCEventHandler {
    IPCResult process(MCIPCBaseService.WorkerInfo record, IRemoteCallback iRemoteCallback);
}
