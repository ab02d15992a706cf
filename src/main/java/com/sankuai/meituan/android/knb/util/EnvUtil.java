package com.sankuai.meituan.android.knb.util;

import com.sankuai.meituan.android.knb.KNBDebugHelper;

/**
 * The web container's run environment: whether its debug mode (the container's debug panel) is on.
 */
public class EnvUtil {
    private static final EnvUtil INSTANCE = new EnvUtil();

    public static EnvUtil self() {
        return INSTANCE;
    }

    public boolean debugTitans() {
        return KNBDebugHelper.isDebug();
    }
}
