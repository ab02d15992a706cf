package com.dianping.titansmodel;

import org.json.JSONObject;

import com.meituan.android.paladin.PaladinResources;

import org.json.JSONArray;

public class TitansJSONUtil {

    static {
        PaladinResources.record("043752dfd4ae51bd1c188b21a702d709");
    }

    /**
     * Always returns an array, which is empty for null or empty input. Null elements are skipped,
     * so positions can differ from those in the source array.
     */
    public static JSONArray putArray(ReadWriteJSON[] objects) {
        JSONArray array = new JSONArray();
        if (objects != null && objects.length > 0) {
            for (ReadWriteJSON object : objects) {
                if (object != null) {
                    array.put(object.writeToJSON());
                }
            }
        }
        return array;
    }

    /** A JSON array of the strings. */
    public static JSONArray putArray(String[] strings) {
        JSONArray array = new JSONArray();
        if (strings != null) {
            for (String string : strings) {
                array.put(string);
            }
        }
        return array;
    }

    /** Builds models of one type from the JSON objects of an array. */
    public interface JSONArrayCreator<T> {
        T createFromJSON(JSONObject source);

        T[] newArray(int size);
    }

    /** The strings of an array; null for a null array. */
    public static String[] optStringArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        String[] strings = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            strings[i] = array.optString(i);
        }
        return strings;
    }

    /** The models of an array's JSON objects; null for a null array. */
    public static <T> T[] optJSONObjectArray(JSONArray array, JSONArrayCreator<T> creator) {
        if (array == null) {
            return null;
        }
        T[] objects = creator.newArray(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            objects[i] = object == null ? null : creator.createFromJSON(object);
        }
        return objects;
    }
}
