/*
 * Handles cross-process activity lifecycle events. When a record carries the destroy action, it
 * releases the process binding that the process pool holds under the message's identifier; any
 * other action does nothing, and the method always returns null.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.sdk.process.MCProcessPool;

public class ActivityLifeCycleHandler implements IIPCEventHandler {
    static {
        PaladinResources.record("266bece88dbbc1019fb28ddc18a16076");
    }

    @Override
    public IPCResult process(MCIPCBaseService.WorkerInfo record, IRemoteCallback iRemoteCallback) {
        if (record == null || TextUtils.isEmpty(record.getAction())) {
            return null;
        }
        // Stays empty when the record has no message, so unBindProcessId then gets an empty
        // identifier rather than null.
        String identifier = "";
        if (record.getMsg() != null) {
            identifier = record.getMsg().getIdentifier();
        }
        switch (record.getAction()) {
            case "app:process_activity_destroy":
                MCProcessPool.getInstance().unBindProcessId(identifier);
                break;
            default: break;
        }
        return null;
    }
}
