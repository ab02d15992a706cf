/*
 * Keeps one JSON config in memory, read lazily from the same preferences file and key as
 * ConfigBaseTask and replaced by each parsed response. refresh() gets a request from the subclass.
 * When the service reports back to this handler, onRequestFinish parses the body and setConfig
 * stores and persists it, then notifies the listeners of each key whose value changed, after
 * releasing the lock. dump() logs the current values.
 */
package com.dianping.configservice.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.dianping.configservice.ConfigChangeListener;
import com.dianping.configservice.ConfigService;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the app config (a JSON object), kept on the device so it survives a restart, and fetched
 * again from the server by refresh(). When a fetched config is set, each listener of a key whose
 * value changed hears the old and the new value.
 */
public abstract class DefaultConfigService implements ConfigService, RequestHandler<MApiRequest, MApiResponse> {

    private static final String TAG = "config";

    protected final Context context;
    protected final MApiService mapiService;
    private final SharedPreferences prefs;
    /**
     * Per-key listener lists. Duplicates are kept, and removeListener drops only the first
     * matching entry.
     */
    private final Map<String, List<ConfigChangeListener>> listeners = new HashMap<String, List<ConfigChangeListener>>();
    private JSONObject config;
    /**
     * Set by refresh and cleared by either callback. While it is set, refresh builds no new
     * request.
     */
    private MApiRequest request;

    public DefaultConfigService(Context context, MApiService mapiService) {
        this.context = context;
        this.mapiService = mapiService;
        this.prefs = context.getSharedPreferences("configservice", Context.MODE_PRIVATE);
    }

    /** Builds and sends the config request, with this service as its handler. */
    protected abstract MApiRequest createRequest();

    @Override
    public synchronized JSONObject getConfig() {
        if (config == null) {
            try {
                // Parsing happens on the first call only. No saved entry gives "{}", and bad text
                // gives an empty object, so callers never see null.
                config = new JSONObject(prefs.getString("config", "{}"));
            } catch (Exception e) {
                config = new JSONObject();
            }
        }
        return config;
    }

    @Override
    public void refresh() {
        // Calls to refresh before a callback arrives do nothing, so at most one request comes from
        // here at a time.
        if (request == null) {
            request = createRequest();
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

    @Override
    public void onRequestFinish(MApiRequest req, MApiResponse response) {
        // Cleared before parsing so that a bad body cannot block later refreshes.
        request = null;
        try {
            // A String result is used as is. Otherwise the raw bytes are decoded as UTF-8. Empty
            // text keeps the current config, and a JSON error is logged with its stack trace.
            String text = response.result() instanceof String ? (String) response.result() : null;
            if (text == null && response.rawData() != null) {
                text = new String(response.rawData(), "UTF-8");
            }
            if (text != null && text.length() > 0) {
                setConfig(new JSONObject(text));
            }
        } catch (Exception e) {
            Log.e(TAG, "bad config", e);
        }
    }

    @Override
    public void onRequestFailed(MApiRequest req, MApiResponse response) {
        request = null;
    }

    /** Takes the config, keeps it, and tells the listeners of each changed key. */
    public void setConfig(JSONObject newConfig) {
        JSONObject old;
        List<Object[]> changes = new ArrayList<Object[]>();
        synchronized (this) {
            old = getConfig();
            config = newConfig;
            // apply() makes the new text visible to the preferences at once and writes it to disk
            // in the background.
            prefs.edit().putString("config", newConfig.toString()).apply();
            List<String> keys = new ArrayList<String>(listeners.keySet());
            for (String key : keys) {
                Object before = old.opt(key);
                Object after = newConfig.opt(key);
                // A key absent before and present now is a change. Otherwise string forms are
                // compared: old {"n":true} and new {"n":"true"} are equal, so nobody is called.
                if (before == null ? after != null : !String.valueOf(before).equals(String.valueOf(after))) {
                    for (ConfigChangeListener l : new ArrayList<ConfigChangeListener>(listeners.get(key))) {
                        changes.add(new Object[]{l, key, before, after});
                    }
                }
            }
        }
        // Listeners run after the synchronized block, each with the key and its before and after
        // values, so their work does not hold the lock.
        for (Object[] c : changes) {
            ((ConfigChangeListener) c[0]).onConfigChange((String) c[1], c[2], c[3]);
        }
    }

    /** Writes the current config to the log. */
    public void dump() {
        JSONObject current = getConfig();
        // Keys come in JSONObject's iteration order, not sorted. The first call may load the
        // config from preferences.
        Iterator<String> keys = current.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Log.d(TAG, key + "=" + current.opt(key));
        }
    }
}
