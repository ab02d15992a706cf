/*
 * Handles IPC records in the mini process by logging each non-null record and returning null, so
 * no action has any effect or reply here.
 */
package com.meituan.doraemon.sdk.process.ipc;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.log.MCLog;

public class DefaultMiniProcessEventHandler implements IIPCEventHandler {
    static {
        PaladinResources.record("378a23310a9d0544aec121ce0f6330b6");
    }

    @Override
    public IPCResult process(MCIPCBaseService.WorkerInfo record, IRemoteCallback iRemoteCallback) {
        if (record == null) {
            return null;
        }
        MCLog.i(record.toString());
        return null;
    }
}
