/*
 * Starts offline bundle updates for a list of scope/group pairs taken from the "data" array.
 * exec() checks the host and the array, and builds one config per entry, all sharing one result
 * listener. It then calls triggerBundlesUpdate, which answers jsCallback() at once when update()
 * returns. The listener later sends a per-bundle result through jsCallback(result) when
 * OfflineManager invokes it.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.offline.OfflineManager;
import com.dianping.titans.offline.entity.OfflineHornConfig;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateWebBundlesJsHandler extends BaseJsHandler {

    static {
        com.meituan.android.paladin.b.a("dca7c215ff40dbb52af7e08fc5d6d236");
    }

    /**
     * Subclasses reuse this listener so their result JSON has the same shape.
     */
    protected OfflineHornConfig.IRequestListener genRequestListener() {
        return new OfflineHornConfig.IRequestListener() {
            @Override
            public void onFinished(OfflineHornConfig config, Throwable error) {
                try {
                    String msg;
                    int code;
                    JSONObject result = new JSONObject();
                    if (error != null) {
                        msg = error.getMessage();
                        // Any error yields status "failed", errorCode 2019 and the throwable's
                        // message. Success yields errorCode 0 and "succeed". Each result also
                        // carries the config's scope and group.
                        code = 2019;
                        result.put("status", "failed");
                    } else {
                        msg = "succeed";
                        code = 0;
                        result.put("status", "success");
                    }
                    result.put("errMsg", msg);
                    result.put("errorCode", code);
                    result.put("scope", config.getScope());
                    result.put("group", config.getGroup());
                    jsCallback(result);
                } catch (Throwable ignored) {
                }
            }
        };
    }

    /**
     * The failure JSON is prepared up front, but it is only sent if update() or the callback
     * throws.
     */
    protected void triggerBundlesUpdate(List<OfflineHornConfig> bundles, String env) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", "fail");
            result.put("errMsg", "not start update");
            result.put("errorCode", 2003);
            // The flag is true for any env other than exactly "production", including a missing
            // env, which optString turns into "".
            OfflineManager.getInstance().update(bundles, !"production".equals(env));
            jsCallback();
        } catch (Exception e) {
            jsCallback(result);
        }
    }

    @Override
    public void exec() {
        if (jsHost() == null) {
            jsCallbackErrorMsg("no host");
            return;
        }
        JSONObject params = jsBean().argsJson;
        JSONArray dataJSONArray = params.optJSONArray("data");
        // A missing or non-array "data" counts as length 0 and is rejected as "no data".
        int dataLength = dataJSONArray == null ? 0 : dataJSONArray.length();
        if (dataLength == 0) {
            jsCallbackErrorMsg("no data");
            return;
        }
        OfflineHornConfig.IRequestListener requestListener = genRequestListener();
        List<OfflineHornConfig> data = new LinkedList<>();
        String env = params.optString("env");
        for (int i = 0; i < dataLength; i++) {
            JSONObject item = dataJSONArray.optJSONObject(i);
            // One non-object entry, such as [{"scope":"a"}, 5], rejects the whole request before
            // any update starts.
            if (item == null) {
                jsCallbackErrorMsg("invalid data");
                return;
            }
            OfflineHornConfig config = new OfflineHornConfig();
            // Scope is not checked for emptiness here, unlike in the single-bundle handler.
            config.setScope(item.optString("scope"));
            config.setGroup(item.optString("group"));
            config.setListener(requestListener);
            data.add(config);
        }
        triggerBundlesUpdate(data, env);
    }
}
