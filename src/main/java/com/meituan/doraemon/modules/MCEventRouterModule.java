/*
 * Forwards subscribe, unSubscribe and send calls from a mini app to the shared MCEventRouter
 * singleton, tagging subscriptions with the calling mini app's id. An unknown method key fails
 * with 1001 when a callback is present and is logged with the key.
 */
package com.meituan.doraemon.modules;

import android.support.annotation.NonNull;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.base.ErrorCodeMsg;
import com.meituan.doraemon.log.MCLog;
import com.meituan.doraemon.modules.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.modules.basic.IModuleResultCallback;
import com.meituan.doraemon.modules.basic.MCBaseModule;
import com.meituan.doraemon.modules.basic.MCContext;
import com.meituan.doraemon.router.MCEventRouter;

public class MCEventRouterModule extends MCBaseModule {
    static {
        b.a("210e21513f006eea0bfa8b0a9fd37168");
    }

    public MCEventRouterModule(MCContext mcContext) {
        super(mcContext);
    }

    @Override
    public void invoke(String methodKey, IModuleMethodArgumentMap argumentMap, IModuleResultCallback callback) {
        switch (methodKey) {
            case "subscribe":
                subscribe(argumentMap, callback);
                break;
            case "unSubscribe":
                unSubscribe(argumentMap);
                break;
            case "send":
                send(argumentMap);
                break;
            default:
                if (callback != null) {
                    callback.fail(1001, ErrorCodeMsg.getMsg(1001));
                }
                MCLog.codeLog(getModuleName(), new Throwable("MethodKey:" + methodKey));
                break;
        }
    }

    /**
     * Registers interest in action under this mini app's id, then reports success with no payload.
     * unSubscribe removes by the same pair, so it needs the identical action string.
     */
    private void subscribe(IModuleMethodArgumentMap argumentMap, IModuleResultCallback callback) {
        MCEventRouter.getInstance().subscribe(argumentMap.getString("action"), getMiniAppEvn().getMiniAppId());
        callback.success(null);
    }

    private void unSubscribe(IModuleMethodArgumentMap argumentMap) {
        MCEventRouter.getInstance().unSubscribe(argumentMap.getString("action"),getMiniAppEvn().getMiniAppId());
    }

    private void send(IModuleMethodArgumentMap argumentMap) {
        // jsonParams is forwarded as a raw string; this module does no parsing.
        MCEventRouter.getInstance().send(argumentMap.getString("action"), argumentMap.getString("jsonParams"));
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "MCEventRouterModule";
    }
}
