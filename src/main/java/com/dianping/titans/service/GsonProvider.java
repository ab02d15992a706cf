/*
 * Lazily builds one shared Gson that reads and writes only fields marked @Expose; getGson is
 * synchronized so concurrent first calls cannot create two instances.
 */
package com.dianping.titans.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.meituan.android.paladin.b;

public class GsonProvider {
    private static Gson gson;

    static {
        b.a("165b958c582e8b717f2f5e603e39920b");
    }

    public synchronized static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }
        return gson;
    }

}
