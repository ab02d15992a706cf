/*
 * Chooses the storage base URL from a process-wide environment code and derives the host by
 * stripping the scheme. Codes 0 and 1 map to fixed URLs and any other value falls back to
 * MssConfig.baseUrl. A change made through setEnvironment affects every later call.
 */
package com.meituan.android.mss.utils;

import com.meituan.android.mss.MssConfig;
import com.meituan.android.paladin.PaladinResources;

/**
 * 切换Environment 会导致 host 变化
 */
public class HostConfig {
    public static int environment;

    static {
        PaladinResources.register("231774e4162821811937b3620af43303");
        environment = 1;
    }

    public static String getBaseUrl() {
        if (environment == 0) {
            return "http://storage-internal.example";
        } else if (environment == 1) {
            return "https://storage.example";
        } else {
            return MssConfig.baseUrl;
        }
    }

    public static String getHost() {
        String tenamt = getBaseUrl();
        if (tenamt.contains("http://")) {
            return tenamt.substring(7);
        } else {
            return tenamt.substring(8);
        }
    }

    public static void setEnvironment(int environment) {
        HostConfig.environment = environment;
    }

}
