/*
 * Wraps org.json getters so that a missing key, a wrong type or a null object gives a default
 * instead of an exception: false, 0, -1 in getDoubleCheckNull, "" for strings and null for objects
 * and arrays, while the parse helpers fall back to an empty JSONObject. Each caught failure prints
 * its stack trace.
 */
package com.dianping.base.util.web;

import com.meituan.android.paladin.b;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	static {
		b.a("577742204a491dd43523764486304b2d");
	}
	
	public static boolean getBoolean(JSONObject object,String name) {
		if (object == null) {
			return false;
		}
		try {
			return object.getBoolean(name);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Returns a boxed Long that is never null; through org.json coercion the string "12" or the
	 * number 12.9 both read as 12.
	 */
	public static java.lang.Long getLong(JSONObject object,String name) {
		if (object == null) {
			return (long) 0;
		}
		try {
			return object.getLong(name);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return (long) 0;
	}
	
	public static double getDouble(JSONObject object,String name) {
		if (object == null) {
			return 0;
		}
		try {
			return object.getDouble(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * The -1 default lets callers tell a missing value from 0, though a stored -1 looks the same.
	 */
	public static double getDoubleCheckNull(JSONObject object,String name) {
		if (object == null) {
			return (double)-1;
		}
		try {
			return object.getDouble(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (double)-1;
	}
	
	public static int getInt(JSONObject object,String name) {
		if (object == null) {
			return 0;
		}
		try {
			return object.getInt(name);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public static JSONObject getJSONObject(JSONObject object,String name) {
		if (object == null) {
			return null;
		}
		try {
			return object.getJSONObject(name);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Non-string values are coerced to text, e.g. 5 becomes "5"; a missing key gives "".
	 */
	public static String getString(JSONObject object,String name) {
		if (object == null) {
			return "";
		}
		try {
			return object.getString(name);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static JSONArray getJSONArray(JSONObject object,String name) {
		if (object == null) {
			return null;
		}
		try {
			return object.getJSONArray(name);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * An index out of range throws JSONException inside and yields null.
	 */
	public static JSONObject getJSONObjectFromJSONArray(JSONArray array,
			int index) {
		if (array == null) {
			return null;
		}
		try {
			return array.getJSONObject(index);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Bytes are decoded with the platform default charset; null or invalid input returns an empty
	 * JSONObject, never null.
	 */
	public static JSONObject bytesToJSONObject(byte[] bytes) {
		String s = "";
		if (bytes != null)
			s = new String(bytes);
		JSONObject object = new JSONObject();
		try {
			object = new JSONObject(s);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	public static JSONObject stringToJSONObject(String s) {
		JSONObject object = new JSONObject();
		try {
			object = new JSONObject(s);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
