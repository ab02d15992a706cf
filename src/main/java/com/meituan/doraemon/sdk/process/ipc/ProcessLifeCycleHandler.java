/*
 * Turns process lifecycle actions received over IPC into callbacks on every IProcessLifeCycle
 * registered with MCProcessManager. process reads the sender's process name and identifier from
 * the worker's message and matches the action string. It then calls the matching lifecycle method
 * on each listener in turn. Recognized actions return an empty IPCResult, and anything else
 * returns null.
 */
package com.meituan.doraemon.sdk.process.ipc;

import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.sdk.process.IProcessLifeCycle;
import com.meituan.doraemon.sdk.process.MCProcessManager;

public class ProcessLifeCycleHandler implements IIPCEventHandler {
    static {
        b.a("2ba72d1bf85aaa1d034a2e00e8b1b08e");
    }

    @Override
    public IPCResult process(MCIPCBaseService.WorkerInfo worker, IRemoteCallback callback) {
        // A null worker or empty action returns null, the same as an unknown action.
        if (worker == null || TextUtils.isEmpty(worker.getAction())) {
            return null;
        }
        // Returned unchanged for every recognized action, so it only signals that the action was
        // handled.
        IPCResult result = new IPCResult();
        String process = "";
        String miniAppId = "";
        // Without a message, listeners get empty strings for the process and mini app id rather
        // than null.
        if (worker.getMsg() != null) {
            process = worker.getMsg().getFromProcess();
            miniAppId = worker.getMsg().getIdentifier();
        }
        // Create, init, reuse and kill pass only the sending process. Bind, hide and show also
        // pass the identifier as the mini app id.
        switch (worker.getAction()) {
            case "app:process_create":
                for (IProcessLifeCycle processLifeCycle : MCProcessManager.getInstance().getAllProcessLifeCycle()) {
                    processLifeCycle.onCreate(process);
                }
                break;
            case "app:process_init":
                for (IProcessLifeCycle processLifeCycle : MCProcessManager.getInstance().getAllProcessLifeCycle()) {
                    processLifeCycle.onInit(process);
                }
                break;
            case "app:process_bind":
                for (IProcessLifeCycle processLifeCycle : MCProcessManager.getInstance().getAllProcessLifeCycle()) {
                    processLifeCycle.onBind(process, miniAppId);
                }
                break;
            case "app:process_hide":
                for (IProcessLifeCycle processLifeCycle : MCProcessManager.getInstance().getAllProcessLifeCycle()) {
                    processLifeCycle.onHide(process, miniAppId);
                }
                break;
            case "app:process_show":
                for (IProcessLifeCycle processLifeCycle : MCProcessManager.getInstance().getAllProcessLifeCycle()) {
                    processLifeCycle.onShow(process, miniAppId);
                }
                break;
            case "app:process_reuse":
                for (IProcessLifeCycle processLifeCycle : MCProcessManager.getInstance().getAllProcessLifeCycle()) {
                    processLifeCycle.onReuse(process);
                }
                break;
            case "app:process_kill":
                for (IProcessLifeCycle processLifeCycle : MCProcessManager.getInstance().getAllProcessLifeCycle()) {
                    processLifeCycle.onKill(process);
                }
                break;
            default:
                return null;
        }
        return result;
    }
}
