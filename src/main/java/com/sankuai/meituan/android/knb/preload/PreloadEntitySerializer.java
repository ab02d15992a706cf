/*
 * Converts the stored preload configuration to and from JSON so the storage center can persist it,
 * with BundleUtils2 doing the work in both directions.
 */
package com.sankuai.meituan.android.knb.preload;

import com.dianping.titans.service.BundleUtils2;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.StorageSerializer;
import com.meituan.android.paladin.PaladinResources;

/**
 * @description: serializer for the entity of preload file
 */

public class PreloadEntitySerializer implements StorageSerializer {
    static {
        PaladinResources.register("c6e12131ce000630f98227831b1699a4");
    }

    @Override
    public Object deserializeFromString(String data) {
        return fromJson(data);
    }

    @Override
    public String serializeAsString(Object obj) {
        // The cast means any object other than a PreloadEntity throws ClassCastException.
        return toJson((PreloadEntity) obj);
    }

    public PreloadEntity fromJson(String json) {
        // The anonymous TypeToken supplies the target Type for deserializing.
        return (PreloadEntity) BundleUtils2.fromJson(json, new TypeToken<PreloadEntity>() {
        }.getType());
    }

    public String toJson(PreloadEntity entity) {
        return BundleUtils2.toJson(entity);
    }
}
