package com.dianping.titans.service;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.paladin.b;

/**
 * Generic JSON converter for values of type T, built on Util.
 */
public class ConfigSerializer<T> implements ICIPSerializer<T> {

    static {
        b.a("d2d81649c498d6141ea2de8b26e79d93");
    }

    @Override
    public T deserializeFromString(String str) {

        return Util.fromJson(str, new TypeToken<T>() {
        }.getType());
    }

    @Override
    public String serializeAsString(T offlineBundleResult) {
        return Util.toJsonString(offlineBundleResult);
    }
}
