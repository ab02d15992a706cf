/*
 * Converts the list of ServiceConfig rules to and from a JSON string for the storage layer. The
 * anonymous TypeToken captures List<ServiceConfig>, so list elements are rebuilt as ServiceConfig
 * objects and not as generic maps.
 */
package com.dianping.titans.service;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.paladin.b;

import java.lang.reflect.Type;
import java.util.List;

public class ServiceConfigListSerializer implements ICIPSerializer<List<ServiceConfig>> {
    static {
        b.a("a99150664e2009c48d52588bf0f64ac2");
    }

    @Override
    public List<ServiceConfig> deserializeFromString(String data) {
        Type type = new TypeToken<List<ServiceConfig>>(){}.getType();
        return (List<ServiceConfig>) Util.fromJson(data, type);
    }

    @Override
    public String serializeAsString(List<ServiceConfig> objT) {
        String data = Util.toJsonString(objT);
        return data;
    }
}
