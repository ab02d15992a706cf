/*
 * Converts the stored list of session records to and from a JSON string with one shared Gson
 * instance, for storage under the smart_record_index key.
 */
package com.meituan.doraemonplugin.plugins.preload;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ICIPSerializer;

import java.util.List;

public class PreloadRecordIndexSerializer implements ICIPSerializer {
    static {
        com.meituan.android.paladin.b.a("21c233be91dc1a54564040fc839be37b");
    }

    private static Gson gson = new GsonBuilder().create();


    @Override
    public Object deserializeFromString(String json) {
        return deserializeIndex(json);
    }

    @Override
    public String serializeAsString(Object value) {
        // value must be a List; any other type throws ClassCastException here.
        return serializeIndex((List<MCPreLoadPathRecordIndex>) value);
    }

    public List<MCPreLoadPathRecordIndex> deserializeIndex(String json) {
        return gson.fromJson(json, new TypeToken<List<MCPreLoadPathRecordIndex>>() {
        }.getType());
    }

    public String serializeIndex(List<MCPreLoadPathRecordIndex> recordIndexes) {
        return gson.toJson(recordIndexes);
    }
}
