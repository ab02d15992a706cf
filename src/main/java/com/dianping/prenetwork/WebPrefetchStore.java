package com.dianping.prenetwork;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Where the JS parts of the prefetch configs run: a condition or a "JS=>" template value is run in
 * a fresh JS context that holds the data each provider model gave (under its provide name) and
 * the page url's query parameters (as the object URL).
 */
public class WebPrefetchStore {

    private final Map<String, JSONObject> provideData = new ConcurrentHashMap<>();

    public void putProvideData(String provide, JSONObject data) {
        provideData.put(provide, data);
    }

    public boolean evaluateCondition(String condition, Uri uri) {
        return executorFor(uri).execJSToBool(condition);
    }

    public String evaluate(String expression, Uri uri) {
        return executorFor(uri).execJS(expression);
    }

    private PrefetchJsExecutor executorFor(Uri uri) {
        PrefetchJsExecutor executor = new PrefetchJsExecutor();
        for (Map.Entry<String, JSONObject> entry : provideData.entrySet()) {
            executor.injectGlobalJSObject(entry.getKey(), entry.getValue());
        }
        JSONObject query = new JSONObject();
        if (uri != null && uri.isHierarchical()) {
            for (String name : uri.getQueryParameterNames()) {
                try {
                    query.put(name, uri.getQueryParameter(name));
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        }
        return executor.injectGlobalJSObject("URL", query);
    }
}
