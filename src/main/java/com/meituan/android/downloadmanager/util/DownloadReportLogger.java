/*
 * Logs one download-update outcome per call through Babel, packing the URL, report type, numeric
 * result and cause into a map.
 */
package com.meituan.android.downloadmanager.util;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.paladin.PaladinResources;

import java.util.HashMap;
import java.util.Map;

public class DownloadReportLogger {
    static {
        PaladinResources.register("879c77ec2c80c51b319c5bbd1b1acc8e");
    }

    public static void reportUpdate(String rawUrl, int result, String cause, String reportType) {
        HashMap hashMap = new HashMap();
        hashMap.put("rawUrl", rawUrl);
        hashMap.put("reportType", reportType);
        hashMap.put("result", Integer.valueOf(result));
        hashMap.put("cause", cause);
        // Passes the same string as both of its first two arguments.
        Babel.log("update-downloadmanager", "update-downloadmanager", hashMap);
    }
}
