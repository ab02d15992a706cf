/*
 * Converts OfflineConfig to and from a JSON string for cipstorage by implementing ICIPSerializer
 * and handing both directions to BundleUtils2.
 */
package com.dianping.titans.offline.entity;

import com.dianping.titans.service.BundleUtils2;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.paladin.b;

public class OfflineConfigCIPSerializer implements ICIPSerializer<OfflineConfig> {
    static {
        b.a("d2a1470647c67e0d7c51a787558ff563");
    }

    @Override
    public OfflineConfig deserializeFromString(String value) {
        // The anonymous TypeToken subclass keeps the full OfflineConfig type at runtime for
        // fromJson, and the result is cast back to OfflineConfig.
        return (OfflineConfig) BundleUtils2.fromJson(value, new TypeToken<OfflineConfig>() {}.getType());
    }

    @Override
    public String serializeAsString(OfflineConfig object) {
        return BundleUtils2.toJson(object);
    }
}
