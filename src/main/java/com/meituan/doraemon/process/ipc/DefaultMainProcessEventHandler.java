/*
 * Handles IPC requests that reach the main process by matching the WorkerInfo action string.
 * Register installs a receiver under the message's mini-app id, and that receiver pushes each
 * routed action and extras back through iRemoteCallback to the caller's IIPCCallback. Unregister,
 * send, subscribe and unsubscribe forward to the matching MCEventRouter singleton method. Only the
 * page-router action returns a direct result: the process name that MCProcessManager picks for a
 * path. Every other path returns null, and any later reply goes out through a registered receiver.
 */
package com.meituan.doraemon.process.ipc;

import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.process.MCProcessManager;
import com.meituan.doraemon.router.IMCEventReceiver;
import com.meituan.doraemon.router.MCEventRouter;

/**
 * 默认的主进程接受事件处理。
 */
public class DefaultMainProcessEventHandler implements IIPCEventHandler {

    static {
        b.a("ba43f55b93a82c3690898a74d8904237");
    }

    /**
     * Returns null for a null workerInfo, an unknown action, or a null message. Every router
     * branch checks getMsg() before using it, and the branches that read params also skip a null
     * params bundle.
     */
    @Override
    public IPCResult process(final MCIPCBaseService.WorkerInfo workerInfo, final IRemoteCallback iRemoteCallback) {
        if (workerInfo == null) {
            return null;
        }
        MCLog.i(workerInfo.toString());
        if (TextUtils.equals(workerInfo.getAction(), "app:process_event_router_register")
                && workerInfo.getMsg() != null) {
            // The anonymous receiver keeps this request's workerInfo and iRemoteCallback. Events
            // routed later for this mini-app id go to the callback carried in this register
            // request.
            MCEventRouter.getInstance().registerReceiver(workerInfo.getMsg().getMiniAppId(), new IMCEventReceiver() {
                @Override
                public void onReceive(final String action, final String extras) {
                    //发给非主进程
                    IPCResult ipcResult = new IPCResult();
                    Bundle bundle = new Bundle();
                    // Action and extras use the same bundle keys that the send branch reads, so
                    // both directions pack events the same way.
                    bundle.putString("app:bundle_action", action);
                    bundle.putString("app:bundle_extras", extras);
                    ipcResult.setData(bundle);
                    // With no iRemoteCallback, the routed event is dropped and nothing is
                    // reported.
                    if (iRemoteCallback != null) {
                        iRemoteCallback.notifySuccess(workerInfo.getCallback(), ipcResult);
                    }
                }
            });
        } else if (TextUtils.equals(workerInfo.getAction(), "app:process_event_router_unregister")
                && workerInfo.getMsg() != null) {
            MCEventRouter.getInstance().unRegisterReceiver(workerInfo.getMsg().getMiniAppId());
        } else if (TextUtils.equals(workerInfo.getAction(), "app:process_event_router_send")
                && workerInfo.getMsg() != null) {
            // For send, subscribe and unsubscribe, the event action comes from params under
            // app:bundle_action. A null params bundle means the router is never called.
            Bundle bundle = workerInfo.getMsg().getParams();
            if (bundle != null) {
                MCEventRouter.getInstance().send(bundle.getString("app:bundle_action"),
                        bundle.getString("app:bundle_extras"));
            }
        } else if (TextUtils.equals(workerInfo.getAction(), "app:process_event_router_subscribe")
                && workerInfo.getMsg() != null) {
            Bundle bundle = workerInfo.getMsg().getParams();
            if (bundle != null) {
                MCEventRouter.getInstance().subscribe(bundle.getString("app:bundle_action"),
                        workerInfo.getMsg().getMiniAppId());
            }
        } else if (TextUtils.equals(workerInfo.getAction(), "app:process_event_router_unsubscribe")
                && workerInfo.getMsg() != null) {
            Bundle bundle = workerInfo.getMsg().getParams();
            if (bundle != null) {
                MCEventRouter.getInstance().unSubscribe(bundle.getString("app:bundle_action"),
                        workerInfo.getMsg().getMiniAppId());
            }
        } else if (TextUtils.equals(workerInfo.getAction(), "app:process_page_router_send")) {
            if (workerInfo.getMsg() != null) {
                Bundle bundle = workerInfo.getMsg().getParams();
                if (bundle != null) {
                    // For page routing, the path travels under the extras key rather than a key of
                    // its own. A null or empty path falls through to the null return.
                    String path = bundle.getString("app:bundle_extras");
                    if (!TextUtils.isEmpty(path)) {
                        //通过path获取当前page对于的processName
                        String processName = MCProcessManager.getInstance().obtainTargetPageForMiniProcess(path);
                        IPCResult ipcResult = new IPCResult();
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("processName", processName);
                        ipcResult.setCode(0);
                        ipcResult.setData(bundle1);
                        return ipcResult;
                    }
                }
            }
        }
        return null;
    }
}
