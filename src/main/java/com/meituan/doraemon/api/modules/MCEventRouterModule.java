/*
 * Bridges the subscribe, unSubscribe and send calls to the process-wide MCEventRouter instance.
 * Subscribing and unsubscribing are keyed by the action name plus the mini-app id from the current
 * environment, so a caller without an id gets a context error. send needs only the action and
 * passes an optional JSON string along unchanged. Each handler first validates its arguments, and
 * any failed check ends the call with an error callback before the router is touched.
 */
package com.meituan.doraemon.api.modules;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.meituan.android.paladin.b;
import com.meituan.doraemon.api.basic.ErrorCodeMsg;
import com.meituan.doraemon.api.basic.IModuleMethodArgumentMap;
import com.meituan.doraemon.api.basic.IModuleResultCallback;
import com.meituan.doraemon.api.basic.MCBaseModule;
import com.meituan.doraemon.api.basic.MCContext;
import com.meituan.doraemon.modules.basic.ModuleArgumentType;
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.router.MCEventRouter;

public class MCEventRouterModule extends MCBaseModule {

    static {
        b.a("25d4e27baa80b4ff2a413c669babef80");
    }

    public MCEventRouterModule(MCContext mMCContext) {
        super(mMCContext);
    }

    @Override
    public void invoke(String method, IModuleMethodArgumentMap args, IModuleResultCallback callBack) {
        // Keys are matched case-sensitively, so only "unSubscribe" with a capital S reaches
        // unsubscribe. Any other key yields a not-exist callback and a logged Throwable that
        // carries the key.
        switch (method) {
            case "subscribe":
                subscribe(args, callBack);
                break;
            case "unSubscribe":
                unsubscribe(args, callBack);
                break;
            case "send":
                send(args, callBack);
                break;
            default:
                ErrorCodeMsg.notExistFunctionCallBack(method, callBack);
                MCLog.codeLog(getModuleName(), new Throwable("MethodKey:" + method));
                break;
        }
    }

    private void subscribe(IModuleMethodArgumentMap args, IModuleResultCallback callBack) {
        // The action must be present and typed as a string, so a missing or numeric action fails
        // here before getString is called.
        if (args == null || !args.hasKey("action") || args.getType("action") != ModuleArgumentType.String) {
            ErrorCodeMsg.paramsErrorCallBack(callBack);
            return;
        }

        String action = args.getString("action");
        if (TextUtils.isEmpty(action)) {
            ErrorCodeMsg.paramsErrorCallBack(callBack);
            return;
        }

        // The subscription belongs to the current mini app's id. Without an id there is no owner
        // to register, so this fails with a context error rather than a params error.
        String miniAppId = getMiniAppEvn().getMiniAppId();
        if (TextUtils.isEmpty(miniAppId)) {
            ErrorCodeMsg.contextErrorCallBack(callBack);
            return;
        }

        // Registers on the shared instance returned by getInstance, keyed by action and mini-app
        // id. unSubscribe undoes it only when given the same action from the same mini app.
        MCEventRouter.getInstance().subscribe(action, miniAppId);
        callBack.success(null);
    }

    private void unsubscribe(IModuleMethodArgumentMap args, IModuleResultCallback callBack) {
        if (args == null || !args.hasKey("action") || args.getType("action") != ModuleArgumentType.String) {
            ErrorCodeMsg.paramsErrorCallBack(callBack);
            return;
        }

        String action = args.getString("action");
        if (TextUtils.isEmpty(action)) {
            ErrorCodeMsg.paramsErrorCallBack(callBack);
            return;
        }

        String miniAppId = getMiniAppEvn().getMiniAppId();
        if (TextUtils.isEmpty(miniAppId)) {
            ErrorCodeMsg.contextErrorCallBack(callBack);
            return;
        }

        MCEventRouter.getInstance().unsubscribe(action, miniAppId);
        ErrorCodeMsg.defSuccessCallBack(callBack);
    }

    private void send(IModuleMethodArgumentMap args, IModuleResultCallback callBack) {
        if (args == null || !args.hasKey("action") || args.getType("action") != ModuleArgumentType.String) {
            ErrorCodeMsg.paramsErrorCallBack(callBack);
            return;
        }

        String action = args.getString("action");
        if (TextUtils.isEmpty(action)) {
            ErrorCodeMsg.paramsErrorCallBack(callBack);
            return;
        }

        // jsonParams is optional and is forwarded as a raw string, or as null when absent. It is
        // not parsed here.
        String params = null;
        if (args.hasKey("jsonParams")) {
            params = args.getString("jsonParams");
        }

        MCEventRouter.getInstance().send(action, params);
        ErrorCodeMsg.defSuccessCallBack(callBack);
    }

    @NonNull
    @Override
    public String getModuleName() {
        // The same name also tags the unknown-method log line in invoke.
        return "MCEventRouterModule";
    }
}
