/*
 * Wraps an org.json JSONObject so that reads of missing or JSON-null keys return defaults (empty
 * string, 0, false or null) instead of throwing. When text fails to parse, the wrapped object is
 * null and every accessor returns its default, so isObjectNull is the way to tell a parse failure
 * from an empty object.
 */
package com.sankuai.xm.base.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对JSONObject的包装, 缺失或为null的字段返回默认值
 */
public class JSONObjectWrapper {

    private JSONObject mObject;

     /**
      * Any parse failure is caught and leaves mObject null rather than propagating.
      */
     public JSONObjectWrapper(String content) throws JSONException {
         try {
             mObject = new JSONObject(content);
         } catch (Exception e) {
             mObject = null;
         }
     }

     public JSONObjectWrapper(JSONObject jsonObject) {
         mObject = jsonObject;
     }

    /**
     * Returns null, not an empty wrapper, for a missing or null key; a present value that is not
     * an object still makes getJSONObject throw JSONException.
     */
    public JSONObjectWrapper getJsonObjectWrapper(String key) throws JSONException{
        if (isObjectNull() || mObject.isNull(key) || !mObject.has(key)) {
            return null;
        }
        return new JSONObjectWrapper(mObject.getJSONObject(key));
    }

    public String getString(String key) throws JSONException {
        if (isObjectNull() || mObject.isNull(key) || !mObject.has(key)) {
            return "";
        }
        return mObject.getString(key);
    }

    /**
     * Only absent or null keys get the default; a value org.json cannot coerce, such as "abc"
     * here, still throws JSONException, and the same holds for the other typed getters.
     */
    public int getInt(String key) throws JSONException {
        if (isObjectNull() || mObject.isNull(key) || !mObject.has(key)) {
            return 0;
        }
        return mObject.getInt(key);
    }

    public long getLong(String key) throws JSONException {
        if (isObjectNull() || mObject.isNull(key) || !mObject.has(key)) {
            return 0;
        }
        return mObject.getLong(key);
    }

    public double getDouble(String key) throws JSONException {
        if (isObjectNull() || mObject.isNull(key) || !mObject.has(key)) {
            return 0;
        }
        return mObject.getDouble(key);
    }

    public boolean getBoolean(String key) throws JSONException {
        if (isObjectNull() || mObject.isNull(key) || !mObject.has(key)) {
            return false;
        }
        return mObject.getBoolean(key);
    }

    public JSONArray getJsonArray(String key) throws JSONException {
        if (isObjectNull() || mObject.isNull(key) || !mObject.has(key)) {
            return null;
        }
        return mObject.getJSONArray(key);
    }

    public JSONObject getJsonObject(String key) throws JSONException {
        if (isObjectNull() || mObject.isNull(key) || !mObject.has(key)) {
            return null;
        }
        return mObject.getJSONObject(key);
    }

    public boolean has(String name) {
        return isObjectNull() ? false : mObject.has(name);
    }

    /**
     * Returns null rather than an empty iterator when parsing failed.
     */
    public Iterator<String> keys() {
        return isObjectNull() ? null : mObject.keys();
    }

    public int length() {
        return isObjectNull() ? 0 : mObject.length();
    }

    public boolean isObjectNull() {
        return mObject == null;
    }
}
