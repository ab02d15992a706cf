/*
 * Sends a 'pdt' analytics event pairing a caller-measured page download time with the current
 * network type.
 */
package com.sankuai.xm.base;

import com.sankuai.xm.extendwrapper.DataReportMagicWrapper;
import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;

import java.util.HashMap;
import java.util.Map;

public class PageDownloadReporter {

    static {
        com.meituan.android.paladin.b.a("34e71b35f76ce70a65882ba0ad2ac893");
    }

    public static void reportPageDownloadTime(long time) {
        Map<String, Object> dataBinding = new HashMap<>();
        dataBinding.put("net", PlatformHelperWrapper.getInstance().getNetworkType());
        // time is passed through unchanged, since no clock is read here.
        dataBinding.put("time", time);
        DataReportMagicWrapper.getInstance().logEvent("pdt", dataBinding);
    }
}
