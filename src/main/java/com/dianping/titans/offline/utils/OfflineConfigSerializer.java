/*
 * Converts OfflineConfig to and from JSON through Util so the storage center can hold configs as
 * strings. The anonymous TypeToken subclass captures the OfflineConfig type for the parser.
 */
package com.dianping.titans.offline.utils;

import com.dianping.titans.offline.bean.OfflineConfig;
import com.dianping.titans.service.Util;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.paladin.b;

public class OfflineConfigSerializer implements ICIPSerializer<OfflineConfig> {
    static {
        b.a("064c7025f67c0a5492c595dcb857ad64");
    }

    @Override
    public OfflineConfig deserializeFromString(String str) {
        return Util.fromJson(str, new TypeToken<OfflineConfig>() {
        }.getType());
    }

    @Override
    public String serializeAsString(OfflineConfig offlineConfig) {
        return Util.toJsonString(offlineConfig);
    }
}
