/*
 * Holds one DomainConfig for the whole process, backed by a private preferences file and created
 * lazily by the first getInstance call.
 */
package com.sankuai.network;

import android.content.Context;

/**
 * The network's debug settings of the app: the replacement domains.
 */
public class NetworkConfigManager {

    private static volatile NetworkConfigManager instance;

    private final DomainConfig domainConfig;

    private NetworkConfigManager(Context context) {
        domainConfig = new DomainConfig(context.getApplicationContext()
                .getSharedPreferences("network_debug_domains", Context.MODE_PRIVATE));
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock. Only the first
     * call's context is used, and contexts passed afterwards are ignored.
     */
    public static NetworkConfigManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkConfigManager.class) {
                if (instance == null) {
                    instance = new NetworkConfigManager(context);
                }
            }
        }
        return instance;
    }

    public DomainConfig getDomainConfig() {
        return domainConfig;
    }
}
