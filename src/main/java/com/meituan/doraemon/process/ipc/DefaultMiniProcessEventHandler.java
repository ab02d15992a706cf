/*
 * Handles IPC requests in a mini-program process by only logging the WorkerInfo. It returns null
 * for every request, including a null one, and never uses the callback.
 */
package com.meituan.doraemon.process.ipc;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.log.MCLog;

/**
 * 默认的小程序进程中接受事件处理。
 */
public class DefaultMiniProcessEventHandler implements IIPCEventHandler {

    static {
        b.a("18f7271e8245a5e92a7f7cb7243e55aa");
    }

    @Override
    public IPCResult process(MCIPCBaseService.WorkerInfo workerInfo, IRemoteCallback iRemoteCallback) {
        if (workerInfo == null) {
            return null;
        }
        MCLog.i(workerInfo.toString());
        return null;
    }
}
