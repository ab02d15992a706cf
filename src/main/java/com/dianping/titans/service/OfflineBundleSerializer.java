/*
 * Converts NetResult.OfflineBundle to and from a JSON string through Util, so the storage layer
 * can save bundle info as text and read it back.
 */
package com.dianping.titans.service;

import com.meituan.android.cipstorage.ICIPSerializer;
import com.meituan.android.paladin.b;

/**
 * 定义：离线包信息序列化
 */
public class OfflineBundleSerializer implements ICIPSerializer<NetResult.OfflineBundle> {

    static {
        b.a("1e7b3f9b7ac58839b3be0231ae4c90e2");
    }

    @Override
    public NetResult.OfflineBundle deserializeFromString(String s) {
        return Util.fromJson(s, NetResult.OfflineBundle.class);
    }

    @Override
    public String serializeAsString(NetResult.OfflineBundle offlineBundle) {
        return Util.toJsonString(offlineBundle);
    }
}
