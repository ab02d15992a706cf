/*
 * Validates preload requests from script callers and hands them to MCPreloadManager:
 * "preLoadBundle" takes a bundle name and "preLoadBundleDeep" takes a page URL. Invalid input is
 * reported through the callback as a params error. A valid request calls the manager and sends
 * nothing back through the callback.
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
import com.meituan.doraemon.api.log.MCLog;
import com.meituan.doraemon.api.preload.MCPreloadManager;

public class MCPreloadModule extends MCBaseModule {

    static {
        b.a("05c211d9e389189c21807b50083df74f");
    }

    public MCPreloadModule(MCContext context) {
        super(context);
    }

    @Override
    public void invoke(@NonNull String methodName, IModuleMethodArgumentMap
            moduleMethodArgumentMap, IModuleResultCallback moduleMethodResultCallback) {
        // Unknown names fail with code 1001 and its message. The callback is null-checked first,
        // and the name is then logged.
        switch (methodName) {
            case "preLoadBundle":
                preLoadBundle(moduleMethodArgumentMap, moduleMethodResultCallback);
                break;
            case "preLoadBundleDeep":
                preLoadBundleDeep(moduleMethodArgumentMap, moduleMethodResultCallback);
                break;
            default:
                if (moduleMethodResultCallback != null) {
                    moduleMethodResultCallback.fail(1001,
                            ErrorCodeMsg.getMsg(1001));
                }
                MCLog.codeLog(getModuleName(), "MethodKey:" + methodName);
        }
    }

    /**
     * Needs a non-empty "bundleName" that starts with "rn_". For example, "rn_home" passes, while
     * "home" or a missing key gets a params error.
     */
    private void preLoadBundle(IModuleMethodArgumentMap moduleMethodArgumentMap,
                               IModuleResultCallback resultCallback) {
        if (moduleMethodArgumentMap == null) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
            return;
        }
        String bundleName = "";
        if (moduleMethodArgumentMap.hasKey("bundleName")) {
            bundleName = moduleMethodArgumentMap.getString("bundleName");
        }
        // TextUtils.isEmpty also covers a null from getString, so the startsWith check below never
        // sees null.
        if (TextUtils.isEmpty(bundleName)) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
            return;
        }
        if (!bundleName.startsWith("rn_")) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
            return;
        }
        // Success is not reported through the callback, so the caller gets a response only on
        // failure.
        MCPreloadManager.preLoadJsBundle(bundleName);
    }

    /**
     * Same pattern as preLoadBundle but keyed by "pageUrl", with no prefix check. A valid URL goes
     * to preLoadJsBundleDeep with no callback response.
     */
    private void preLoadBundleDeep(IModuleMethodArgumentMap moduleMethodArgumentMap,
                                   IModuleResultCallback resultCallback) {
        if (moduleMethodArgumentMap == null) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
            return;
        }
        String pageUrl = "";
        if (moduleMethodArgumentMap.hasKey("pageUrl")) {
            pageUrl = moduleMethodArgumentMap.getString("pageUrl");
        }
        if (TextUtils.isEmpty(pageUrl)) {
            ErrorCodeMsg.paramsErrorCallBack(resultCallback);
            return;
        }
        MCPreloadManager.preLoadJsBundleDeep(pageUrl);
    }

    @NonNull
    @Override
    public String getModuleName() {
        return "MCPreloadModule";
    }
}
