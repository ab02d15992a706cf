/*
 * Connects page requests to the ACache key/value store. exec dispatches on the method name to
 * save, load, delete or clear, and each replies through jsCallback with a status of 1 or 0. A
 * method name outside these four gets no reply. Keys saved with isTemp are also recorded in a
 * string set in preferences under tmp_key, so the static deleteAllTemp can later remove them from
 * the cache and then drop the set.
 */
package com.dianping.web.zeus.jshandler;

import android.content.Context;

import com.dianping.base.app.DPApplication;
import com.dianping.web.zeus.utils.ACache;
import com.dianping.web.zeus.utils.PreferencesUtils;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class CacheJsHandler extends BaseJsHandler {
    /**
     * Preference key under which the set of cache keys marked temporary is stored.
     */
    private static final String tmp_key = "CacheJsHandler_temp_key";

    @Override
    public void exec() {
        if ("cacheSave".equals(jsBean().methodName)) {
            save();
        } else if ("cacheLoad".equals(jsBean().methodName)) {
            load();
        } else if ("cacheDelete".equals(jsBean().methodName)) {
            delete();
        } else if ("cacheClear".equals(jsBean().methodName)) {
            clear();
        }
    }

    /**
     * Any status other than 1 is sent as 0. A JSON failure here is swallowed, so the page then
     * gets no reply at all.
     */
    private void callBack(int status, String message) {
        try {
            JSONObject callback = new JSONObject();
            callback.put("message", message);
            if (status == 1) {
                callback.put("status", 1);
            } else {
                callback.put("status", 0);
            }
            jsCallback(callback);
        } catch (Exception e) {

        }
    }

    public void save() {
        Context context = jsHost().getContext();
        try {
            String key = jsBean().argsJson.optString("key");
            String value = jsBean().argsJson.optString("value");
            // A missing expiration reads as 0, and zero or a negative value takes the put overload
            // without an expiration argument.
            int expiration = jsBean().argsJson.optInt("expiration");
            boolean isTemp = jsBean().argsJson.optBoolean("isTemp");
            if (expiration > 0) {
                ACache.get(context).put(key, value, expiration);
            } else {
                ACache.get(context).put(key, value);
            }
            // The key is recorded as temporary only after the put succeeds; if the put throws,
            // nothing is recorded and failure is reported.
            if (isTemp) {
                putTemp(key);
            }
            callBack(1, "保存成功");
        } catch (Exception e) {
            callBack(0, "保存失败");
        }
    }

    public void load() {
        Context context = jsHost().getContext();
        try {
            String key = jsBean().argsJson.optString("key");
            // The raw stored string is read once, then both the content and the expiry flag are
            // derived from it.
            String value = ACache.get(context).getAsString(key);
            String contentValue = ACache.get(context).clearDateInfo(value);
            boolean isExpire = ACache.get(context).isDue(value);

            JSONObject json = new JSONObject();
            json.put("key", key);
            json.put("value", contentValue);
            json.put("expired", isExpire);
            // Success is reported whether or not the value has expired, so the page must check the
            // "expired" flag itself.
            json.put("status", 1);
            jsCallback(json);
        } catch (Exception e) {
            callBack(0, "读取失败");
        }
    }

    public void delete() {
        Context context = jsHost().getContext();
        try {
            String key = jsBean().argsJson.optString("key");
            ACache.get(context).remove(key);
            callBack(1, "删除成功");
        } catch (Exception e) {
            callBack(0, "删除失败");
        }
    }

    public void clear() {
        Context context = jsHost().getContext();
        try {
            ACache.get(context).clear();
            callBack(1, "清除成功");
        } catch (Exception e) {
            callBack(0, "清除失败");
        }
    }


    /**
     * Read-modify-write of the stored set; saving the same key twice leaves a single entry.
     */
    public void putTemp(String key) {
        Set<String> hasSet = PreferencesUtils.getStringSet(jsHost().getContext(), tmp_key);
        if (hasSet == null) {
            hasSet = new HashSet<String>();
        }
        hasSet.add(key);
        PreferencesUtils.putStringSet(jsHost().getContext(), tmp_key, hasSet);
    }

    /**
     * Static and uses the application instance as context, so it can run without a live handler or
     * page. Each recorded key is removed from the cache before the set itself is removed. Nothing
     * happens when no set was ever stored.
     */
    public static void deleteAllTemp() {
        Set<String> hasSet = PreferencesUtils.getStringSet(DPApplication.instance(), tmp_key);
        if (hasSet != null) {
            Iterator<String> iterator = hasSet.iterator();
            while (iterator.hasNext()) {
                String item = iterator.next();
                ACache.get(DPApplication.instance()).remove(item);
            }
            PreferencesUtils.remove(DPApplication.instance(), tmp_key);
        }
    }

}
