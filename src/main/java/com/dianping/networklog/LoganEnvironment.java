/*
 * Collects per-upload context for Logan.s: fixed userid, unionid and pushtoken values plus
 * free-form tag pairs. getEnvironmentMap copies the fixed values into a new map and, when tag
 * pairs exist, adds them all as one JSON object string under the key "tag". Every setter ignores
 * empty or null input, so an unset value never shows up as an empty entry.
 */
package com.dianping.networklog;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoganEnvironment {

    private static final String TAG_KEY = "tag";
    private static final String USERID_KEY = "userid";
    private static final String UNIONID_KEY = "unionid";
    private static final String PUSHTOKEN_KEY = "pushtoken";

    private ConcurrentHashMap<String, String> hashMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, String> tagMap = new ConcurrentHashMap<>();

    static {
        com.meituan.android.paladin.b.a("380c67872bfee625e29b5ad00bf5193f");
    }

    /**
     * Returns a fresh HashMap, so changing it leaves this object untouched. For example, userid
     * "u1" with the tag pair a=b gives {userid=u1, tag={"a":"b"}}.
     */
    Map<String, String> getEnvironmentMap() {
        Map<String, String> params = new HashMap<>();
        params.putAll(hashMap);
        String tag = getTag();
        if (!TextUtils.isEmpty(tag)) {
            params.put(TAG_KEY, tag);
        }
        return params;
    }

    /**
     * Returns an empty string when there are no tag pairs or a JSON error occurs. Key order in the
     * JSON follows ConcurrentHashMap iteration, not insertion order.
     */
    String getTag() {
        String tagString = "";
        JSONObject jsonObject = new JSONObject();

        if (!tagMap.isEmpty()) {
            Iterator iterator = tagMap.entrySet().iterator();
            try {
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = (Map.Entry<String, String>) iterator.next();
                    jsonObject.put(entry.getKey(), entry.getValue());
                }
                tagString = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tagString;
    }

    /**
     * A later value for the same key replaces the earlier one.
     */
    public void setKeyValue(String key, String value) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            tagMap.put(key, value);
        }
    }

    public void setUserid(String userid) {
        if (!TextUtils.isEmpty(userid)) {
            hashMap.put(USERID_KEY, userid);
        }
    }

    public void setUnionid(String unionid) {
        if (!TextUtils.isEmpty(unionid)) {
            hashMap.put(UNIONID_KEY, unionid);
        }
    }

    public void setPushtokenKey(String pushtoken) {
        if (!TextUtils.isEmpty(pushtoken)) {
            hashMap.put(PUSHTOKEN_KEY, pushtoken);
        }
    }
}
