/*
 * Single-bundle form of the bulk update handler. It rejects an empty scope and then a missing
 * host, each with an error message. Otherwise it builds one config from scope and group, using the
 * inherited listener, and passes it as a one-item list with env to triggerBundlesUpdate. An empty
 * group is passed as "".
 */
package com.dianping.titans.js.jshandler;

import android.text.TextUtils;

import com.dianping.titans.offline.entity.OfflineHornConfig;

import java.util.Collections;

import org.json.JSONObject;

public class UpdateWebBundleJsHandler extends UpdateWebBundlesJsHandler {

    static {
        com.meituan.android.paladin.b.a("8831cbdddb73816ab3ff6c62b56b96aa");
    }

    @Override
    public void exec() {
        JSONObject params = jsBean().argsJson;
        String scope = params.optString("scope");
        String env = params.optString("env");
        if (TextUtils.isEmpty(scope)) {
            jsCallbackErrorMsg("ill scope");
            return;
        }
        String group = params.optString("group");
        if (jsHost() == null) {
            jsCallbackErrorMsg("no host");
            return;
        }
        OfflineHornConfig config = new OfflineHornConfig();
        config.setScope(scope);
        config.setGroup(group);
        config.setListener(genRequestListener());
        triggerBundlesUpdate(Collections.singletonList(config), env);
    }
}
