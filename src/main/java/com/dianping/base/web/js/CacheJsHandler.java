/*
 * Gives web pages a key-value cache backed by WebCacheManager, with save, load, delete or clear
 * chosen by a substring of the JS method name. Saved keys flagged isTemp are also recorded in a
 * string set in WebCacheTempStore. The static deleteAllTemp later removes every recorded key from
 * the cache and drops the set, using the application context rather than a page context.
 */
package com.dianping.base.web.js;

import com.dianping.app.DPApplication;
import com.dianping.base.util.web.WebCacheManager;
import com.dianping.base.util.web.WebCacheTempStore;
import com.dianping.titans.js.jshandler.BaseJsHandler;
import com.dianping.util.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class CacheJsHandler extends BaseJsHandler {

    static {
        com.meituan.android.paladin.PaladinResources.load("e74795a06b82a0e62702a5d8c97f5397");
    }

    @Override
    public void exec() {

        if (TextUtils.isEmpty(jsBean().methodName)) {
            return;
        }

        // Matching uses contains, so the first listed name found in methodName wins; a name
        // matching none sends no callback.
        if (jsBean().methodName.contains("cacheSave")) {
            save();
        } else if (jsBean().methodName.contains("cacheLoad")) {
            load();
        } else if (jsBean().methodName.contains("cacheDelete")) {
            delete();
        } else if (jsBean().methodName.contains("cacheClear")) {
            clear();
        }
    }

    /**
     * Any status other than 1 is sent as 0, and a failure while building or sending the reply is
     * ignored.
     */
    private void callBack(int status, String msg) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("message", msg);
            if (status == 1) {
                jsonObject.put("status", 1);
            } else {
                jsonObject.put("status", 0);
            }
            jsCallback(jsonObject);
        } catch (Exception e) {
        }
    }

    /**
     * 存储
     */
    public void save() {
        try {
            String key = jsBean().argsJson.optString("key");
            String value = jsBean().argsJson.optString("value");
            int expiration = jsBean().argsJson.optInt("expiration");
            boolean isTemp = jsBean().argsJson.optBoolean("isTemp");

            // An expiration of 0 or below, including a missing one, stores the value through the
            // non-expiring put.
            if (expiration > 0) {
                WebCacheManager.getInstance(jsHost().getContext()).put(key, value, expiration);
            } else {
                WebCacheManager.getInstance(jsHost().getContext()).put(key, value);
            }
            if (isTemp) {
                putTemp(key);
            }
            callBack(1, "保存成功");
        } catch (Exception e) {
            callBack(0, "保存失败");
        }
    }

    /**
     * 读取
     */
    public void load() {
        try {
            String key = jsBean().argsJson.optString("key");
            // The stored raw value is decoded for the reply, while the expiry check runs on the
            // raw value.
            String realValue = WebCacheManager.getInstance(jsHost().getContext()).getValue(key);
            String value = WebCacheManager.getInstance(jsHost().getContext()).decodeValue(realValue);

            boolean isExpired = WebCacheManager.getInstance(jsHost().getContext()).isExpired(realValue);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", key);
            jsonObject.put("value", value);
            jsonObject.put("expired", isExpired);
            // A load reports status 1 even when the value has expired, so the page must read the
            // expired field.
            jsonObject.put("status", 1);
            jsCallback(jsonObject);
        } catch (Exception e) {
            callBack( 0, "读取失败");
        }

    }

    /**
     * 删除
     */
    public void delete() {
        try {
            String key = jsBean().argsJson.optString("key");
            WebCacheManager.getInstance(jsHost().getContext()).remove(key);
            callBack( 1,"删除成功");
        } catch (Exception e) {
            callBack( 0, "删除失败");
        }
    }

    /**
     * 清除
     */
    public void clear() {
        try {
            WebCacheManager.getInstance(jsHost().getContext()).clear();
            callBack( 1, "清除成功");
        } catch (Exception e) {
            callBack( 0, "清除失败");
        }
    }

    /**
     * Name of the WebCacheTempStore set that holds temporary keys; putTemp and deleteAllTemp must
     * use the same one.
     */
    private static final String tmp_key = "CacheJsHandler_temp_key";

    /**
     * 记录带有临时标志的 key，由 deleteAllTemp 统一删除。
     */
    public void putTemp(String key) {
        Set<String> strings = WebCacheTempStore.getStringSet(jsHost().getContext(), tmp_key);
        if (strings == null) {
            strings = new HashSet<>();
        }
        // The set ignores duplicates, so saving the same temporary key twice records it once.
        strings.add(key);
        WebCacheTempStore.setStringSet(jsHost().getContext(), tmp_key, strings);
    }

    public static void deleteAllTemp() {
        Set<String> strings = WebCacheTempStore.getStringSet(DPApplication.instance(), tmp_key);
        if (strings != null) {
            for (String key : strings) {
                WebCacheManager.getInstance(DPApplication.instance()).remove(key);
            }
            WebCacheTempStore.removeStringSet(DPApplication.instance(), tmp_key);
        }
    }
}
