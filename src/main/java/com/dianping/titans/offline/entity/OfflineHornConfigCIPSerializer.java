/*
 * Converts OfflineHornConfigEntity to and from a JSON string for cipstorage, handing both
 * directions to BundleUtils2, the same way OfflineConfigCIPSerializer does for OfflineConfig.
 */
package com.dianping.titans.offline.entity;

import com.dianping.titans.service.BundleUtils2;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.paladin.b;

public class OfflineHornConfigCIPSerializer implements ICIPSerializer<OfflineHornConfigEntity> {
    static {
        b.a("c87d387d08716b1466008017dc05d09d");
    }

    @Override
    public OfflineHornConfigEntity deserializeFromString(String value) {
        // The anonymous TypeToken subclass carries the exact entity type into fromJson, so the
        // parsed JSON is mapped onto OfflineHornConfigEntity fields.
        return (OfflineHornConfigEntity) BundleUtils2.fromJson(value, new TypeToken<OfflineHornConfigEntity>() {}.getType());
    }

    @Override
    public String serializeAsString(OfflineHornConfigEntity object) {
        return BundleUtils2.toJson(object);
    }
}
