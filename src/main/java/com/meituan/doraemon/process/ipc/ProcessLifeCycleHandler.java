/*
 * Handles process lifecycle actions in the main process's async handler chain by calling the
 * lifecycle listener held by MCProcessManager. Each known action string maps to one listener
 * method, given the sender's process name and, for bind, hide and show, the mini-app id. A fresh
 * IPCResult is returned for known actions and null for anything else, letting the chain move on to
 * the next handler.
 */
package com.meituan.doraemon.process.ipc;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.process.MCProcessManager;

public class ProcessLifeCycleHandler implements IIPCEventHandler {
    static {
        b.a("4ef0561912b623f1ffa64bf2699c833c");
    }

    @Override
    public IPCResult process(MCIPCBaseService.WorkerInfo info, IRemoteCallback callback) {

        // Without info, an action or a registered listener, null is returned so other handlers can
        // still take the message.
        if (info == null || TextUtils.isEmpty(info.getAction())
                || MCProcessManager.getInstance().getProcessLifeCycleListener() == null) {
            return null;
        }
        IPCResult result = new IPCResult();

        // Empty strings are passed to the listener when the message is null.
        String from = "";
        String miniAppId = "";
        if (info.getMsg() != null) {
            from = info.getMsg().getFromProcess();
            miniAppId = info.getMsg().getMiniAppId();
        }

        switch (info.getAction()) {
            case "app:process_create":
                MCProcessManager.getInstance().getProcessLifeCycleListener().onCreate(from);
                break;
            case "app:process_init":
                MCProcessManager.getInstance().getProcessLifeCycleListener().onInit(from);
                break;
            case "app:process_bind":
                MCProcessManager.getInstance().getProcessLifeCycleListener().onBind(from, miniAppId);
                break;
            case "app:process_hide":
                MCProcessManager.getInstance().getProcessLifeCycleListener().onHide(from, miniAppId);
                break;
            case "app:process_show":
                MCProcessManager.getInstance().getProcessLifeCycleListener().onShow(from, miniAppId);
                break;
            case "app:process_reuse":
                MCProcessManager.getInstance().getProcessLifeCycleListener().onReuse(from);
                break;
            case "app:process_kill":
                MCProcessManager.getInstance().getProcessLifeCycleListener().onKill(from);
                break;
            // Unknown actions return null instead of an empty result so they are not treated as
            // handled.
            default:
                return null;

        }

        return result;
    }
}
