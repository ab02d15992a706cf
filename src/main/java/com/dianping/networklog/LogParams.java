/*
 * Holds two concurrent string maps and merges them into one request parameter map, with tagParams
 * serialized into a single JSON value under the key tag.
 */
package com.dianping.networklog;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LogParams {
    private ConcurrentHashMap<String, String> commonParams = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> tagParams = new ConcurrentHashMap<>();

    static {
        com.meituan.android.paladin.b.a("380c67872bfee625e29b5ad00bf5193f");
    }

    /**
     * Returns an empty string when there are no tag params or a JSON error occurs; getParamMap
     * treats that as no tag.
     */
    String toJsonString() {
        String str = "";
        JSONObject jSONObject = new JSONObject();
        if (!this.tagParams.isEmpty()) {
            Iterator<Map.Entry<String, String>> it = this.tagParams.entrySet().iterator();
            try {
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    jSONObject.put(entry.getKey(), entry.getValue());
                }
                str = jSONObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Builds a new HashMap on each call, so changing the result leaves the stored params alone.
     * For example, common {a=1} and tag {t=x} give {a=1, tag={"t":"x"}}.
     */
    Map<String, String> getParamMap() {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.putAll(this.commonParams);
        String toJsonString = toJsonString();
        if (!TextUtils.isEmpty(toJsonString)) {
            hashMap.put("tag", toJsonString);
        }
        return hashMap;
    }
}
