/*
 * Wraps an org.json JSONObject so that typed getters return a default for keys that are absent or
 * hold JSON null: an empty string, 0, false or null. A value that is present but of the wrong type
 * still throws JSONException from the underlying getter. getJsonObjectWrapper wraps child objects
 * so the same rules apply at every level. Building from a string reports any parse failure as a
 * JSONException.
 */
package com.sankuai.xm.uinfo.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明 负责JSONObject包装 缺失或为null的键返回默认值(空字符串、0、false或null)
 */
public class JSONObjectWrapper {

    private JSONObject mObject;

    /**
     * Stores the reference as given; a null object makes every accessor throw
     * NullPointerException.
     */
    public JSONObjectWrapper(JSONObject object) {
        mObject = object;
    }

    /**
     * A parse failure is thrown here as a JSONException.
     */
    public JSONObjectWrapper(String jsonString) throws JSONException {
        try {
            mObject = new JSONObject(jsonString);
        } catch (Exception e) {
            mObject = null;
            if (e instanceof JSONException) {
                throw (JSONException) e;
            }
            // Any other exception is wrapped with its string form, so callers only ever handle
            // JSONException.
            throw new JSONException(String.valueOf(e));
        }
    }

    public String getString(String key) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null, so either case
        // returns the default.
        if (mObject.isNull(key) || !mObject.has(key)) {
            return "";
        }
        // Non-string values are converted to text, so the number 5 comes back as "5".
        return mObject.getString(key);
    }

    public int getInt(String key) throws JSONException {
        if (mObject.isNull(key) || !mObject.has(key)) {
            return 0;
        }
        // A numeric string such as "12" is converted to 12; non-numeric text throws JSONException.
        return mObject.getInt(key);
    }

    public long getLong(String key) throws JSONException {
        if (mObject.isNull(key) || !mObject.has(key)) {
            return 0;
        }
        return mObject.getLong(key);
    }

    public double getDouble(String key) throws JSONException {
        if (mObject.isNull(key) || !mObject.has(key)) {
            return 0;
        }
        return mObject.getDouble(key);
    }

    public boolean getBoolean(String key) throws JSONException {
        if (mObject.isNull(key) || !mObject.has(key)) {
            return false;
        }
        // The strings "true" and "false" are also accepted.
        return mObject.getBoolean(key);
    }

    public JSONArray getJsonArray(String key) throws JSONException {
        if (mObject.isNull(key) || !mObject.has(key)) {
            return null;
        }
        return mObject.getJSONArray(key);
    }

    public JSONObject getJsonObject(String key) throws JSONException {
        if (mObject.isNull(key) || !mObject.has(key)) {
            return null;
        }
        return mObject.getJSONObject(key);
    }

    public JSONObjectWrapper getJsonObjectWrapper(String key) throws JSONException {
        if (mObject.isNull(key) || !mObject.has(key)) {
            return null;
        }
        // A value that is present but not an object throws JSONException instead of returning
        // null.
        return new JSONObjectWrapper(mObject.getJSONObject(key));
    }

    /**
     * Unlike the getters, this returns true for a key whose value is JSON null.
     */
    public boolean has(String key) {
        return mObject.has(key);
    }

    public Iterator<?> keys() {
        return mObject.keys();
    }

    public int length() {
        return mObject.length();
    }
}
