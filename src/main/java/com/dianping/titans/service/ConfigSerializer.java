package com.dianping.titans.service;

import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.paladin.b;

import java.lang.reflect.ParameterizedType;

/**
 * Generic JSON converter for values of type T, built on Util. Made as a subclass that names T
 * ({@code new ConfigSerializer<Foo>() {}}), so T is known at run time.
 */
public class ConfigSerializer<T> implements ICIPSerializer<T> {

    static {
        b.a("d2d81649c498d6141ea2de8b26e79d93");
    }

    @Override
    public T deserializeFromString(String str) {

        return Util.fromJson(str, ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0]);
    }

    @Override
    public String serializeAsString(T offlineBundleResult) {
        return Util.toJsonString(offlineBundleResult);
    }
}
