/*
 * Reads "scope" from the call arguments, asks the OfflineManager singleton to unregister it, and
 * then calls jsCallback() without a result object.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.offline.OfflineManager;

import org.json.JSONObject;

public class UnregisterServiceWorkerJsHandler extends BaseJsHandler {

    static {
        com.meituan.android.paladin.b.a("19a6fbeec6b449674563ea5726b969a0");
    }

    @Override
    public void exec() {
        JSONObject params = jsBean().argsJson;
        String scope = params.optString("scope");
        OfflineManager.getInstance().unregister(scope);
        jsCallback();
    }
}
