package com.dianping.titansmodel;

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

}
