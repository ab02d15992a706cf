/*
 * Reads and updates per-scope OfflineConfig records in the offline storage center, keyed by scope
 * and converted through OfflineConfigSerializer. setLastUpdateByScope stamps a scope with the
 * current time. canUpdateOfflineBundle compares that stamp with the scope's interval to throttle
 * bundle updates, so an update is allowed again only once the interval has passed.
 */
package com.dianping.titans.offline.service;

import com.dianping.titans.offline.bean.OfflineConfig;
import com.dianping.titans.offline.utils.OfflineConfigSerializer;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.paladin.b;
import com.sankuai.meituan.android.knb.KNBConfig;

import java.util.HashMap;
import java.util.Map;

public class OfflineConfigManager {

    static {
        b.a("7599fd34d21c410d61e3d70eaa78b480");
    }

    static OfflineConfigSerializer offlineConfigSerializer = new OfflineConfigSerializer();

    /**
     * Does nothing when no config is stored for the scope; it never creates one.
     */
    public static void setLastUpdateByScope(String scope) {
        CIPStorageCenter storage = KNBConfig.getOfflineCIPStorageCenter();
        OfflineConfig config = storage.getObject(scope, offlineConfigSerializer);
        if (config == null) {
            return;
        }
        config.setLastUpdate(System.currentTimeMillis());
        storage.setObject(scope, config, offlineConfigSerializer);
    }

    /**
     * A missing config or a zero last-update counts as never updated, so the update is allowed.
     * Example: lastUpdate 1000 and interval 500 at time 1600 give 600 > 500, so true; at time 1500
     * the gap equals the interval, so false.
     */
    public static boolean canUpdateOfflineBundle(String scope) {
        long currentTime = System.currentTimeMillis();
        CIPStorageCenter storage = KNBConfig.getOfflineCIPStorageCenter();
        OfflineConfig config = storage.getObject(scope, offlineConfigSerializer);
        if (config == null) {
            return true;
        }
        if (config.getLastUpdate() == 0) {
            return true;
        }
        return (currentTime - config.getLastUpdate()) > config.getInterval();
    }

    public static Map<String, OfflineConfig> getAllOfflineConfig() {
        CIPStorageCenter storage = KNBConfig.getOfflineCIPStorageCenter();
        Map<String, ?> all = storage.getAll();
        Map<String, OfflineConfig> allMap = new HashMap<>();
        OfflineConfigSerializer serializer = new OfflineConfigSerializer();
        for (Map.Entry<String, ?> entry:all.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // A stored value may come back already as an OfflineConfig or as its JSON string;
            // strings are parsed with a fresh serializer.
            OfflineConfig config = value instanceof OfflineConfig ? (OfflineConfig) value : serializer.deserializeFromString((String) value);
            allMap.put(key, config);
        }
        return allMap;
    }

    public static OfflineConfig getOfflineConfigByScope(String scope) {
        CIPStorageCenter storage = KNBConfig.getOfflineCIPStorageCenter();
        return storage.getObject(scope, offlineConfigSerializer);
    }
}
