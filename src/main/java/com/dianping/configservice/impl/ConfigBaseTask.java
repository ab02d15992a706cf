/*
 * Keeps one JSON config in memory, loaded lazily from the private "configservice" preferences and
 * replaced by each fetched body. refresh() runs the subclass's request on the mapi service with
 * this object as listener, and the finish callback parses the body into applyConfig. Listeners are
 * kept per key and hear the old and new values once the lock is released. Only one fetch is
 * pending at a time.
 */
package com.dianping.configservice.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.configservice.ConfigChangeListener;
import com.dianping.configservice.ConfigService;
import com.dianping.dataservice.Request2;
import com.dianping.dataservice.RequestListener2;
import com.dianping.dataservice.Response2;
import com.dianping.dataservice.mapi.MApiRequestSpec;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.util.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The config task: holds the app config (a JSON object, kept on the device so it survives a
 * restart), fetches it again on refresh() with the request the subclass builds, and tells the
 * listeners of each key whose value changed.
 */
public abstract class ConfigBaseTask implements ConfigService, RequestListener2<Request2, Response2> {

    private static final String TAG = "config";

    protected final MApiService service;
    private final SharedPreferences prefs;
    /**
     * Maps each key to its listeners. A listener added twice is called twice, and a list emptied
     * by removeListener stays in the map.
     */
    private final Map<String, List<ConfigChangeListener>> listeners = new HashMap<String, List<ConfigChangeListener>>();
    private JSONObject config;
    /**
     * Non-null while a fetch is pending. Both the finish and the failure callback clear it, which
     * lets the next refresh start.
     */
    private MApiRequestSpec request;

    public ConfigBaseTask(Context context, MApiService service) {
        this.service = service;
        this.prefs = context.getSharedPreferences("configservice", Context.MODE_PRIVATE);
    }

    /** The request that fetches the config. */
    protected abstract MApiRequestSpec createRequest();

    @Override
    public synchronized JSONObject getConfig() {
        // The saved text is parsed only on first use. A missing entry gives "{}" and unparsable
        // text gives an empty object, so the result is never null. Callers get the shared
        // instance, not a copy.
        if (config == null) {
            try {
                config = new JSONObject(prefs.getString("config", "{}"));
            } catch (Exception e) {
                config = new JSONObject();
            }
        }
        return config;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void refresh() {
        // Does nothing while a fetch is pending or when no service was given.
        if (request == null && service != null) {
            request = createRequest();
            service.exec(request, (RequestListener2) this);
        }
    }

    @Override
    public synchronized void addListener(String key, ConfigChangeListener listener) {
        List<ConfigChangeListener> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<ConfigChangeListener>();
            listeners.put(key, list);
        }
        list.add(listener);
    }

    @Override
    public synchronized void removeListener(String key, ConfigChangeListener listener) {
        List<ConfigChangeListener> list = listeners.get(key);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** Reads the config of a finished request and applies it. */
    public void handleResponse(MApiRequestSpec req, MApiResponse response) {
        // Cleared first so a later refresh can run even if the parsing below throws.
        request = null;
        try {
            // The body comes from a String result, or else from the raw bytes decoded as UTF-8. An
            // empty body leaves the config unchanged, and invalid JSON is only logged.
            String text = response.result() instanceof String ? (String) response.result() : null;
            if (text == null && response.rawData() != null) {
                text = new String(response.rawData(), "UTF-8");
            }
            if (text != null && text.length() > 0) {
                applyConfig(new JSONObject(text));
            }
        } catch (Exception e) {
            Logger.error(TAG, "bad config: " + e);
        }
    }

    @Override
    public void onRequestFinish(Request2 req, Response2 response) {
        handleResponse((MApiRequestSpec) req, (MApiResponse) response);
    }

    @Override
    public void onRequestFailed(Request2 req, Response2 response) {
        request = null;
    }

    /** Takes the config, keeps it, and tells the listeners of each changed key. */
    public void applyConfig(JSONObject newConfig) {
        List<Object[]> changes = new ArrayList<Object[]>();
        synchronized (this) {
            JSONObject old = getConfig();
            config = newConfig;
            prefs.edit().putString("config", newConfig.toString()).apply();
            for (String key : new ArrayList<String>(listeners.keySet())) {
                Object before = old.opt(key);
                Object after = newConfig.opt(key);
                // Values are compared by their string forms. Old {"a":1} and new {"a":"1"} count
                // as unchanged. New {} gives before 1 and after null, so the listener is notified.
                if (before == null ? after != null : !String.valueOf(before).equals(String.valueOf(after))) {
                    for (ConfigChangeListener l : new ArrayList<ConfigChangeListener>(listeners.get(key))) {
                        changes.add(new Object[]{l, key, before, after});
                    }
                }
            }
        }
        // Callbacks run outside the lock, on the listener lists copied while it was held, so slow
        // listener code does not block getConfig on other threads.
        for (Object[] c : changes) {
            ((ConfigChangeListener) c[0]).onConfigChange((String) c[1], c[2], c[3]);
        }
    }
}
