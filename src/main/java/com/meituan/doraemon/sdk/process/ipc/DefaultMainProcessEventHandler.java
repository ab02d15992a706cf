/*
 * Dispatches IPC records that arrive in the main process by their action string. Event-router
 * actions register, unregister, subscribe, unsubscribe or send on MCEventRouter, using the message
 * identifier and the app:bundle_action and app:bundle_extras params. Page-routing and preload
 * actions go to MCProcessManager. Only the page-router and synchronous preload branches can return
 * a result; every other path returns null, including a missing message or params.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.paladin.PaladinResources;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.router.IMCEventReceiver;
import com.meituan.doraemon.api.router.MCEventRouter;
import com.meituan.doraemon.sdk.process.MCProcessManager;

public class DefaultMainProcessEventHandler implements IIPCEventHandler {
    static {
        PaladinResources.record("cd36ada6a15d282f4beef6d660971352");
    }

    @Override
    public IPCResult process(final MCIPCBaseService.WorkerInfo record, final IRemoteCallback iRemoteCallback) {
        if (record == null) {
            return null;
        }
        MCLog.i(record.toString());
        if (TextUtils.equals(record.getAction(), "app:process_event_router_register") && record.getMsg() != null) {
            // The receiver is keyed by the remote message identifier and pushes each routed event
            // back to the caller as an IPCResult whose Bundle carries the action and extras.
            MCEventRouter.getInstance().registerReceiver(record.getMsg().getIdentifier(), new IMCEventReceiver() {
                @Override
                public void onReceive(String receiver, String extras) {
                    IPCResult ipcResult = new IPCResult();
                    Bundle data = new Bundle();
                    data.putString("app:bundle_action", receiver);
                    data.putString("app:bundle_extras", extras);
                    ipcResult.setData(data);
                    // When notifySuccess reports false, the receiver unregisters itself under the
                    // same identifier; with a null iRemoteCallback nothing is sent and it stays
                    // registered.
                    if (iRemoteCallback != null && !iRemoteCallback.notifySuccess(record.getCallback(), ipcResult)) {
                        MCEventRouter.getInstance().unregisterReceiver(record.getMsg().getIdentifier());
                    }
                }
            });
        } else if (TextUtils.equals(record.getAction(), "app:process_event_router_unregister") && record.getMsg() != null) {
            MCEventRouter.getInstance().unregisterReceiver(record.getMsg().getIdentifier());
        } else if (TextUtils.equals(record.getAction(), "app:process_event_router_send") && record.getMsg() != null) {
            // Action and extras are read from this Bundle and may be null if absent; a null params
            // Bundle skips the send entirely.
            Bundle bundle = record.getMsg().getParams();
            if (bundle != null) {
                MCEventRouter.getInstance().send(bundle.getString("app:bundle_action"),
                        bundle.getString("app:bundle_extras"));
            }
        } else if (TextUtils.equals(record.getAction(), "app:process_event_router_subscribe") && record.getMsg() != null) {
            Bundle bundle = record.getMsg().getParams();
            if (bundle != null) {
                MCEventRouter.getInstance().subscribe(bundle.getString("app:bundle_action"), record.getMsg().getIdentifier());
            }
        } else if (TextUtils.equals(record.getAction(), "app:process_event_router_unsubscribe") && record.getMsg() != null) {
            Bundle bundle = record.getMsg().getParams();
            if (bundle != null) {
                MCEventRouter.getInstance().unsubscribe(bundle.getString("app:bundle_action"), record.getMsg().getIdentifier());
            }
        } else if (TextUtils.equals(record.getAction(), "app:process_page_router_send") && record.getMsg() != null) {
            Bundle bundle = record.getMsg().getParams();
            if (bundle != null) {
                // Empty or missing extras fall through to the final null return rather than to a
                // result with code 0.
                String extras = bundle.getString("app:bundle_extras");
                if (!TextUtils.isEmpty(extras)) {
                    // The reply carries the chosen process under processName, with code 0.
                    String targetProcess = MCProcessManager.getInstance().obtainTargetPageForMiniProcess(extras);
                    IPCResult result = new IPCResult();
                    Bundle data = new Bundle();
                    data.putString("processName", targetProcess);
                    result.setCode(0);
                    result.setData(data);
                    return result;
                }
            }
        } else if (TextUtils.equals(record.getAction(), "app:process_send_to_preload") && record.getMsg() != null) {
            Bundle bundle = record.getMsg().getParams();
            if (bundle != null) {
                // The whole params Bundle is forwarded with its action; this branch does not wait
                // and returns null.
                MCProcessManager.getInstance().sendToPreloadProcess(bundle.getString("app:bundle_action"), bundle);
            }
        } else if (TextUtils.equals(record.getAction(), "app:process_send_sync_to_preload") && record.getMsg() != null) {
            Bundle bundle = record.getMsg().getParams();
            if (bundle != null) {
                // The synchronous variant hands back whatever MCProcessManager returns, which may
                // be null.
                return MCProcessManager.getInstance().sendSyncToPreloadProcess(bundle.getString("app:bundle_action"), bundle);
            }
        }
        return null;
    }
}
