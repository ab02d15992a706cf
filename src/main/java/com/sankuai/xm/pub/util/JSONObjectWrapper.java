package com.sankuai.xm.pub.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonObject包装类，防止json某个值不存在导致异常或解析出错问题.
 *
 */
public class JSONObjectWrapper {

    /**
     * The wrapped object; the string constructor throws JSONException when it cannot parse.
     */
    private JSONObject mObject;

    /**
     * @param json json object string.
     * @throws JSONException
     */
    public JSONObjectWrapper(String json) throws JSONException {
        // Parse errors are reported to the caller as JSONException.
        try {
            mObject = new JSONObject(json);
        } catch (Exception e) {
            mObject = null;
            throw new JSONException(String.valueOf(e));
        }
    }

    /**
     * @param object a json object.
     */
    public JSONObjectWrapper(JSONObject object) {
        // The given object is stored directly, so later changes to it are visible through this
        // wrapper.
        mObject = object;
    }

	/**
	 * Returns the value mapped by name.
	 * 
	 * @param name
	 *            the name of the of the mapping desired
	 * @return the return JsonObject or null
	 * @throws JSONException
	 *             if the mapping is not a JsonObject.
	 */
	public JSONObjectWrapper getJsonObjectWrapper(String name)
			throws JSONException {
		// isNull is true both for an absent key and for JSON null, so either case returns the
		// default here.
		if (mObject.isNull(name) || !mObject.has(name)) {
			return null;
		}
		return new JSONObjectWrapper(mObject.getJSONObject(name));
	}

	/**
	 * Returns the value mapped by name.
	 * 
	 * @param name
	 *            the name of the of the mapping desired
	 * @return the return string or "" if it is null
	 * @throws JSONException
	 *             if the mapping is not a String.
	 */
	public String getString(String name) throws JSONException {
		// Absent and null both give "", so callers cannot tell them from a stored empty string.
		if (mObject.isNull(name) || !mObject.has(name)) {
			return "";
		}
		return mObject.getString(name);
	}

	/**
	 * Returns the value mapped by name.
	 * 
	 * @param name
	 *            the name of the of the mapping desired
	 * @return the return int or 0 if it is null
	 * @throws JSONException
	 *             if the mapping is not a int.
	 */
	public int getInt(String name) throws JSONException {
		// Absent or null yields 0, indistinguishable from a stored 0; a value that is present but
		// non-numeric still throws JSONException.
		if (mObject.isNull(name) || !mObject.has(name)) {
			return 0;
		}
		return mObject.getInt(name);
	}
	
	/**
	 * Returns the value mapped by name.
	 * 
	 * @param name
	 *            the name of the of the mapping desired
	 * @return the return long or 0 if it is null
	 * @throws JSONException
	 *             if the mapping is not a long.
	 */
	public long getLong(String name) throws JSONException {
		if (mObject.isNull(name) || !mObject.has(name)) {
			return 0;
		}
		return mObject.getLong(name);
	}
	
	/**
	 * Returns the value mapped by name.
	 * 
	 * @param name
	 *            the name of the of the mapping desired
	 * @return the return double or 0.0 if it is null
	 * @throws JSONException
	 *             if the mapping is not a double.
	 */
	public double getDouble(String name) throws JSONException {
		if (mObject.isNull(name) || !mObject.has(name)) {
			return 0.0;
		}
		return mObject.getDouble(name);
	}
	
	/**
	 * Returns the value mapped by name.
	 * 
	 * @param name
	 *            the name of the of the mapping desired
	 * @return the return boolean or false if it is null
	 * @throws JSONException
	 *             if the mapping is not a boolean.
	 */
	public boolean getBoolean(String name) throws JSONException {
		if (mObject.isNull(name) || !mObject.has(name)) {
			return false;
		}
		return mObject.getBoolean(name);
	}
	
	/**
	 * Returns the JSONArray mapped by name.
	 * 
	 * @param name
	 *            the name of the of the mapping desired
	 * @return the return JSONArray or null if it is null
	 * @throws JSONException
	 *             if the mapping is not a JSONArray.
	 */
	public JSONArray getJsonArray(String name) throws JSONException {
		// Returns null rather than an empty array, so callers must check before iterating.
		if (mObject.isNull(name) || !mObject.has(name)) {
			return null;
		}
		return mObject.getJSONArray(name);
	}
	
	/**
	 * Returns the value mapped by name.
	 * 
	 * @param name
	 *            the name of the of the mapping desired
	 * @return the return JSONObject or null if it is null
	 * @throws JSONException
	 *             if the mapping is not a JSONObject.
	 */
	public JSONObject getJsonObject(String name) throws JSONException {
		if (mObject.isNull(name) || !mObject.has(name)) {
			return null;
		}
		return mObject.getJSONObject(name);
	}
	
	/**
	 * Unlike the getters, has() is true for a key mapped to JSON null.
	 */
	public boolean has(String name) {
		return mObject.has(name);
	}
	
	public Iterator<?> keys() {
		return mObject.keys();
	}
	
	public int length() {
		return mObject.length();
	}

}
