package com.sankuai.meituan.android.knb.util;

import com.sankuai.meituan.android.knb.KNBDebugHelper;

/**
 * Whether the web container's debug mode is on (extra logs of the offline updates).
 */
public class DebugSwitch {
    private static final DebugSwitch INSTANCE = new DebugSwitch();

    public static DebugSwitch getInstance() {
        return INSTANCE;
    }

    public boolean isDebug() {
        return KNBDebugHelper.isDebug();
    }
}
