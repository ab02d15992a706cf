/*
 * Adjusts an Intent in place before it is started. A "jla" scheme is pinned to this app's package,
 * and the wifi settings data string is turned into the system Wi-Fi settings action with its data
 * and package cleared. Each non-null intent's data string is logged as a page start.
 */
package com.dianping.app;

import android.content.Intent;
import android.provider.Settings;

import com.dianping.util.PageEventLog;
import com.dianping.util.TextUtils;
import com.meituan.android.paladin.PaladinResources;

public class IntentUtils {
    static {
        PaladinResources.trace("d28a4ec94ebeeb50cdb2c4e93b61567d");
    }

    public static void handleIntent(Intent intent) {
        if (intent != null) {
            String scheme = intent.getScheme();
            if (!TextUtils.isEmpty((CharSequence) scheme) && scheme.equals("jla")) {
                // 只有这个jla才需要额外处理
                intent.setPackage(DPApplication.instance().getPackageName());
            }
            String dataString = intent.getDataString();
            if (!TextUtils.isEmpty((CharSequence) dataString) && dataString.equals("setting://wifi")) {
                intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                intent.setData(null);
                intent.setPackage(null);
            }
            // dataString was read before setData(null), so the original string is the one logged.
            PageEventLog.logStartPage(dataString);
        }
    }
}
