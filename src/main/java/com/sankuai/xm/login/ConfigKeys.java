/*
 * Holds string keys for network-related config entries; LoginClient registers ipSpeedTestKey with
 * the config manager.
 */
package com.sankuai.xm.login;

public class ConfigKeys {
    static {
        com.meituan.android.paladin.b.a("bbcbe87e16a18398ef70bc2a2f054a56");
    }

    public static class NetworkConfigKeys {
        public static String linkSpeedLimitKey = "link_speed_limit";
        public static String ipSpeedTestKey = "ip_speed_test";
        public static String largeDataTransConfigKey = "large_data_trans_config";
    }
}
