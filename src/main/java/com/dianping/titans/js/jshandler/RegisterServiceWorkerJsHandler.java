/*
 * Registers a service worker script for a scope on behalf of the page, using the worker attached
 * to the host's WebView, and reports the outcome as a JSON string callback.
 */
package com.dianping.titans.js.jshandler;

import com.dianping.titans.service.ServiceWorker;
import com.dianping.titans.service.ServiceWorkerManager;
import com.meituan.android.paladin.b;

import org.json.JSONObject;

public class RegisterServiceWorkerJsHandler extends BaseJsHandler {
    static {
        b.a("cc79e2675210c1dd86902930016f99de");
    }

    @Override
    public void exec() {
        String jsUrl = jsBean().argsJson.optString("script");
        String scope = jsBean().argsJson.optString("scope");
        ServiceWorker serviceWorker = ServiceWorkerManager.getServiceWorker(jsHost().getWebView());
        // With no worker for this WebView the call fails at once, and register is never attempted.
        if (serviceWorker == null) {
            jsCallback("{\"status\":\"fail\",\"errorMsg\":\"no worker\"}");
            return;
        }

        serviceWorker.register(scope, jsUrl, new ServiceWorker.IRegisterListener() {
            @Override
            public void onResult(String scope, int code, String message) {
                // Code 0 is the only success. Any other code is reported with the listener's
                // message, quoted so it forms a valid JSON string.
                if (code == 0) {
                    jsCallback("{\"status\":\"success\"}");
                } else {
                    jsCallback("{\"status\":\"fail\",\"errorMsg\":" + JSONObject.quote(message) + "}");
                }
            }
        });
    }
}
