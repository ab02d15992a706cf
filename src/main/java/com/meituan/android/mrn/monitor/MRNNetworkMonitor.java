package com.meituan.android.mrn.monitor;

import com.meituan.android.common.babel.Babel;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports MRN's network requests (bundle downloads): url, status, bytes and time, under the
 * bundle they are for, through Babel.
 */
public class MRNNetworkMonitor {

    private static final MRNNetworkMonitor INSTANCE = new MRNNetworkMonitor();

    public static MRNNetworkMonitor sharedInstance() {
        return INSTANCE;
    }

    public void reportNetworkMonitor(String bundleName, String url, int statusCode, long bytes, long millis) {
        Map<String, Object> options = new HashMap<>();
        options.put("bundle_name", bundleName);
        options.put("status", statusCode);
        options.put("bytes", bytes);
        options.put("time", millis);
        Babel.logRT("MRNNetwork", url == null ? "" : url, options);
    }
}
